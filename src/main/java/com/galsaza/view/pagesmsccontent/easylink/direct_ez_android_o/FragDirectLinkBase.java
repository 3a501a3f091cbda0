/*
 * Helpers that a direct-link page calls on its own root view to show or hide the header's back and
 * cancel buttons, set its title and apply the theme colours; each lookup needs the header's ids in
 * the page's layout.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;

import config.ThemeColors;

/**
 * A page of the direct link, with the header from layout/header: back, title and cancel.
 */
public class FragDirectLinkBase extends Fragment {

    public void showBackButton(View root, boolean show) {
        root.findViewById(R.id.btn_back).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCancelButton(View root, boolean show) {
        // Cancel is the btn_close view, and GONE takes it out of the layout.
        root.findViewById(R.id.btn_close).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHeaderTitle(View root, String title) {
        ((TextView) root.findViewById(R.id.txt_title)).setText(title);
    }

    public void applyTheme(View root) {
        // Colours the whole page, not only the header.
        root.setBackgroundColor(ThemeColors.colorBlack141414);
        ((TextView) root.findViewById(R.id.txt_title)).setTextColor(ThemeColors.primaryTextColor);
    }
}
