/*
 * Shows an information dialog whose title comes from a string resource and whose HTML body comes
 * from the cached Firestore data, both picked by the AppInfoType given to setAppInfoType.
 * onCreateDialog inflates the layout, fills in the title, web content and OK button, builds and
 * shows the dialog, and then sizes it. The type must be set before the dialog is created, because
 * only onCreateDialog reads it. With no type, the title keeps the layout's text and the WebView
 * loads nothing.
 */
package com.lanmevex.melstickers.dialog.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.constants.AppInfoType;
import com.lanmevex.melstickers.dialog.MelsonDialogFragment;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;

public class AppInfoDialog extends MelsonDialogFragment {

    private AppInfoType appInfoType;

    public AppInfoDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so appInfoType, which lives
        // only in a field and not in the Bundle, is still set when the dialog is rebuilt.
        setRetainInstance(true);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_info, null);

        initialTitle(view);
        initialContent(view);
        initialButton(view);

        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        dialog.show();

        adjustDialogScreenSize(view);

        return dialog;
    }

    private void initialTitle(View view) {
        TextView tvTitle = view.findViewById(R.id.appInfoDialogTitle);
        if (appInfoType != null) {
            tvTitle.setText(getResources().getString(appInfoType.getInfoTitleId()));
        }
    }

    private void initialContent(View view) {
        WebView wbContent = view.findViewById(R.id.appInfoDialogContent);
        wbContent.setInitialScale(1);
        wbContent.getSettings().setUseWideViewPort(true);
        wbContent.setBackgroundColor(Color.TRANSPARENT);

        if (appInfoType != null) {
            // The base URL lets relative image paths in the HTML resolve against the app's
            // drawable resources. The HTML string is null when Firestore data has not loaded or
            // lacks this key.
            wbContent.loadDataWithBaseURL(
                    "file:///android_res/drawable/",
                    (String) MelFirestoreHelper.getFirestoreData(appInfoType.getInfoContentId()),
                    "text/html",
                    "utf-8",
                    null
            );
        }
    }

    private void initialButton(View view) {
        Button btnOk = view.findViewById(R.id.appInfoDialogOk);

        btnOk.setOnClickListener(v -> dialog.dismiss());
    }

    private void adjustDialogScreenSize(View view) {
        applyFullScreenSizeStyle(view);

        if (AppInfoType.isABOUT_MELSON_TECH(appInfoType)) {
            applyPercentageScreenSizeStyle(0.8f);
        }
    }

    public AppInfoDialog setAppInfoType(AppInfoType appInfoType) {
        this.appInfoType = appInfoType;
        return this;
    }

}
