/*
 * Keeps the three button flags in a private SharedPreferences file behind one lazily made
 * instance: TJUNIPlugin.setConfig writes them, and the card reads them when it is made. apply
 * updates the in-memory values at once and writes to disk in the background, so a getter right
 * after a setter already sees the new value.
 */
package com.zalnodex.uniplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's settings: which of the call card's action buttons may show, each the String
 * "true" to allow it. Kept in the app's SharedPreferences.
 */
public class SysConfig {
    private static final String PREFERENCES = "uniplugin_sysconfig";
    private static final String ADD_BTN = "addBtn";
    private static final String INPUT_BTN = "inputBtn";
    private static final String LOOK_BTN = "lookBtn";
    /**
     * Made once and never reset, so it keeps the preferences reached through the first context
     * given.
     */
    private static SysConfig instance;
    private final SharedPreferences preferences;

    private SysConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first call makes the one instance and needs a context; later calls may pass null.
     */
    public static synchronized SysConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SysConfig(context);
        }
        return instance;
    }

    /**
     * Each getter returns the value last set, or null when it never was.
     */
    public String getAddBtn() {
        return preferences.getString(ADD_BTN, null);
    }

    public void setAddBtn(String addBtn) {
        // putString with null removes the key, so after a null set the getter gives null again.
        preferences.edit().putString(ADD_BTN, addBtn).apply();
    }

    public String getInputBtn() {
        return preferences.getString(INPUT_BTN, null);
    }

    public void setInputBtn(String inputBtn) {
        preferences.edit().putString(INPUT_BTN, inputBtn).apply();
    }

    public String getLookBtn() {
        return preferences.getString(LOOK_BTN, null);
    }

    public void setLookBtn(String lookBtn) {
        preferences.edit().putString(LOOK_BTN, lookBtn).apply();
    }
}
