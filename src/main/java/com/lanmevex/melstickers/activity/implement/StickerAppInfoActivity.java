package com.lanmevex.melstickers.activity.implement;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmevex.melstickers.BuildConfig;
import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.constants.AppInfoType;
import com.lanmevex.melstickers.dialog.impl.AppInfoDialog;

public class StickerAppInfoActivity extends AppCompatActivity {

    private static final String TAG = "StickerAppInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setContentView; requesting a window feature after content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sticker_app_info);

        //use the toolbar as the action bar
        Toolbar toolbar = findViewById(R.id.appToolBar);
        // The layout's toolbar replaces the window's action bar, and the up button below is
        // attached to it.
        setSupportActionBar(toolbar);

        //ActionBar to show the Back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView programVersion = findViewById(R.id.program_version);
        ConstraintLayout servicePolicyButton = findViewById(R.id.info_screen_service_policy_button);
        ConstraintLayout copyRightNoticeButton = findViewById(R.id.info_screen_copyright_notices_button);
        ConstraintLayout aboutLanmeVexButton = findViewById(R.id.info_screen_about_melson_tech_button);

        programVersion.setText(BuildConfig.VERSION_NAME);

        // Each button opens the same dialog with a different AppInfoType. The type's name doubles
        // as the fragment tag.
        servicePolicyButton.setOnClickListener(v -> new AppInfoDialog()
                .setAppInfoType(AppInfoType.SERVICE_POLICY)
                .show(getSupportFragmentManager(), AppInfoType.SERVICE_POLICY.name()));

        copyRightNoticeButton.setOnClickListener(v -> new AppInfoDialog()
                .setAppInfoType(AppInfoType.COPYRIGHT_NOTICES)
                .show(getSupportFragmentManager(), AppInfoType.COPYRIGHT_NOTICES.name()));

        aboutLanmeVexButton.setOnClickListener(v -> new AppInfoDialog()
                .setAppInfoType(AppInfoType.ABOUT_MELSON_TECH)
                .show(getSupportFragmentManager(), AppInfoType.ABOUT_MELSON_TECH.name()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            // Up returns to whichever screen opened this one (the list or the details screen).
            onBackPressed();
            return true;

        } else {

            return super.onOptionsItemSelected(item);
        }
    }
}
