package com.evtaro.infotech.romanticphotoeditor.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps the user's session values, such as the comma list of liked image ids under "Like", in
 * SharedPreferences, so they last between openings.
 */
public class UserSessionManager {
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_LIKE = "Like";

    private SharedPreferences preferences;

    public UserSessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getSessionData() {
        return preferences.getAll();
    }

    public void saveLike(String likedIds) {
        preferences.edit().putString(KEY_LIKE, likedIds).apply();
    }

    public void clearLike() {
        preferences.edit().remove(KEY_LIKE).apply();
    }
}
