// Stand-in for the app's food API server (getnumFood.php, getFood.php, add_Star.php, upload2.php
// and the menu images), which can't be had: it keeps members, menus and stars in memory.
// It listens on 127.0.0.1:443; the build points the app's host names here and makes its key.
package foodapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FoodApiServer {

    private static class Member {
        final String id;
        final String nickName;

        Member(String id, String nickName) {
            this.id = id;
            this.nickName = nickName;
        }
    }

    private static class Menu {
        final String id;
        final String name;
        final String details;
        final String memberId;
        final byte[] jpeg;
        /** Stars by member id, as the app sent them. */
        final Map<String, String> stars = new HashMap<>();

        Menu(String id, String name, String details, String memberId, byte[] jpeg) {
            this.id = id;
            this.name = name;
            this.details = details;
            this.memberId = memberId;
            this.jpeg = jpeg;
        }
    }

    private final Map<String, Member> membersByUniqueId = new HashMap<>();
    private final Map<String, Member> membersById = new HashMap<>();
    private final List<Menu> menus = new ArrayList<>();
    private final Random random = new Random();
    private final HttpsServer server;

    /** Starts a server with nothing kept yet. */
    public static FoodApiServer start() throws Exception {
        return new FoodApiServer();
    }

    private FoodApiServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The build's key for the app's host names, in the store that the test JVM also trusts. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Robolectric puts Conscrypt first, and the JDK's own TLS then fails in that JVM.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null
                ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/foods/img/")) {
                Menu menu = menu(path.substring("/foods/img/".length()).replace(".jpg", ""));
                if (menu == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", menu.jpeg);
                }
                return;
            }
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer;
            if (path.endsWith("/getnumFood.php")) {
                answer = numFood(request);
            } else if (path.endsWith("/getFood.php")) {
                answer = food(request);
            } else if (path.endsWith("/add_Star.php")) {
                answer = addStar(request);
            } else if (path.endsWith("/upload2.php")) {
                answer = upload(request);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", result(false, String.valueOf(e)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Finds or makes the member for the phone's uniqueId; counts the menus kept. */
    private JsonObject numFood(JsonObject request) {
        String uniqueId = request.get("uniqueId").getAsString();
        Member member = membersByUniqueId.get(uniqueId);
        if (member == null) {
            String id = String.valueOf(membersById.size() + 1);
            member = new Member(id, "member" + id);
            membersByUniqueId.put(uniqueId, member);
            membersById.put(id, member);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("numfood", String.valueOf(menus.size()));
        answer.addProperty("id_member_data", member.id);
        answer.addProperty("nick_name", member.nickName);
        return answer;
    }

    /** One of the menus kept, with its stars and what this member gave it. */
    private JsonObject food(JsonObject request) {
        if (menus.isEmpty()) {
            return result(false, "no menu yet");
        }
        String memberId = request.get("UserID").getAsString();
        Menu menu = menus.get(random.nextInt(menus.size()));
        Member sender = membersById.get(menu.memberId);
        double sum = 0;
        for (String star : menu.stars.values()) {
            sum += Double.parseDouble(star);
        }
        String given = menu.stars.get(memberId);

        JsonObject answer = new JsonObject();
        answer.addProperty("id_listFood", menu.id);
        answer.addProperty("img_listFood", "https://food.example/foods/img/" + menu.id + ".jpg");
        answer.addProperty("name_listFood", menu.name);
        answer.addProperty("detile_listFood", menu.details);
        answer.addProperty("nick_name_display", sender == null ? "" : sender.nickName);
        answer.addProperty("point_all", String.valueOf(menu.stars.isEmpty() ? 0 : sum / menu.stars.size()));
        answer.addProperty("number_point", String.valueOf(menu.stars.size()));
        answer.addProperty("status", given == null ? "0" : "1");
        answer.addProperty("point_star", given == null ? "0" : given);
        return answer;
    }

    private JsonObject addStar(JsonObject request) {
        Menu menu = menu(request.get("id_listFood").getAsString());
        if (menu == null) {
            return result(false, "no such menu");
        }
        menu.stars.put(request.get("id_member").getAsString(), request.get("score_point").getAsString());
        return result(true, "saved");
    }

    private JsonObject upload(JsonObject request) {
        byte[] jpeg = Base64.getMimeDecoder().decode(request.get("imgData").getAsString());
        menus.add(new Menu(String.valueOf(menus.size() + 1), request.get("nameFood").getAsString(),
                request.get("detileFood").getAsString(), request.get("id_member_data").getAsString(), jpeg));
        return result(true, "saved");
    }

    private Menu menu(String id) {
        for (Menu menu : menus) {
            if (menu.id.equals(id)) {
                return menu;
            }
        }
        return null;
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
