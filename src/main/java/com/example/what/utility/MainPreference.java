/*
 * Keeps string preferences in one private SharedPreferences file named foodPrefs, behind a lazily
 * created shared instance so all callers read and write the same store. Strings are saved with
 * commit, which writes before returning. They are read back with a default supplied by the caller.
 * String sets can only be read here, with a default list turned into a HashSet.
 */
package com.example.what.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainPreference {

    private SharedPreferences sharedPreferences;
    private static MainPreference instance;

    private MainPreference(Context context) {
        // file name, 0 meaning private file.
        sharedPreferences = context.getSharedPreferences("foodPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their context
     * argument.
     */
    public static MainPreference getInstance(Context context) {
        if (instance == null) {
            instance = new MainPreference(context);
        }
        return instance;
    }

    public Set<String> getSearchPrefs(String key, List<String> defaultValue) {
        if (sharedPreferences != null) {
            // A null default list is passed on as null, so a missing key returns null.
            return sharedPreferences.getStringSet(key, defaultValue == null ? null : new HashSet<>(defaultValue));
        }
        return null;
    }

    public void setPrefs(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPrefs(String key, String defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultValue);
        }
        return "";
    }

    public void clearPrefs(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

}
