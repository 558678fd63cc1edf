/*
 * Shows a blocking prompt after a validation failure, with a single OK button that opens the app's
 * store details page through SocialHelper. Back and outside taps are disabled and OK does not
 * dismiss it, so the prompt stays until its activity goes away.
 */
package com.lanmevex.melstickers.dialog.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.dialog.MelsonDialogFragment;
import com.lanmevex.melstickers.helper.SocialHelper;

public class ValidationFailedDialog extends MelsonDialogFragment {

    /**
     * Set only by the one-argument constructor. It serves as the builder's context and as the
     * target for the store link.
     */
    private AppCompatActivity activity;

    /**
     * What Android calls to make the prompt again after a rotation or a restart of the process.
     */
    public ValidationFailedDialog() {
    }

    public ValidationFailedDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_validation_failed, null);

        initialViews(view);

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    private void initialViews(View view) {
        View btnOkButton = view.findViewById(R.id.validationFailedDialogOkButton);
        btnOkButton.setOnClickListener(v -> SocialHelper.accessAppDetailsOnPlayStore(activity));
    }
}
