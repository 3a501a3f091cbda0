package com.galsaza.view.pagesmsccontent;

import android.app.Activity;

/**
 * Shows the page that the extra FRAGMENT_TAG names; those pages are not part of this code.
 */
public class ContainerActivity extends Activity {
}
