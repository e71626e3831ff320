/*
 * Bridges the app's JavaScript to the call card. setConfig stores the button flags in SysConfig,
 * and createFloat builds the single CALL card through FloatLayoutManager. The show, hide, destroy,
 * query and ctrlView calls look the card up each time and do nothing while there is none. Taps on
 * the card come back through the static getFloatViewClick, which forwards them to the callback
 * saved by setFloatViewClick and brings the app forward. The flags must be set before createFloat
 * for a card to pick them up.
 */
package com.zalnodex.uniplugin;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalnodex.uniplugin.exception.PermissonException;
import com.zalnodex.uniplugin.floatlayout.FloatLayoutEnum;
import com.zalnodex.uniplugin.floatlayout.FloatLayoutManager;
import com.zalnodex.uniplugin.floatlayout.model.FLCallModel;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The uni-app module that the app's JavaScript calls after uni.requireNativePlugin: each method
 * passes on to SysConfig or to the call card's FloatLayoutManager.
 */
public class TJUNIPlugin extends UniModule {
    /**
     * Static so the card can reach it without a module instance; each setFloatViewClick replaces
     * it for every module.
     */
    private static UniJSCallback floatViewClick;

    private Context getContext() {
        // Depends on mUniSDKInstance having been set before any call.
        return mUniSDKInstance.getContext();
    }

    /**
     * Null while no card exists, so the calls below do nothing then.
     */
    private static FloatLayoutManager getCallFloat() {
        return FloatLayoutManager.getLayoutView(FloatLayoutEnum.CALL);
    }

    /**
     * Which action buttons the card may offer ({addBtn, inputBtn, lookBtn}); a card reads them
     * when it is made.
     */
    @UniJSMethod(uiThread = false)
    public void setConfig(JSONObject config) {
        SysConfig sysConfig = SysConfig.getInstance(getContext());
        // getString gives null for a missing key, which clears that flag and leaves its button
        // off.
        sysConfig.setAddBtn(config.getString("addBtn"));
        sysConfig.setInputBtn(config.getString("inputBtn"));
        sysConfig.setLookBtn(config.getString("lookBtn"));
    }

    /**
     * The callback gets code 0, or code 1 and msg when the overlay permission is missing.
     */
    @UniJSMethod(uiThread = true)
    public void createFloat(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        try {
            // Makes sure the SysConfig instance exists with a real context before the card is
            // built, so later getInstance calls may pass null.
            SysConfig.getInstance(getContext());
            // On PermissonException no card is made, so the later calls find none.
            FloatLayoutManager.createFloatLayout(FloatLayoutEnum.CALL, new FLCallModel(getContext()));
            result.put("code", 0);
        } catch (PermissonException e) {
            result.put("code", 1);
            result.put("msg", e.getMessage());
        }
        // Reached on both paths, so the JavaScript gets exactly one result; any other exception
        // passes up without calling it.
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = true)
    public void showFloat() {
        FloatLayoutManager callFloat = getCallFloat();
        if (callFloat != null) {
            callFloat.show();
        }
    }

    @UniJSMethod(uiThread = true)
    public void hideFloat() {
        FloatLayoutManager callFloat = getCallFloat();
        if (callFloat != null) {
            callFloat.hide();
        }
    }

    @UniJSMethod(uiThread = true)
    public void destroyFloat() {
        FloatLayoutManager callFloat = getCallFloat();
        if (callFloat != null) {
            callFloat.destroy();
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean isShow() {
        FloatLayoutManager callFloat = getCallFloat();
        // False both when there is no card and when the card is hidden.
        return callFloat != null && callFloat.isShow();
    }

    @UniJSMethod(uiThread = false)
    public String getNowPhoneNumber() {
        FloatLayoutManager callFloat = getCallFloat();
        // Null with no card; a newly made card gives an empty string until setNum.
        return callFloat == null ? null : callFloat.getNowPhoneNumber();
    }

    /**
     * {type, data}: "setNum" with {num, type}, or "setCdata" with {num, name, status, update,
     * uptime, ghid}.
     */
    @UniJSMethod(uiThread = true)
    public void ctrlView(JSONObject options) {
        FloatLayoutManager callFloat = getCallFloat();
        if (callFloat != null) {
            // A missing type or data arrives as null and goes to the card unchanged.
            callFloat.ctrlView(options.getString("type"), options.getJSONObject("data"));
        }
    }

    /**
     * Kept for every tap on the card's action buttons.
     */
    @UniJSMethod(uiThread = false)
    public void setFloatViewClick(UniJSCallback callback) {
        floatViewClick = callback;
    }

    /**
     * Called by the card with {type, phone, ghid}; brings the app to the front over the dialer.
     */
    public static void getFloatViewClick(JSONObject data, Context context) {
        if (floatViewClick != null) {
            // invokeAndKeepAlive, not invoke, so the same JavaScript function keeps receiving
            // later taps.
            floatViewClick.invokeAndKeepAlive(data);
        }
        // The launch intent carries FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity needs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Runs whether or not a callback is set; the launch intent exists only when the app has a
        // launcher activity, which is why loadPlugin registers one.
        context.startActivity(intent);
    }
}
