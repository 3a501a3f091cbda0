/*
 * Gives the splash screen's colour names the theme's values, read from ThemeColors when this class
 * is first initialised. Both links use linkColor, and the privacy text uses the primary text
 * colour.
 */
package config;

/**
 * The splash screen's colours, taken from the theme's.
 */
public class AppColors {

    public static final int buttonTextColor = ThemeColors.buttonTextColor;
    public static final int buttonNormalColor = ThemeColors.buttonColor;
    public static final int buttonPressedColor = ThemeColors.buttonPressedColor;
    public static final int privacyTextColor = ThemeColors.primaryTextColor;
    public static final int privacyLinkColor = ThemeColors.linkColor;
    public static final int signUpLinkColor = ThemeColors.linkColor;
    public static final int versionTextColor = ThemeColors.secondaryTextColor;
}
