/*
 * Asks the user to confirm downloading a list of updated sticker packs and shows their combined
 * zip size. OK starts the download through StickerPackManager only when a network is available.
 * Later either goes on with the existing local content or closes the entry activity. A third
 * button opens the system wireless settings. Back and outside taps are disabled, so only these
 * buttons close the dialog.
 */
package com.lanmevex.melstickers.dialog.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.constants.NetworkStatus;
import com.lanmevex.melstickers.dialog.MelsonDialogFragment;
import com.lanmevex.melstickers.helper.FileSizeHelper;
import com.lanmevex.melstickers.manager.StickerPackManager;
import com.lanmevex.melstickers.model.StickerPack;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConfirmDownloadDialog extends MelsonDialogFragment {

    private static final String TAG = "ConfirmDownloadDialog";

    private EntryActivity entryActivity;

    /**
     * Packs whose zip sizes are summed for the message and which are handed on to the download;
     * set only by the two-argument constructor.
     */
    private List<StickerPack> updatedStickerPackList;

    /**
     * What Android calls to make the prompt again after a rotation or a restart of the process.
     */
    public ConfirmDownloadDialog() {
    }

    public ConfirmDownloadDialog(EntryActivity entryActivity, List<StickerPack> updatedStickerPackList) {
        this.entryActivity = entryActivity;
        this.updatedStickerPackList = updatedStickerPackList;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_download, null);

        initialViews(view);

        dialog = new AlertDialog.Builder(entryActivity)
                .setView(view)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    private void initialViews(View view) {
        initialContent(view);
        initialButtons(view);
    }

    private void initialContent(View view) {
        // Sums every pack's zip size before FileSizeHelper formats it. For example, sizes 1200 and
        // 800 give 2000, and an empty list gives 0.
        long totalSize = 0;
        for (StickerPack stickerPack : updatedStickerPackList) {
            totalSize += stickerPack.getPackZipSize();
        }
        TextView tvContent = view.findViewById(R.id.confirmDownloadDialogContent);
        tvContent.setText(
                String.format(
                        entryActivity.getResources().getString(R.string.confirm_download_dialog_message),
                        FileSizeHelper.getFileSize(totalSize)
                )
        );
    }

    private void initialButtons(View view) {
        View btnLaterButton = view.findViewById(R.id.confirmDownloadDialogLaterButton);
        btnLaterButton.setOnClickListener(v -> {
            // Later lets the app continue only when a content JSON file already exists locally; it
            // then calls StickerPackManager.maintainCompleted with false and dismisses. If the
            // read throws, the file stays null; if the file is missing, the check also fails. In
            // both cases the entry activity finishes instead.
            File contentJsonFile = null;
            try {
                contentJsonFile = StickerPackManager.readContentJson(entryActivity);
            } catch (IOException e) {
                Log.e(TAG, "********** read contentJson file failed!", e);
            }
            if (contentJsonFile != null && contentJsonFile.exists()) {
                StickerPackManager.maintainCompleted(entryActivity, false);
                dialog.dismiss();
            } else {
                entryActivity.finish();
            }
        });

        View btnOkButton = view.findViewById(R.id.confirmDownloadDialogOkButton);
        btnOkButton.setOnClickListener(v -> {
            // With no network, the tap does nothing and the dialog stays open, so the user can use
            // the settings button and then press OK again.
            if (!NetworkStatus.isNONE(NetworkStatus.checkNetworkStatus(entryActivity))) {
                StickerPackManager.downloadUpdatedStickers(entryActivity, updatedStickerPackList);
                dialog.dismiss();
            }
        });

        View btnWirelessSettingButton = view.findViewById(R.id.confirmDownloadDialogSettingButton);
        btnWirelessSettingButton.setOnClickListener(v -> accessDeviceWirelessSetting());
    }

    private void accessDeviceWirelessSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

}
