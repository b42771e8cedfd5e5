/*
 * Checks that MainPreference stores, reads and clears a value, falling back to the given default,
 * and that getSearchPrefs returns a list as a set without duplicates. It also checks that
 * MyLocationListener logs the longitude and then the latitude under the "Longitude" tag.
 */
package com.example.what.utility;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void preferencesAreKeptReadAndCleared() {
        MainPreference prefs = MainPreference.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPrefs("numfood", "12");
        assertEquals("12", prefs.getPrefs("numfood", "0"));
        prefs.clearPrefs("numfood");
        // Once cleared, the default "0" comes back, not the stored "12".
        assertEquals("0", prefs.getPrefs("numfood", "0"));
        // The list holds "a" twice; the set returned holds it once, giving {a, b}.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getSearchPrefs("tags", Arrays.asList("a", "b", "a")));
    }

    @Test
    public void logsLongitudeThenLatitude() {
        Location location = new Location("gps");
        location.setLongitude(100.5);
        location.setLatitude(13.75);
        new MyLocationListener().onLocationChanged(location);

        // Both lines are logged under the "Longitude" tag, longitude first.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Longitude");
        assertEquals("Longitude: 100.5", logs.get(0).msg);
        assertEquals("Latitude: 13.75", logs.get(1).msg);
    }
}
