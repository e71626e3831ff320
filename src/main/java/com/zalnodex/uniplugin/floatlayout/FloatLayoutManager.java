/*
 * Keeps one overlay window per FloatLayoutEnum key in a static map. Show, hide and control calls
 * go to the IFloatLayoutModel, which supplies the view, window manager and layout parameters.
 * createFloatLayout checks overlay permission on Android M and later, then registers a manager
 * only if the key is absent. Later calls with the same key return the first manager and ignore the
 * new model. getLayoutView looks up a manager without creating one. destroy removes the window and
 * the map entry, so the key can be created again.
 */
package com.zalnodex.uniplugin.floatlayout;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.zalnodex.uniplugin.exception.PermissonException;
import com.zalnodex.uniplugin.floatlayout.model.IFloatLayoutModel;

import java.util.HashMap;
import java.util.Map;

public class FloatLayoutManager {

    /**
     * Shared by every caller in the process; an entry lives until destroy removes it.
     */
    private static final Map<FloatLayoutEnum, FloatLayoutManager> FLOAT_VIEWS = new HashMap<>();

    private final FloatLayoutEnum name;

    private final  IFloatLayoutModel floatLayoutModel;

    public static FloatLayoutManager createFloatLayout(FloatLayoutEnum name, IFloatLayoutModel floatLayoutModel) throws PermissonException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked before the registry lookup, so a missing permission throws even when a
            // manager for the key already exists.
            if (!Settings.canDrawOverlays(floatLayoutModel.getContext())) {
                throw new PermissonException("未授权悬浮窗权限");
            }
        }
        // The outer check skips the lock once the key is present, and the inner check stops two
        // callers that both passed it from inserting twice.
        if (!FLOAT_VIEWS.containsKey(name)) {
            synchronized (FloatLayoutManager.class) {
                if (!FLOAT_VIEWS.containsKey(name)) {
                    FLOAT_VIEWS.put(name, new FloatLayoutManager(name, floatLayoutModel));
                }
            }
        }
        return FLOAT_VIEWS.get(name);
    }



    /**
     * Returns null for a key that was never created or has been destroyed.
     */
    public static FloatLayoutManager getLayoutView(FloatLayoutEnum name) {
        if (FLOAT_VIEWS.containsKey(name)) {
            return FLOAT_VIEWS.get(name);
        } else {
            return null;
        }
    }


    public FloatLayoutEnum getName() {
        return name;
    }

    private Context getContext() {
        return floatLayoutModel.getContext();
    }

    private WindowManager getWindowManager() {
        return floatLayoutModel.getWindowManager();
    }

    private View getView() {
        return floatLayoutModel.getView();
    }

    private WindowManager.LayoutParams getLayoutParams() {
        return floatLayoutModel.getLayoutParams();
    }


    public boolean isShow() {
        // isShown is false while the view is detached from any window, so show and hide use it to
        // avoid adding or removing the view twice.
        return floatLayoutModel.getView().isShown();
    }
    public String getNowPhoneNumber(){
        return floatLayoutModel.getNowPhoneNumber();
    }

    private FloatLayoutManager(FloatLayoutEnum name, IFloatLayoutModel floatLayoutModel) {
        this.name = name;
        this.floatLayoutModel = floatLayoutModel;
    }

    public void ctrlView(String type,Object data){
        floatLayoutModel.ctrlView(type,data);
    }

    public void show() {
        if (!isShow()) {
            getWindowManager().addView(getView(), getLayoutParams());
        }
    }

    public void hide() {
        if (isShow()) {
            getWindowManager().removeView(getView());
        }
    }

    /**
     * Hides first so the window is not left on screen once the manager is no longer reachable
     * through the map.
     */
    public void destroy() {
        hide();
        FLOAT_VIEWS.remove(this.name);
    }
}
