/*
 * Compile-time feature switches, so any code that tests them is fixed when the app is built.
 */
package config;

public class AppFeatures {

    public static final boolean centerSplashLogo = true;

    public static final boolean iotEnabled = true;

    public static final boolean amazonMusicEnabled = true;
}
