/*
 * Tests MainActivity: the stored menu count text, opening AddFood, and fetching a menu by shaking
 * the phone. Shakes reach the activity as accelerometer events through a shadow sensor. The sensor
 * is added after create and before start and resume, and each reading advances a nanosecond
 * timestamp kept in this class. The tests show that five shakes do nothing and the sixth fetches a
 * random menu from FoodApiServer and shows it in a dialog. No fetch happens while the dialog is
 * open, and closing the dialog or getting no menu starts the count again. A menu arriving after
 * the screen is destroyed shows nothing, and a rating given in the dialog comes back on the next
 * fetch.
 */
package com.example.what;

import static com.example.what.TestSupport.jpeg;
import static com.example.what.TestSupport.post;
import static com.example.what.TestSupport.settle;
import static com.example.what.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.what.utility.MainPreference;

import foodapi.FoodApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Finds or makes the member for a phone id and answers with its id; used to make the cook and
     * the eater.
     */
    private static final String GET_NUM_FOOD = "https://menu-app.example/foods/getnumFood.php";

    private final MainPreference prefs = MainPreference.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Left null by tests that start no server; tearDown stops it only when set.
     */
    private FoodApiServer server;
    private SensorManager sensors;
    private Sensor accelerometer;
    /**
     * Kept so a test can pause, stop and destroy the screen while a fetch is still running.
     */
    private ActivityController<MainActivity> controller;
    /** Nanoseconds since boot, as the phone's sensor stamps its readings. */
    private long timestamp;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsTheStoredCountAndOpensAddFood() {
        // The count text is built from the numfood preference, "25" here, read when the screen is
        // set up.
        prefs.setPrefs("numfood", "25");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("เมนูอาหารจากสมาชิกมากกว่า 25+ รายการ",
                ((TextView) activity.findViewById(R.id.setnum_food)).getText().toString());
        activity.findViewById(R.id.addFood).performClick();
        assertEquals(AddFood.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSixthShakeShowsAMenuOnce() throws Exception {
        startWithAMenu();
        // One reading at rest, then five shakes each followed by a bounce. If the rest or the
        // bounces counted, more than six readings would have counted and a dialog would already be
        // showing at the check below.
        rest();
        for (int i = 0; i < 5; i++) {
            shake();
            bounce();
        }
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        Dialog pop = sixthShake();
        assertEquals("ผัดกะเพรา", text(pop, R.id.nameFood));
        // The details are shown in quotes after four spaces.
        assertEquals("    \"เผ็ดมาก\"", text(pop, R.id.detileFood));
        Spanned nickName = (Spanned) ((TextView) pop.findViewById(R.id.name_user)).getText();
        assertEquals("member1", nickName.toString().trim());
        // The nickname carries exactly one style span.
        assertEquals(1, nickName.getSpans(0, nickName.length(), StyleSpan.class).length);
        // With no stars the server sends point_all "0.0" (the ternary mixes 0 with a double, so 0
        // becomes 0.0) and number_point "0".
        assertEquals("0.0 (0)", text(pop, R.id.numstar));
        ImageView image = pop.findViewById(R.id.peviewImg);
        // The image loads in the background, so wait for the drawable instead of checking it at
        // once.
        until(() -> image.getDrawable() != null);

        // No second fetch while the dialog is open; closing it starts the count again.
        shake();
        settle();
        // Still one dialog shown after a seventh shake, so no fetch happened while it was open.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        pop.findViewById(R.id.closeRating).performClick();
        assertFalse(pop.isShowing());
        // Six more shakes after closing bring a new dialog, so closing reset the count.
        Dialog again = shakeSixTimes();
        assertTrue(again != pop);
        // Back closes it as well.
        again.onBackPressed();
        settle();
        assertTrue(shakeSixTimes() != again);
    }

    @Test
    public void aFetchWithNoMenuLetsTheShakesCountAgain() throws Exception {
        server = FoodApiServer.start();
        startTheMainScreen();
        for (int i = 0; i < 6; i++) {
            shake();
        }
        // Waits until the screen has logged under "result", which shows the empty answer has come
        // back. The server answers success false when no menu is kept.
        until(() -> !ShadowLog.getLogsForTag("result").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        sendAMenu();
        // shakeSixTimes fails on timeout unless a dialog appears, so this proves the count started
        // again after the empty answer.
        shakeSixTimes();
    }

    @Test
    public void aMenuThatComesAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        startWithAMenu();
        for (int i = 0; i < 6; i++) {
            shake();
        }
        // Destroyed right after the sixth shake, before the fetch can return.
        controller.pause().stop().destroy();
        until(() -> !ShadowLog.getLogsForTag("result").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratesTheMenu() throws Exception {
        startWithAMenu();
        Dialog pop = shakeSixTimes();
        pop.findViewById(R.id.show_star).performClick();
        RatingBar stars = pop.findViewById(R.id.getrating_point);
        assertEquals(View.VISIBLE, stars.getVisibility());
        // Opening the stars hides the close control, so the dialog then closes only by rating.
        assertEquals(View.GONE, pop.findViewById(R.id.closeRating).getVisibility());

        pop.findViewById(R.id.getRating).performClick();
        // Submitting with no stars chosen keeps the dialog open and asks for a rating.
        assertEquals("กรุณาให้คะแนนด้วยค่ะ", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());

        stars.setRating(4);
        pop.findViewById(R.id.getRating).performClick();
        assertFalse(pop.isShowing());
        until(() -> "ขอบคุณค่ะที่ให้คะเเนนเมนูอาหารกับเรา".equals(ShadowToast.getTextOfLatestToast()));

        // The same menu comes back, as it is the only one. The server averages its single stored
        // star, 4 / 1, giving "4.0 (1)", and reports that this member gave it.
        Dialog again = shakeSixTimes();
        assertEquals("คุณให้ 4 ดาวกับเมนูนี้", text(again, R.id.show_star));
        assertEquals("4.0 (1)", text(again, R.id.numstar));
    }

    /** A menu sent by member1, looked at by member2 on the main screen. */
    private void startWithAMenu() throws Exception {
        // Starts the server before the screen so the first member made is the cook, id "1", and
        // the eater is "2".
        server = FoodApiServer.start();
        sendAMenu();
        startTheMainScreen();
    }

    private void sendAMenu() throws Exception {
        String cook = post(GET_NUM_FOOD, "uniqueId", "cook").getString("id_member_data");
        post("https://food.example/foods//webadmin/upload2.php", "imgData",
                Base64.encodeToString(jpeg(16, 12), Base64.DEFAULT), "detileFood", "เผ็ดมาก",
                "nameFood", "ผัดกะเพรา", "id_member_data", cook);
    }

    private void startTheMainScreen() throws Exception {
        // The eater's id goes into UserID before create, so the fetched menu's star status and any
        // rating are for this member.
        prefs.setPrefs("UserID", post(GET_NUM_FOOD, "uniqueId", "eater").getString("id_member_data"));
        controller = Robolectric.buildActivity(MainActivity.class).create();
        sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().resume().visible();
        // Readings start at the device's current elapsed time; read then moves this clock forward
        // by each gap.
        timestamp = SystemClock.elapsedRealtimeNanos();
    }

    /** An accepted shake, about 2.08 g squared, half a second after the last reading. */
    private void shake() {
        // 10² + 10² + 0² = 200, and 200 / 9.80665² is about 2.08.
        read(500, 10, 10, 0);
    }

    /** The same shake read again 50 ms later. */
    private void bounce() {
        read(50, 10, 10, 0);
    }

    /** A phone at rest: about 1 g, not a shake. */
    private void rest() {
        // 9.80665² / 9.80665² = 1.0, below the shake level.
        read(500, 0, 0, SensorManager.GRAVITY_EARTH);
    }

    private void read(long millis, float x, float y, float z) {
        // Milliseconds to nanoseconds: 500 ms adds 500,000,000.
        timestamp += millis * 1_000_000L;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(timestamp).setValues(new float[] {x, y, z}).build());
    }

    /** Five shakes, then the sixth, which fetches a menu. */
    private Dialog shakeSixTimes() throws Exception {
        for (int i = 0; i < 5; i++) {
            shake();
        }
        return sixthShake();
    }

    private Dialog sixthShake() throws Exception {
        // Remembers the dialog already shown, so a dialog from an earlier fetch is not taken for
        // the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        shake();
        // Waits for a different dialog that is also showing.
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
