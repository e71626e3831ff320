/*
 * Stand-in for the uni-app runtime's callback into the app's JavaScript, which the runtime hands
 * to a module method. Not part of the plug-in's jar.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Calls the JavaScript function once; it is released afterwards. */
    void invoke(Object data);

    /** Calls the JavaScript function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
