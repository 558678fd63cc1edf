/*
 * Shows a blocking prompt that says an update is required. OK opens the app's store details page
 * through SocialHelper, and Later finishes the hosting activity. Back and outside taps cannot
 * dismiss it, so those two buttons are the only way out, and OK leaves the dialog open.
 */
package com.lanmevex.melstickers.dialog.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.dialog.MelsonDialogFragment;
import com.lanmevex.melstickers.helper.SocialHelper;

public class AppUpdateRequiredDialog extends MelsonDialogFragment {

    /**
     * Set only by the one-argument constructor. The builder and both button handlers use it, while
     * inflation uses getActivity().
     */
    private AppCompatActivity activity;

    /**
     * What Android calls to make the prompt again after a rotation or a restart of the process.
     */
    public AppUpdateRequiredDialog() {
    }

    public AppUpdateRequiredDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_update_required, null);

        initialViews(view);

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    private void initialViews(View view) {
        View btnOkButton = view.findViewById(R.id.updateRequiredDialogOkButton);
        btnOkButton.setOnClickListener(v -> SocialHelper.accessAppDetailsOnPlayStore(activity));

        View btnLaterButton = view.findViewById(R.id.updateRequiredDialogLaterButton);
        btnLaterButton.setOnClickListener(v -> activity.finish());

        TextView tvContent = view.findViewById(R.id.updateRequiredDialogContent);
        // The message resource is a format string whose placeholder receives the app name.
        tvContent.setText(
                String.format(
                        getResources().getString(R.string.app_update_required_dialog_message),
                        getResources().getString(R.string.app_name)
                )
        );
    }
}
