/*
 * Holds app-wide settings in static fields: a debug flag, the schemes, hosts and paths for the
 * website, API, static and rental servers, and the device SDK level. All but the SDK level are
 * mutable, so any caller can change them at runtime.
 */
package ir.lanririx.lanririx.model;

import android.os.Build;

public class AppConfig {

    // === env variables
    public static boolean debugMode = false;
    public static String apiScheme = "https";
    public static String websiteScheme = "https";
    public static String websiteHost = "www.booking-site.example";
    public static String apiHost = "api.booking-site.example";
    public static String staticHost = "sttc.booking-site.example";
    public static String servicesPath = "mywebservices";
    public static String paymentsPath = "payments";
    public static String hotelPath = "hotel";
    public static String rentHost = "www.rentals.example";
    public static String airlinesPath="/airlines/borderless/";

    public static final int sdkVersion = Build.VERSION.SDK_INT;

}
