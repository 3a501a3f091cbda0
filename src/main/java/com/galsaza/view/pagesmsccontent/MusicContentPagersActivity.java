package com.galsaza.view.pagesmsccontent;

import android.app.Activity;

/**
 * The main screen; its pages are not part of this code.
 */
public class MusicContentPagersActivity extends Activity {
}
