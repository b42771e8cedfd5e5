/*
 * Drives the AddFood screen under Robolectric: taking and picking a photo, dropping it, the
 * missing-input alert, going back, and sending a menu to FoodApiServer. The test answers each
 * intent the screen starts with an in-memory JPEG, served through the shadow content resolver for
 * whatever Uri the result names. The screen then swaps its picker views for a preview and a delete
 * button. The sending test first fails with nothing listening. It then starts the server, stores a
 * member id as UserID in MainPreference and sends again. Last, it reads the menu back through
 * getFood.php, checking the name, the details, the sender's nickname and the image bytes.
 */
package com.example.what;

import static com.example.what.TestSupport.jpeg;
import static com.example.what.TestSupport.post;
import static com.example.what.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.what.utility.MainPreference;

import foodapi.FoodApiServer;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFoodTest {

    /**
     * The alert text AddFood shows instead of sending: the first test sees it with the photo
     * dropped, the last with the name left empty.
     */
    private static final String MISSING = "กรุณาระบุข้อมูลให้ครบด้วยค่ะ";

    /**
     * A 40 by 30 JPEG, handed back for every image Uri that answer registers, whether from the
     * camera or the gallery.
     */
    private final byte[] photo = jpeg(40, 30);

    /**
     * Declared only because the photo field's initializer calls jpeg, which throws Exception, and
     * Java then requires every constructor to declare it.
     */
    public AddFoodTest() throws Exception {
    }

    @Test
    public void takesPicksAndDropsThePhoto() {
        AddFood activity = Robolectric.buildActivity(AddFood.class).setup().get();
        // containsAll, so the order of the permissions and any extra ones asked for don't matter.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));

        // The camera app writes its photo where EXTRA_OUTPUT points.
        activity.findViewById(R.id.add_img).performClick();
        // Reading the next started activity consumes it, so the gallery pick later in this test
        // sees its own request, not this one.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result intent is null: the screen must read the photo from the EXTRA_OUTPUT Uri it
        // chose itself, which is the Uri the bytes are registered for.
        answer(activity, camera, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
        assertPhotoShown(activity);

        activity.findViewById(R.id.delete_img).performClick();
        // Deleting brings back all five picker views and hides the preview and the delete button.
        assertPickers(activity, View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.peviewImg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_img).getVisibility());
        // The dropped photo is not sent.
        fillIn(activity, "ต้มยำ", "น้ำใส");
        // Name and details are filled, so the alert can only come from the missing photo.
        activity.findViewById(R.id.addImageButton).performClick();
        assertEquals(MISSING, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After a drop, picking again shows the preview again, so the picker views still work.
        pickFromGallery(activity);
        assertPhotoShown(activity);
    }

    @Test
    public void sendsTheMenu() throws Exception {
        AddFood activity = Robolectric.buildActivity(AddFood.class).setup().get();
        pickFromGallery(activity);
        fillIn(activity, "ต้มยำ", "น้ำใส");
        // With the server out of reach nothing is sent, and the screen stays to try again.
        activity.findViewById(R.id.addImageButton).performClick();
        // until idles the main looper every 25 ms for up to 200 rounds, about 5 seconds, until the
        // failure toast shows.
        until(() -> "ส่งข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้งค่ะ".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open, keeping the typed fields and the picked photo for the second
        // click below.
        assertFalse(activity.isFinishing());

        FoodApiServer server = FoodApiServer.start();
        try {
            // Registers the phone id "cook" as a member; the screen sends the id stored as UserID
            // with the menu.
            JSONObject member = post("https://menu-app.example/foods/getnumFood.php", "uniqueId", "cook");
            MainPreference.getInstance(RuntimeEnvironment.getApplication())
                    .setPrefs("UserID", member.getString("id_member_data"));
            // Same activity, same fields and photo as the failed attempt.
            activity.findViewById(R.id.addImageButton).performClick();
            until(activity::isFinishing);
            assertEquals("ขอบคุณค่ะที่แนะนำเมนูอาหารกับเรา", ShadowToast.getTextOfLatestToast());

            // Only one menu is kept, so the server's random pick, nextInt(1), always returns index
            // 0, this menu.
            JSONObject menu = post("https://menu-app.example/foods/getFood.php", "UserID", member.getString("id_member_data"));
            assertEquals("ต้มยำ", menu.getString("name_listFood"));
            assertEquals("น้ำใส", menu.getString("detile_listFood"));
            assertEquals(member.getString("nick_name"), menu.getString("nick_name_display"));
            // Fetches the image URL the server built from the menu id, which the server answers
            // with the stored bytes.
            byte[] image = new OkHttpClient().newCall(new Request.Builder()
                    .url(menu.getString("img_listFood")).build()).execute().body().bytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the photo arrived as a JPEG.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(image, 2));
        } finally {
            // In finally so the port is released even when an assertion fails, letting later tests
            // start their own server.
            server.stop();
        }
    }

    @Test
    public void asksForWhatIsMissingAndGoesBack() {
        // Here only the details are set, with the photo picked, so the missing name alone raises
        // the alert.
        AddFood activity = Robolectric.buildActivity(AddFood.class).setup().get();
        pickFromGallery(activity);
        ((EditText) activity.findViewById(R.id.detileFood)).setText("น้ำใส");
        activity.findViewById(R.id.addImageButton).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MISSING, shadowOf(alert).getMessage().toString());
        // Exactly one dialog: a second click handler or a repeated alert would show here.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The back control closes the screen even with the alert raised.
        activity.findViewById(R.id.blackData).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void fillIn(AddFood activity, String name, String details) {
        ((EditText) activity.findViewById(R.id.nameFood)).setText(name);
        ((EditText) activity.findViewById(R.id.detileFood)).setText(details);
    }

    /** The gallery app hands back a picked image. */
    private void pickFromGallery(AddFood activity) {
        // The screen wraps its ACTION_GET_CONTENT request in a chooser. The test checks the
        // wrapped intent in EXTRA_INTENT but answers the chooser, since that is the request the
        // activity started.
        activity.findViewById(R.id.get_img).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://gallery/images/7");
        // Unlike the camera, the gallery result carries the picked Uri as its data.
        answer(activity, chooser, picked, new Intent().setData(picked));
    }

    /**
     * Registers the bytes before delivering the result, so the screen's read of the Uri during the
     * result finds them. The supplier makes a new stream per call, so each read starts at byte 0.
     */
    private void answer(Activity activity, Intent request, Uri image, Intent result) {
        shadowOf(activity.getContentResolver())
                .registerInputStreamSupplier(image, () -> new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * A shown photo means a visible preview with a drawable, a visible delete button, and all five
     * picker views gone.
     */
    private static void assertPhotoShown(AddFood activity) {
        ImageView preview = activity.findViewById(R.id.peviewImg);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_img).getVisibility());
        assertPickers(activity, View.GONE);
    }

    /**
     * Checks that the five picker views all have the same visibility.
     */
    private static void assertPickers(AddFood activity, int visibility) {
        for (int id : new int[] {R.id.add_img, R.id.get_img, R.id.img_camera, R.id.img_pickup, R.id.img_bg}) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }
}
