/*
 * Shows a blocking prompt when the app needs a network connection. Later finishes the hosting
 * activity, OK relaunches the app from its launcher activity, and Settings opens the system
 * wireless settings. Back and outside taps are disabled, so these buttons are the only way to
 * leave it.
 */
package com.lanmevex.melstickers.dialog.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.dialog.MelsonDialogFragment;

public class InternetRequiredDialog extends MelsonDialogFragment {

    private static final String TAG = "InternetRequiredDialog";

    private AppCompatActivity activity;

    /**
     * What Android calls to make the prompt again after a rotation or a restart of the process.
     */
    public InternetRequiredDialog() {
    }

    public InternetRequiredDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_internet_required, null);

        initialViews(view);

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    private void initialViews(View view) {
        View btnLaterButton = view.findViewById(R.id.internetRequiredDialogLaterButton);
        btnLaterButton.setOnClickListener(v -> activity.finish());

        View btnOkButton = view.findViewById(R.id.internetRequiredDialogOkButton);
        btnOkButton.setOnClickListener(v -> restartMelStickersApp());

        View btnWirelessSettingButton = view.findViewById(R.id.internetRequiredDialogSettingButton);
        btnWirelessSettingButton.setOnClickListener(v -> accessDeviceWirelessSetting());
    }

    private void restartMelStickersApp() {
        // This is the launch intent the launcher uses for this package. It is null when the
        // package has no launcher entry; then only a debug log is written and the dialog stays on
        // screen.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // The restart intent clears the task and starts the launcher activity as its root.
            // startActivity is issued before exit(0) ends this process, so the request is already
            // with the system.
            Intent restartIntent = Intent.makeRestartActivityTask(intent.getComponent());
            activity.startActivity(restartIntent);
            Runtime.getRuntime().exit(0);
        } else {
            Log.d(TAG, "Fail to restart MelStickers App!");
        }
    }

    private void accessDeviceWirelessSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

}
