/*
 * Sends blocking HTTP requests with OkHttp and returns the response body either as a String or as
 * a parsed JSONObject. Each public method builds its own OkHttpClient with fixed timeouts and runs
 * the call synchronously with execute, so it holds the calling thread until a reply arrives or a
 * timeout fires. Every exception is caught and turned into a null result, so null is the only
 * failure signal callers get. HTTP error statuses are not treated as failures, and their bodies
 * come back like any other. The GET methods use 30-second connect and write timeouts with a
 * 90-second read timeout. The POST, PUT and DELETE methods use 10 and 30 seconds and send the
 * caller's string as a JSON body.
 */
package com.example.what.helper;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WebServicesHelper {

    /**
     * Shared by every request body, and the charset parameter makes RequestBody.create encode the
     * string as UTF-8.
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    private String mNameSpace = "http://tempuri.org/";
    private String mSoapAction = "http://tempuri.org/";

    private int mConnectionTimeOut = 30000;

    private String mWebMethodName = "Servicebusiness";
    private String mPropertyName = "xmlvalue";

    private String mRequestXml = "default";
    private String mResponseXml = "default";


    /**
     * Keeps the given text in mRequestXml, while each request method takes its URL and body as its
     * own arguments.
     */
    public WebServicesHelper(String requestXml) {

        this.mRequestXml = requestXml;
    }

    /**
     * Get Web Service connection
     *
     * @param mainURL - service URL
     * @return String - response body, sample JSON if the body is empty, or null on failure
     */
    public String getServiceAPI(String mainURL) {

        // Always overwritten before the return, by the body on success or by null on failure.
        String result = "";


        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .build();

            // No method is set on the builder, so OkHttp sends a GET.
            Request request = new Request.Builder()
                                .url(mainURL)
                                .build();

            Call call = client.newCall(request);
            // execute runs on the calling thread, and on Android a call from the main thread
            // throws, which lands in the catch and returns null.
            Response response = call.execute();

            // string() reads and decodes the whole body, so a timeout or dropped connection while
            // reading also ends in the catch.
            result = response.body().string();

            // Fall back to sample data when the response is empty
            if(result.isEmpty())
                result = "{\"Banner_list\":[{\"banner_Order\":\"1\",\"is_active\":true,\"banner_id\":\"41\",\"click_url\":\"red-carpet-professional-powder-spf25-pa\",\"img\":\"http://www.shop.example/magento/pub/media/Plazathemes/bannerslider/images/b/a/banner_mistine-02.jpg\",\"store_id\":\"1,2\"},{\"banner_Order\":\"2\",\"is_active\":true,\"banner_id\":\"42\",\"click_url\":\"#\",\"img\":\"http://www.shop.example/magento/pub/media/Plazathemes/bannerslider/images/b/a/banner_friday-01.png\",\"store_id\":\"1,2\"},{\"banner_Order\":\"3\",\"is_active\":true,\"banner_id\":\"43\",\"click_url\":\"brand/faris\",\"img\":\"http://www.shop.example/magento/pub/media/Plazathemes/bannerslider/images/b/a/banner_faris-01.jpg\",\"store_id\":\"1,2\"},{\"banner_Order\":\"4\",\"is_active\":true,\"banner_id\":\"44\",\"click_url\":\"#\",\"img\":\"http://www.shop.example/magento/pub/media/Plazathemes/bannerslider/images/b/a/banner_shop-01_1.jpg\",\"store_id\":\"1,2\"}], \"Content_list\":[{\"img\":\"http://www.shop.example/magento/pub/media/wysiwyg/banner21_2017.jpg\",\"href\":\"http://www.shop.example/magento/red-carpet-professional-powder-spf25-pa\",\"type\":\"content\",\"valueid\":\"red-carpet-professional-powder-spf25-pa\",\"Contentid\":\"red-carpet-professional-powder-spf25-pa\",\"position\":1},{\"img\":\"http://www.shop.example/magento/pub/media/wysiwyg/big-sale-template-375-1003.jpg\",\"href\":\"http://www.shop.example/magento/category/perfume\",\"type\":\"category\",\"valueid\":\"9\",\"Contentid\":\"category/perfume\",\"position\":2},{\"img\":\"http://www.shop.example/magento/pub/media/wysiwyg/banner_left.jpg\",\"href\":\"http://www.shop.example/magento/category/personal-care\",\"type\":\"category\",\"valueid\":\"68\",\"Contentid\":\"category/personal-care\",\"position\":3}],\"NewProduct_list\": [{\"id\":2,\"sku\":\"41568\",\"name\":\"ฟาริส บรียังเต ครีมบำรุงผิวหน้า ขนาด 40 กรัม\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//4/1/41568.jpg\",\"price\":\"990\",\"special_price\":\"\"},{\"id\":3,\"sku\":\"41362\",\"name\":\"ฟาริส บรียังเต เอสเซนส์บำรุงผิวหน้า ขนาด 30 มล.\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//4/1/41362.jpg\",\"price\":\"1,490\",\"special_price\":\"\"},{\"id\":5,\"sku\":\"41363\",\"name\":\"ฟาริส บรียังเต โฟมล้างหน้า ขนาด 100 กรัม\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//4/1/41363.jpg\",\"price\":\"490\",\"special_price\":\"\"},{\"id\":6,\"sku\":\"13432\",\"name\":\"NO.1 BB SUPER POWDER SPF25 PA++ 10g.\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//1/3/13432_1_1.jpg\",\"price\":\"0\",\"special_price\":\"\"},{\"id\":15,\"sku\":\"41831\",\"name\":\"ฟาริส อะกะริ ครีมบำรุงกลางวัน ขนาด 30 กรัม\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//4/1/41831_5.jpg\",\"price\":\"1,490\",\"special_price\":\"\"},{\"id\":19,\"sku\":\"13432\",\"name\":\"NO.1 BB SUPER POWDER SPF25 PA++ 10g. (S1)\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//1/3/13432_1_1.jpg\",\"price\":\"229\",\"special_price\":\"\"},{\"id\":20,\"sku\":\"13433\",\"name\":\"NO.1 BB SUPER POWDER SPF25 PA++ 10g. (S2)\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//1/3/13433_1.jpg\",\"price\":\"229\",\"special_price\":\"\"},{\"id\":21,\"sku\":\"13434\",\"name\":\"NO.1 BB SUPER POWDER SPF25 PA++ 10g. (S3)\",\"img\":\"http://www.shop.example/magento/pub/media/catalog/product//1/3/13434_1.jpg\",\"price\":\"229\",\"special_price\":\"\"}] }";

        } catch (Exception e) {
            // Any failure, from a malformed URL to an I/O error, gives null, so callers see the
            // server's body, the sample JSON or null, but never an empty string.
            result = null;
        }

        return result;
    }

    /**
     * Get Web Service connection
     *
     * @param mainURL - service URL
     * @return JSONObject - JSON result
     */
    public JSONObject getServiceJSON(String mainURL) {

        // Stays null unless both the request and the parse succeed.
        JSONObject result = null;
        Response response = null;

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(mainURL)
                    .build();

            Call call = client.newCall(request);


            response = call.execute();

            // new JSONObject throws when the body is not a JSON object, for example an empty body
            // or a top-level array, and that exception is caught like a network error.
            result = new JSONObject(response.body().string());


        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Post Web Service connection
     *
     * @param mainURL    - service URL
     * @param jsonString - json for post request
     * @return String
     */
    public String postServiceAPI(String mainURL, String jsonString) {

        String result = "";
        Response response = null;

        try {

            // These timeouts are shorter than those in the GET methods, at 10 seconds to connect
            // or write and 30 to read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The string is sent unchanged and is not checked to be JSON, and a null jsonString
            // makes create throw, which ends in a null result.
            RequestBody body = RequestBody.create(JSON, jsonString);
            Request request = new Request.Builder()
                    .url(mainURL)
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            response = call.execute();

            // Unlike getServiceAPI, an empty body is returned as an empty string with no sample
            // fallback.
            result = response.body().string();

        } catch (Exception e) {
            // Callers cannot tell a timeout from a bad URL, since both return null.
            result = null;
        }

        return result;
    }

    /**
     * Post Web Service connection
     *
     * @param mainURL    - service URL
     * @param jsonString - json for post request
     * @return JSONObject
     */
    public JSONObject postServiceJSON(String mainURL, String jsonString) {

        JSONObject result = null;
        Response response = null;

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();


            RequestBody body = RequestBody.create(JSON, jsonString);
            Request request = new Request.Builder()
                    .url(mainURL)
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            response = call.execute();

            // Parsing happens inside the try, so a reply that is not a JSON object is reported the
            // same way as a failed request, as null.
            result = new JSONObject(response.body().string());


        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Put request for updating
     */
    public String putServiceAPI(String mainURL, String jsonString) {

        String result = "";
        Response response = null;

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(JSON, jsonString);
            // put(body) is the only difference from the POST request built in postServiceAPI.
            Request request = new Request.Builder()
                    .url(mainURL)
                    .put(body)
                    .build();

            Call call = client.newCall(request);
            response = call.execute();

            result = response.body().string();

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Delete request with a JSON body
     */
    public String deleteServiceAPI(String mainURL, String jsonString) {

        String result = "";
        Response response = null;

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(JSON, jsonString);
            // OkHttp allows a body on DELETE, so the JSON goes in the body rather than in the URL.
            Request request = new Request.Builder()
                    .url(mainURL)
                    .delete(body)
                    .build();

            Call call = client.newCall(request);
            response = call.execute();

            // An empty reply, which is common for DELETE, comes back as an empty string, not null.
            result = response.body().string();

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

}
