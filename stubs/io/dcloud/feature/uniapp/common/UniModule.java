// Stand-in for the host app framework's module base class (the host is not to be had here).
package io.dcloud.feature.uniapp.common;

public class UniModule {
    /** The host's SDK instance; whoever creates the module gives it one. */
    public UniSDKInstance mUniSDKInstance;
}
