package com.lanmevex.melstickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;
import com.lanmevex.melstickers.manager.ProductManager;
import com.lanmevex.melstickers.manager.StickerPackTagManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import stubs.StubCloud;
import stubs.whatsapp.WhatsAppWhitelistProvider;

/**
 * What the tests share: the phone's part (network, WhatsApp), the stand-in cloud, and the main looper
 * run until the app gets somewhere. Static state lives on from test to test in one sandbox, so
 * resetStaticState runs after each test and the next app start fetches the default cloud afresh.
 */
public final class TestSupport {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP = new TypeToken<Map<String, Object>>() {
    }.getType();

    public static final File DOCUMENT = new File("firestore/melstickers/k6ZRszA8tWivfoPTq9uU.json");

    private static ActivityController<EntryActivity> launched;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A copy of stubs/cloud that a test may change.
     */
    public static File copyCloud(File folder) throws IOException {
        Path source = new File("stubs/cloud").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = folder.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return folder;
    }

    /**
     * A copy of stubs/cloud in the folder, with its settings document changed by the test (null
     * removes it), made the stand-ins' cloud.
     */
    public static void useCloud(File folder, UnaryOperator<Map<String, Object>> document) throws Exception {
        copyCloud(folder);
        Path documentPath = new File(folder, DOCUMENT.getPath()).toPath();
        Map<String, Object> changed = document.apply(GSON.fromJson(Files.readString(documentPath), MAP));
        if (changed == null) {
            Files.delete(documentPath);
        } else {
            Files.writeString(documentPath, GSON.toJson(changed));
        }
        useCloud(folder);
    }

    /**
     * Changes the packs of the document's content_json.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> packs(Map<String, Object> document, Consumer<List<Map<String, Object>>> change) {
        Map<String, Object> content = GSON.fromJson((String) document.get("content_json"), MAP);
        change.accept((List<Map<String, Object>>) content.get("sticker_packs"));
        document.put("content_json", GSON.toJson(content));
        return document;
    }

    /**
     * Points the stand-ins at the cloud folder and fetches the settings again, as a new process would.
     */
    public static void useCloud(File cloudFolder) throws Exception {
        runUntil(MelFirestoreHelper::isRenewComplete);
        System.setProperty(StubCloud.FOLDER_PROPERTY, cloudFolder.getPath());
        setStatic(MelFirestoreHelper.class, "firestoreDataMap", null);
        setStatic(MelFirestoreHelper.class, "renewComplete", false);
        setStatic(EntryActivity.class, "stickerContentProvider", null);
        MelFirestoreHelper.renewFirestoreData();
        runUntil(MelFirestoreHelper::isRenewComplete);
    }

    public static void network(int type) {
        ConnectivityManager connectivityManager = context().getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Installs a WhatsApp app with the whitelist provider stand-in.
     */
    public static WhatsAppWhitelistProvider installWhatsApp(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = packageName + ".provider.sticker_whitelist_check";
        return Robolectric.buildContentProvider(WhatsAppWhitelistProvider.class).create(providerInfo).get();
    }

    /**
     * What Android does as the app's process starts: creates the providers its manifest declares.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        PackageInfo packageInfo = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo providerInfo : packageInfo.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(providerInfo.name)).create(providerInfo);
        }
    }

    /**
     * Starts the app's providers, launches the entry screen and runs the main looper until the
     * condition holds.
     */
    public static EntryActivity launch(Predicate<EntryActivity> until) throws Exception {
        startProviders();
        launched = Robolectric.buildActivity(EntryActivity.class).setup();
        EntryActivity entryActivity = launched.get();
        runUntil(() -> until.test(entryActivity));
        return entryActivity;
    }

    /**
     * Turns the phone while the launched entry screen is up: Android saves it, destroys it and makes
     * it again from what it saved.
     */
    public static EntryActivity rotate() {
        launched.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return launched.get();
    }

    /**
     * Launches the app and returns the intent of the screen the launch hands off to.
     */
    public static Intent launchUntilHandOff() throws Exception {
        Intent[] handOff = new Intent[1];
        EntryActivity entryActivity = launch(activity -> (handOff[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        while (shadowOf(entryActivity).getNextStartedActivityForResult() != null) {
            // the hand-off is recorded here too; what a screen starts next is what a test looks at
        }
        return handOff[0];
    }

    /**
     * Launches the app and opens the screen the launch hands off to, as Android would.
     */
    public static Activity launchToScreen() throws Exception {
        return open(launchUntilHandOff());
    }

    public static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The dialog a screen shows under the tag, once it is up.
     */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialogFragment == null ? null : dialogFragment.getDialog();
    }

    /**
     * Runs the main looper, letting the stand-ins' worker threads go on, until the condition holds
     * (or fails after 20 seconds).
     */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void resetStaticState() throws Exception {
        runUntil(MelFirestoreHelper::isRenewComplete);
        System.clearProperty(StubCloud.FOLDER_PROPERTY);
        setStatic(MelFirestoreHelper.class, "firestoreDataMap", null);
        setStatic(MelFirestoreHelper.class, "renewComplete", false);
        setStatic(EntryActivity.class, "stickerContentProvider", null);
        setStatic(StickerPackTagManager.class, "stickerPackTagList", null);
        setStatic(StickerPackTagManager.class, "TAG_NEW", null);
        ProductManager.stickerPackMap.clear();
        ProductManager.purchaseMap.clear();
        ProductManager.skuDetailsMap.clear();
        BillingClient.launchedBillingFlows.clear();
        BillingClient.acknowledgedPurchaseTokens.clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
