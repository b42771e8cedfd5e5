/*
 * Tests SplashScreenActivity. After its delay the screen registers the phone with FoodApiServer
 * and stores UserID, UserName and numfood, then starts MainActivity and finishes; a pause during
 * the delay holds the countdown. With no server answering it shows a failure toast, finishes and
 * starts nothing. setUp clears uniqueId and UserID first, so each test's first launch is a new
 * phone to the server.
 */
package com.example.what;

import static com.example.what.TestSupport.settle;
import static com.example.what.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.what.utility.MainPreference;

import foodapi.FoodApiServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private MainPreference prefs;

    @Before
    public void setUp() {
        prefs = MainPreference.getInstance(RuntimeEnvironment.getApplication());
        prefs.clearPrefs("uniqueId");
        prefs.clearPrefs("UserID");
    }

    @Test
    public void storesTheMemberAfterTheDelayAndOpensTheMainScreen() throws Exception {
        FoodApiServer server = FoodApiServer.start();
        try {
            SplashScreenActivity first = launch();
            // A fresh server gives its first member id 1, size 0 plus 1, and nickname "member1".
            // It reports "0" menus because none have been uploaded.
            assertEquals("1", prefs.getPrefs("UserID", null));
            assertEquals("member1", prefs.getPrefs("UserName", null));
            assertEquals("0", prefs.getPrefs("numfood", null));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(first).getNextStartedActivity().getComponent().getClassName());

            // A second launch sends the kept uniqueId, so the server knows the same member.
            prefs.clearPrefs("UserID");
            launch();
            assertEquals("1", prefs.getPrefs("UserID", null));
        } finally {
            server.stop();
        }
    }

    /**
     * Pauses 400 ms into the delay: about 600 ms are left after resuming. The app measures the
     * pause by the wall clock and its handler by the looper's, so both move on.
     */
    private SplashScreenActivity launch() throws Exception {
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity activity = controller.get();
        // Wall-clock sleep and looper time both move 400 ms, since the app measures the two in
        // different ways.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        controller.pause();
        // Five seconds pass while paused, far past the delay, yet the screen must not finish, so
        // the countdown is held while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();
        // 300 of the roughly 600 ms left pass, so the screen must still be open at the check
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertFalse(activity.isFinishing());
        // 300 plus 400 ms passes the 600 left; until then waits for the network answer and the
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        until(activity::isFinishing);
        return activity;
    }

    @Test
    public void saysSoAndClosesWithNoAnswer() throws Exception {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One second covers the whole delay; with nothing listening the request fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(activity::isFinishing);
        assertEquals("โหลดข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้งค่ะ", ShadowToast.getTextOfLatestToast());
        // No activity started, so the main screen is not opened on failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
