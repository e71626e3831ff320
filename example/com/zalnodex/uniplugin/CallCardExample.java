/*
 * Runs the call-card plug-in end to end under Robolectric and prints what comes back. loadPlugin
 * registers a launcher activity and builds TJUNIPlugin over the application context. run then
 * stores all three button flags, creates and shows the card, feeds it a number and customer data,
 * and taps its look button. Results reach standard output through print callbacks. card() finds
 * the card as the first view added to the shadow window manager, so printButtons needs a card on
 * screen. Work posted to the main looper is run before its effects are read.
 */
package com.zalnodex.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The uni-app host's part, with Robolectric as the Android host: makes TJUNIPlugin as the runtime
 * does, then calls it as the app's JavaScript would and prints what comes back. Not a test; the
 * README's example command starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardExample {

    /** Makes the module as the runtime does, in an app that has a launcher activity. */
    static TJUNIPlugin loadPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager needs an activity with a MAIN/LAUNCHER filter, or
        // getLaunchIntentForPackage in TJUNIPlugin.getFloatViewClick has no intent to return when
        // a card button is tapped.
        ComponentName launcher = new ComponentName(app, "com.zalnodex.uniplugin.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        TJUNIPlugin plugin = new TJUNIPlugin();
        // The runtime would set this field; here it is set by hand, and every plug-in call that
        // reads getContext depends on it being set first.
        plugin.mUniSDKInstance = new UniSDKInstance(app);
        return plugin;
    }

    /** The card while it is shown, or null. */
    static View card() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow records views added through the window manager; the first is taken as the
        // card, and null comes back when none is attached, as after destroyFloat.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().findFirst().orElse(null);
    }

    /**
     * Builds the {type, data} object ctrlView reads, filling data from alternating key and value
     * arguments: command("setNum", "num", n, "type", 3) gives {type:"setNum", data:{num:n,
     * type:3}}; an odd count runs past the array end, and a non-String key fails the cast.
     */
    static JSONObject command(String type, Object... data) {
        JSONObject values = new JSONObject();
        for (int i = 0; i < data.length; i += 2) {
            values.put((String) data[i], data[i + 1]);
        }
        JSONObject command = new JSONObject();
        command.put("type", type);
        command.put("data", values);
        return command;
    }

    /**
     * Prints each result with its label; invokeAndKeepAlive prints the same way, since taps on the
     * card arrive through it.
     */
    private static UniJSCallback print(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    private static void printButtons() {
        View card = card();
        // isShown is true only when the button and all its parents are visible and attached, so
        // this reflects what is on screen; with no card, card() is null and this throws.
        System.out.println("buttons shown: add=" + card.findViewById(R.id.addcustom).isShown()
                + " input=" + card.findViewById(R.id.inputgj).isShown()
                + " look=" + card.findViewById(R.id.lookcustom).isShown());
    }

    @Test
    public void run() throws Exception {
        TJUNIPlugin plugin = loadPlugin();
        // The user grants "display over other apps" in the system settings.
        ShadowSettings.setCanDrawOverlays(true);

        JSONObject config = new JSONObject();
        config.put("addBtn", "true");
        config.put("inputBtn", "true");
        config.put("lookBtn", "true");
        plugin.setConfig(config);
        System.out.println("setConfig " + config);
        plugin.setFloatViewClick(print("floatViewClick"));
        plugin.createFloat(print("createFloat"));

        // setNum before showFloat gives the card its number, which getNowPhoneNumber then returns.
        plugin.ctrlView(command("setNum", "num", "13800138000", "type", 3));
        plugin.showFloat();
        System.out.println("isShow -> " + plugin.isShow() + ", getNowPhoneNumber -> " + plugin.getNowPhoneNumber());
        printButtons();

        plugin.ctrlView(command("setCdata", "num", "13800138000", "name", "张三", "status", "意向客户",
                "update", "李四", "uptime", "2026-12-01 10:00", "ghid", "1001"));
        // Pending main-looper work is run before the buttons are read again.
        shadowOf(Looper.getMainLooper()).idle();
        printButtons();

        System.out.println("tap look");
        // The tap goes through TJUNIPlugin.getFloatViewClick, whose startActivity the shadow
        // application records instead of launching.
        card().findViewById(R.id.lookcustom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("app brought to front: " + started.getComponent().getClassName());
        System.out.println("isShow -> " + plugin.isShow());
        plugin.destroyFloat();
    }
}
