/*
 * Builds a one-button alert saying the pack was not added, and the button only dismisses it. The
 * dialog is stored in the inherited field before it is returned, so the base class's sizing
 * helpers can reach its window.
 */
package com.lanmevex.melstickers.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmevex.melstickers.R;

/**
 * Tells the user that WhatsApp came back without adding the pack.
 */
public class StickerPackNotAddedMessage extends MelsonDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sticker_pack_not_added)
                .setPositiveButton(R.string.dialog_ok, (dialogInterface, which) -> dismiss())
                .create();
        return dialog;
    }
}
