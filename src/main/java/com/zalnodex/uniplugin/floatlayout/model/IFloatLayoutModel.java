/*
 * Gives FloatLayoutManager a floating window's context, window manager, view and layout
 * parameters, and receives its forwarded control calls and number query.
 */
package com.zalnodex.uniplugin.floatlayout.model;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public interface IFloatLayoutModel {
    Context getContext();

    WindowManager getWindowManager();

    View getView();

    WindowManager.LayoutParams getLayoutParams();
    String getNowPhoneNumber();

    void ctrlView(String type, Object data);
}
