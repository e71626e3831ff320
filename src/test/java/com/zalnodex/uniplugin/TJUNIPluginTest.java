/*
 * Checks the plug-in through its JavaScript-facing methods under Robolectric, reading the card's
 * views straight from the shadow window manager. Each test starts from loadPlugin with overlay
 * permission granted, all three buttons allowed and a Recorder as the tap callback. tearDown
 * destroys the card so it does not carry into the next test. openCard always destroys and
 * recreates the card, and customerData runs the main looper so posted updates land before the
 * assertions.
 */
package com.zalnodex.uniplugin;

import static com.zalnodex.uniplugin.CallCardExample.card;
import static com.zalnodex.uniplugin.CallCardExample.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TJUNIPluginTest {
    private TJUNIPlugin plugin;
    /**
     * Tap results are expected through invokeAndKeepAlive, so kept grows and invoked stays empty.
     */
    private final Recorder clicks = new Recorder();

    /**
     * Stores the two kinds of call apart, so a test can tell a one-shot result from a kept-alive
     * one.
     */
    private static class Recorder implements UniJSCallback {
        final List<Object> invoked = new ArrayList<>();
        final List<Object> kept = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            invoked.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            kept.add(data);
        }
    }

    @Before
    public void setUp() throws Exception {
        plugin = CallCardExample.loadPlugin();
        ShadowSettings.setCanDrawOverlays(true);
        configure("true", "true", "true");
        plugin.setFloatViewClick(clicks);
    }

    @After
    public void tearDown() {
        plugin.destroyFloat();
        // Runs main-looper work left by destroyFloat before the next test makes a card.
        idle();
    }

    /**
     * Goes through setConfig as the JavaScript would; a null clears that flag.
     */
    private void configure(String addBtn, String inputBtn, String lookBtn) {
        JSONObject config = new JSONObject();
        config.put("addBtn", addBtn);
        config.put("inputBtn", inputBtn);
        config.put("lookBtn", lookBtn);
        plugin.setConfig(config);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject create() {
        Recorder result = new Recorder();
        plugin.createFloat(result);
        // createFloat calls its callback before returning, so the result is already recorded here.
        return (JSONObject) result.invoked.get(0);
    }

    /** A fresh card, shown, for a call from num. */
    private View openCard(String num, int type) {
        // Destroying first is needed because createFloat keeps an existing card, as
        // createShowAndHide checks; otherwise state from an earlier step would remain.
        plugin.destroyFloat();
        idle();
        assertEquals(0, create().getIntValue("code"));
        plugin.ctrlView(command("setNum", "num", num, "type", type));
        plugin.showFloat();
        return card();
    }

    private void customerData(String num, String ghid) {
        plugin.ctrlView(command("setCdata", "num", num, "name", "张三", "status", "意向客户",
                "update", "李四", "uptime", "2026-12-01", "ghid", ghid));
        idle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Lists the visible buttons by resource name in the fixed order add, input, look, separated by
     * spaces: input and look shown give "inputgj lookcustom", none gives "". It checks each
     * button's own visibility, not its parents'.
     */
    private static String buttons(View card) {
        String shown = "";
        for (int id : new int[]{R.id.addcustom, R.id.inputgj, R.id.lookcustom}) {
            if (card.findViewById(id).getVisibility() == View.VISIBLE) {
                shown += card.getResources().getResourceEntryName(id) + " ";
            }
        }
        return shown.trim();
    }

    private String buttonsFor(int type, String ghid) {
        // A new card for every case, so one case's data cannot leak into the next.
        View card = openCard("13800138000", type);
        customerData("13800138000", ghid);
        return buttons(card);
    }

    @Test
    public void configReachesTheButtons() {
        configure("true", "false", "true");
        // inputBtn "false" drops inputgj from the pair that type 3 with a ghid shows.
        assertEquals("lookcustom", buttonsFor(3, "1001"));
    }

    @Test
    public void createIsRefusedWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        JSONObject result = create();
        assertEquals(1, result.getIntValue("code"));
        // The message is the exception's own, passed through by createFloat.
        assertEquals("未授权悬浮窗权限", result.getString("msg"));
        plugin.showFloat();
        assertFalse(plugin.isShow());
        // No card was made, so both queries fall back to false and null.
        assertNull(plugin.getNowPhoneNumber());
    }

    @Test
    public void createShowAndHide() {
        assertEquals(0, create().getIntValue("code"));
        // A new card stays hidden until showFloat.
        assertFalse(plugin.isShow());
        plugin.showFloat();
        assertTrue(plugin.isShow());
        plugin.ctrlView(command("setNum", "num", "13800138000", "type", 3));
        create();
        assertEquals("a second create keeps the first card", "13800138000", plugin.getNowPhoneNumber());
        plugin.hideFloat();
        // The hide is checked only after the looper has run.
        idle();
        assertFalse(plugin.isShow());
    }

    @Test
    public void setNumShowsTheNumber() {
        View card = openCard("13800138000", 3);
        assertEquals("13800138000", plugin.getNowPhoneNumber());
        assertEquals("13800138000", text(card, R.id.customnum));
        assertEquals("加载中", text(card, R.id.customname));
        // Before setCdata the card shows the number, the initial name text and no buttons.
        assertEquals("", buttons(card));
    }

    @Test
    public void setCdataFillsTheCardAndButtons() {
        View card = openCard("13800138000", 3);
        customerData("13900139000", "1001");
        // setCdata's num replaces the number from setNum, both in getNowPhoneNumber and on the
        // card.
        assertEquals("13900139000", plugin.getNowPhoneNumber());
        assertEquals("13900139000", text(card, R.id.customnum));
        assertEquals("张三", text(card, R.id.customname));
        assertEquals("意向客户", text(card, R.id.customtype));
        assertEquals("李四", text(card, R.id.customupdate));
        assertEquals("2026-12-01", text(card, R.id.customuptime));
        // Type 3 with a ghid and every flag on shows input and look but not add.
        assertEquals("inputgj lookcustom", buttons(card));
    }

    @Test
    public void tapReachesTheCallbackAndClosesTheCard() {
        View card = openCard("13800138000", 3);
        customerData("13800138000", "1001");
        card.findViewById(R.id.inputgj).performClick();
        idle();
        // One tap gives one kept-alive call, whose type, phone and ghid come from the card's data.
        assertEquals(1, clicks.kept.size());
        JSONObject click = (JSONObject) clicks.kept.get(0);
        assertEquals("input", click.getString("type"));
        assertEquals("13800138000", click.getString("phone"));
        assertEquals("1001", click.getString("ghid"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is the launcher registered in loadPlugin, reached through
        // getFloatViewClick.
        assertEquals("com.zalnodex.uniplugin.MainActivity", started.getComponent().getClassName());
        assertFalse(plugin.isShow());

        plugin.showFloat();
        // Cancel closes the card, and the count shows it reports nothing to the callback.
        card.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(plugin.isShow());
        assertEquals("cancel sends nothing", 1, clicks.kept.size());
        assertTrue(clicks.invoked.isEmpty());
    }

    @Test
    public void dragMovesTheCard() {
        View card = openCard("13800138000", 3);
        long now = SystemClock.uptimeMillis();
        // Down at y 100, then moves to 130 and 120: the test expects the window's y to be 20, the
        // net 20 pixels (120 − 100) from where the drag began.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 130, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 120, 0));
        assertEquals(20, ((WindowManager.LayoutParams) card.getLayoutParams()).y);
    }

    @Test
    public void destroyThenAFreshCard() {
        openCard("13800138000", 3);
        plugin.destroyFloat();
        idle();
        assertFalse(plugin.isShow());
        assertNull(plugin.getNowPhoneNumber());
        assertNull(card());
        create();
        // After a destroy, a new card's number is an empty string, while with no card it is null.
        assertEquals("", plugin.getNowPhoneNumber());
    }

    @Test
    public void buttonRules() {
        // Expected rules: type 2 with a ghid shows only look, type 1 without a ghid shows nothing,
        // type 3 without a ghid shows only add, and type 3 with one shows input and look; with
        // every flag cleared, nothing shows in any case.
        assertEquals("lookcustom", buttonsFor(2, "1001"));
        assertEquals("", buttonsFor(1, ""));
        assertEquals("addcustom", buttonsFor(3, ""));
        assertEquals("inputgj lookcustom", buttonsFor(3, "1001"));
        configure(null, null, null);
        assertEquals("", buttonsFor(1, "1001"));
        assertEquals("", buttonsFor(3, ""));
        assertEquals("", buttonsFor(3, "1001"));
    }

    @Test
    public void setNumResetsTheCardOnlyForANewNumber() {
        View card = openCard("13800138000", 3);
        customerData("13800138000", "1001");
        // setNum with the number already shown keeps the name and buttons; a different number
        // resets the card to its initial state.
        plugin.ctrlView(command("setNum", "num", "13800138000", "type", 3));
        assertEquals("张三", text(card, R.id.customname));
        assertEquals("inputgj lookcustom", buttons(card));
        plugin.ctrlView(command("setNum", "num", "13900139000", "type", 3));
        assertEquals("13900139000", plugin.getNowPhoneNumber());
        assertEquals("加载中", text(card, R.id.customname));
        assertEquals("", buttons(card));
    }

    @Test
    public void closingResetsTheCardOnlyForType3() {
        View card = openCard("13800138000", 1);
        customerData("13800138000", "1001");
        // For type 1, tapping look leaves the number and name in place; the type 3 case below
        // expects the same tap to clear them.
        card.findViewById(R.id.lookcustom).performClick();
        idle();
        assertEquals("13800138000", plugin.getNowPhoneNumber());
        assertEquals("张三", text(card, R.id.customname));

        // The card is shown again before it is reused.
        plugin.showFloat();
        plugin.ctrlView(command("setNum", "num", "13900139000", "type", 3));
        customerData("13900139000", "1001");
        card.findViewById(R.id.lookcustom).performClick();
        idle();
        assertEquals("", plugin.getNowPhoneNumber());
        assertEquals("", text(card, R.id.customnum));
        assertEquals("加载中", text(card, R.id.customname));
        assertEquals("", buttons(card));
    }
}
