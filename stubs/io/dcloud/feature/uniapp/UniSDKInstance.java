/*
 * Stand-in for the uni-app runtime's page instance that a module is handed: it gives the app's
 * context and nothing more. Not part of the plug-in's jar.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
