/*
 * Reads five colors from the app's resources once, when the class first loads, and gives them role
 * names for text, links, dialogs and buttons.
 */
package config;

import android.content.res.Resources;

import com.galsaza.ZoloPlay.R;
import com.galsaza.app.WAApplication;

public class ThemeColors {

    public static boolean enabled = false;

    /**
     * The application instance must already exist before any field here is first read, or class
     * initialization fails.
     */
    private static Resources resources = WAApplication.instance.getResources();
    /**
     * Values are read once and kept, so later resource changes do not reach these constants.
     */
    public static final int colorPercent100White = resources.getColor(R.color.percent_100_white);
    public static final int colorPercent40White = resources.getColor(R.color.percent_40_white);
    public static final int colorRed = resources.getColor(R.color.red);
    public static final int colorPercent30White = resources.getColor(R.color.percente_30_white);
    public static final int colorBlack141414 = resources.getColor(R.color.black_141414);

    /**
     * Several roles share one color; for example, link and button both use red.
     */
    public static final int primaryTextColor = colorPercent100White;
    public static final int secondaryTextColor = colorPercent40White;
    public static final int linkColor = colorRed;
    public static final int dialogTextColor = colorBlack141414;
    public static final int buttonTextColor = colorPercent100White;
    public static final int buttonColor = colorRed;
    public static final int buttonPressedColor = colorPercent30White;
}
