/*
 * Stand-in for the uni-app runtime's module base class, which the host app supplies: only what
 * this plug-in uses. It is compiled with the plug-in and left out of the plug-in's jar.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** Set by the runtime when it makes the module. */
    public UniSDKInstance mUniSDKInstance;
}
