/*
 * A Dialog built on the dlg_tip layout. Its icon, message and close views are found once in the
 * constructor and then changed through small setters.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;

/**
 * A small dialog with an optional icon, a message and an optional close button.
 */
public class TipDialog extends Dialog {

    private final ImageView iconView;
    private final TextView messageText;
    private final View closeButton;

    public TipDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dlg_tip);
        iconView = findViewById(R.id.iv_tip_icon);
        messageText = findViewById(R.id.txt_tip_message);
        closeButton = findViewById(R.id.btn_tip_close);
        // The layout must hold these ids, or this line throws; close only dismisses the dialog and
        // notifies no other listener.
        closeButton.setOnClickListener(view -> dismiss());
    }

    public void setCloseEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden button takes no room.
        closeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        // Setting an icon also shows its view, whatever visibility the layout gave it.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message, int color) {
        messageText.setText(message);
        messageText.setTextColor(color);
    }
}
