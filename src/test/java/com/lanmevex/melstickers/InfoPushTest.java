/*
 * Drives the info screen and the push message service under Robolectric. The first test reaches
 * the info screen from the pack list's menu. It then opens each info dialog by its button and
 * checks the dialog's title and the HTML its WebView loads against the Firestore data for that
 * info type. The second test checks the up button, and the third feeds a message and a token
 * straight to the messaging service and reads its log.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmevex.melstickers.activity.implement.StickerAppInfoActivity;
import com.lanmevex.melstickers.activity.implement.StickerPackListActivity;
import com.lanmevex.melstickers.constants.AppInfoType;
import com.lanmevex.melstickers.firebase.MelFirebaseMessagingService;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The app info screen with its dialogs, and the push message service.
 */
public class InfoPushTest extends AppTest {

    @Test
    public void theListMenuOpensTheInfoScreenAndItsPages() throws Exception {
        // Wi-Fi is the network on which the launch goes straight through to the list, without the
        // download prompt that a mobile network brings in MaintenanceTest.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        StickerPackListActivity list = (StickerPackListActivity) TestSupport.launchToScreen();
        shadowOf(list).clickMenuItem(R.id.action_info);
        // The menu tap only records the started intent; open turns that intent into the running
        // info screen.
        StickerAppInfoActivity info = (StickerAppInfoActivity) TestSupport.open(shadowOf(list).getNextStartedActivity());

        assertEquals("1.10.2", ListTest.text(info.getWindow().getDecorView(), R.id.program_version));
        // buttons, titles and AppInfoType.values() are paired by index, so reordering the enum
        // constants or either array breaks the pairing.
        int[] buttons = {R.id.info_screen_service_policy_button, R.id.info_screen_copyright_notices_button, R.id.info_screen_about_melson_tech_button};
        String[] titles = {"Terms and conditions", "Privacy policy", "About Melson Tech"};
        for (int i = 0; i < 3; i++) {
            AppInfoType appInfoType = AppInfoType.values()[i];
            info.findViewById(buttons[i]).performClick();
            // The dialog is found by the enum constant's name as its tag and may not exist
            // straight after the click, so the test polls until it does.
            TestSupport.runUntil(() -> TestSupport.dialog(info, appInfoType.name()) != null);
            Dialog dialog = TestSupport.dialog(info, appInfoType.name());
            assertEquals(titles[i], ListTest.text(dialog.getWindow().getDecorView(), R.id.appInfoDialogTitle));
            WebView content = dialog.findViewById(R.id.appInfoDialogContent);
            // The WebView must have been given exactly the Firestore text stored under the type's
            // content id, loaded with a base URL.
            assertEquals(MelFirestoreHelper.getFirestoreData(appInfoType.getInfoContentId()),
                    shadowOf(content).getLastLoadDataWithBaseURL().data);
            dialog.findViewById(R.id.appInfoDialogOk).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void upLeavesTheInfoScreenForTheOneThatOpenedIt() {
        // Built on its own, with no list screen behind it; the home item still finishes it.
        StickerAppInfoActivity info = Robolectric.buildActivity(StickerAppInfoActivity.class).setup().get();
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void thePushServiceTakesAMessageAndANewToken() throws Exception {
        TestSupport.startProviders();
        MelFirebaseMessagingService service = Robolectric.buildService(MelFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        // Only the pack entry ends up in the data payload, as the first log check shows. The from
        // and gcm. keys are kept out of it, and gcm.n.e with gcm.n.body make up the notification
        // whose body is logged.
        message.putString("from", "/topics/all");
        message.putString("pack", "cute_cats");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "New stickers are in");
        service.onMessageReceived(new RemoteMessage(message));
        // The new token has no assertion; the call only has to return without an exception.
        service.onNewToken("token-1");

        assertTrue(ShadowLog.getLogsForTag("MelFirebaseMsgService").stream().anyMatch(log -> log.msg.equals("Message data payload: {pack=cute_cats}")));
        assertTrue(ShadowLog.getLogsForTag("MelFirebaseMsgService").stream().anyMatch(log -> log.msg.equals("Message Notification Body: New stickers are in")));
    }
}
