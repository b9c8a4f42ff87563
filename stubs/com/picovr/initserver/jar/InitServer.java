/*
 * Stand-in for the device's server-configuration library (com.picovr.initserver), which is not
 * available outside the device. It takes the achievement service's base URL from the Java system
 * property "initserver.url" ("" when unset).
 */
package com.picovr.initserver.jar;

import android.content.Context;

public class InitServer {
    private static String baseUrl = "";

    /** Loads the configuration; here, the system property. */
    public static void init(Context c) {
        baseUrl = System.getProperty("initserver.url", "");
    }

    /** The base URL of the service named by the suffix; this stand-in knows only the achievement service. */
    public static String GetUrlWithSuffix(String suffix) {
        return baseUrl;
    }
}
