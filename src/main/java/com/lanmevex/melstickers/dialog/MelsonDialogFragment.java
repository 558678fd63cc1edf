package com.lanmevex.melstickers.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: subclasses build {@link #dialog} in onCreateDialog and may size it to the
 * screen.
 */
public class MelsonDialogFragment extends DialogFragment {

    protected Dialog dialog;

    /**
     * Lets the dialog's window and its content view fill the screen.
     */
    protected void applyFullScreenSizeStyle(View view) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sizes the dialog's window to the given share of the screen's width and height.
     */
    protected void applyPercentageScreenSizeStyle(float percentage) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            window.setLayout((int) (displayMetrics.widthPixels * percentage), (int) (displayMetrics.heightPixels * percentage));
        }
    }
}
