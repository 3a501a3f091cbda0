/*
 * A shared base for the account pages. It wires the header's back and close buttons to onBack and
 * onClose, and paints the page and its header from ThemeColors. Subclasses can build on its
 * default back and close behaviour.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;

import config.ThemeColors;

/**
 * A page of AccountLoginActivity, with the header from layout/header: back and close.
 */
public class FragIOTAccountLoginBase extends Fragment {

    /**
     * Header with the back button shown or hidden and no close button.
     */
    public void initTitleBar(View root, boolean showBack) {
        bindHeader(root, showBack, false);
    }

    /**
     * Header with the back button and the close button shown or hidden.
     */
    public void initHeader(View root, boolean showClose) {
        bindHeader(root, true, showClose);
    }

    private void bindHeader(View root, boolean showBack, boolean showClose) {
        // The page's layout must contain both ids, or these lookups return null and the lines
        // after them throw.
        View back = root.findViewById(R.id.btn_back);
        View close = root.findViewById(R.id.btn_close);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // Listeners are set even on hidden buttons; those buttons simply cannot be tapped while
        // GONE.
        back.setOnClickListener(view -> onBack());
        close.setOnClickListener(view -> onClose());
    }

    /**
     * Pages are stacked in one container: the page takes its own touches and hides the one below.
     */
    public void initPageView(View root) {
        root.setClickable(true);
        root.setBackgroundColor(ThemeColors.colorBlack141414);
    }

    public void applyTheme(View root) {
        // All three views are cast to TextView, so back and close must be TextViews or subclasses
        // such as Button.
        for (int id : new int[]{R.id.txt_title, R.id.btn_back, R.id.btn_close}) {
            ((TextView) root.findViewById(id)).setTextColor(ThemeColors.primaryTextColor);
        }
    }

    /**
     * Leaving the page: the keyboard it may have opened goes too.
     */
    public void onBack() {
        View view = getView();
        // getView is null before onCreateView and after the view is destroyed; in that case
        // nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Close leaves the account screen.
     */
    public void onClose() {
        // A page that is no longer attached has no activity, so close does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
