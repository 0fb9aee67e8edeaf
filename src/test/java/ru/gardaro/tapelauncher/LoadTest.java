/*
 * Each test starts the app from the splash and opens LoadFragment through one of five buttons. It
 * waits for the chain's install dialog, then checks the unpacked files, type_cache and the APK
 * name handed to the system installer. Shared helpers click a button and wait up to 60 seconds for
 * the dialog. They then press its install button and read the installer intent. The last tests
 * cover cleanup after ACTION_PACKAGE_ADDED and a download that keeps failing.
 */
package ru.gardaro.tapelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.activity.SplashActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.other.CheckCache;
import ru.gardaro.tapelauncher.receiver.InstallReceiver;
import ru.gardaro.tapelauncher.work.LoadWork;

/** The five LoadWork chains, their install dialogs and InstallReceiver (jobs 5-7). */
public class LoadTest extends AppTest {
    /**
     * Archives are unpacked into this root, so the file checks below are relative to it.
     */
    private final File external = Environment.getExternalStorageDirectory();

    /** Clicks the button that opens LoadFragment and waits for the chain's install dialog. */
    private AlertDialog runChain(MainActivity main, int button) {
        click(main, button);
        // Fails the test if no dialog shows within 60 seconds of real time.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's install button and returns the file that the system installer gets. */
    private String install(MainActivity main, AlertDialog dialog) {
        // The idle runs the work the click posts; without it the installer intent may not be
        // recorded yet.
        dialog.findViewById(R.id.button5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        // The FileProvider URI ends with the file name, for example "client.apk" or
        // "launcher.apk".
        return intent.getData().getLastPathSegment();
    }

    @Test
    public void fullChainUnpacksCacheAndExtrasThenInstallsTheClient() {
        MainActivity main = start();
        AlertDialog dialog = runChain(main, R.id.button2);
        // A fresh device shows the cache choice, and button2 starts with full cache, type_cache 2,
        // as the default.
        assertEquals(2, ConfigLauncher.type_cache);
        assertTrue(new CheckCache().IsFullCacheExists());
        assertTrue(new File(external, "CrimeRp/SAMP/settings.ini").exists());
        assertEquals("client.apk", install(main, dialog));
        // the downloads ran in the foreground
        boolean foreground = false;
        // Drains every started service and passes if any one asked to run in the foreground.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            foreground |= "ACTION_START_FOREGROUND".equals(service.getAction());
        assertTrue(foreground);
        // the chain has ended, so the worker returns
        assertTrue(waitFor(() -> {
            try {
                // get(0) takes the first job with LoadWork's tag. Any exception becomes an
                // AssertionError, which ends waitFor at once rather than polling on.
                return WorkManager.getInstance(app).getWorkInfosByTag(LoadWork.class.getName()).get().get(0).getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));
        // the second dialog's done button deletes the download and restarts at the splash
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button5).performClick();
        // The done button deletes client.apk from Downloads, as checked here, then starts the
        // splash again.
        assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "client.apk").exists());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liteChainUnpacksTheLiteCache() {
        MainActivity main = start();
        click(main, R.id.imageButton4);
        // After two clicks type_cache reads 2 again, so the third click's choice is the one the
        // chain runs with, checked as 1 afterwards.
        click(main, R.id.imageButton4);
        assertEquals(2, ConfigLauncher.type_cache);
        click(main, R.id.imageButton4);
        assertEquals("client.apk", install(main, runChain(main, R.id.button2)));
        assertEquals(1, ConfigLauncher.type_cache);
        assertTrue(new CheckCache().IsLiteCacheExists());
        assertFalse(new CheckCache().IsFullCacheExists());
    }

    @Test
    public void liteChainWithTheClientInstalledOffersToUninstallItFirst() {
        installClient();
        MainActivity main = start();
        // Gives the client a data folder so the uninstall step has something to delete.
        new File(external, "Android/data/" + ConfigLauncher.client_name + "/files").mkdirs();
        click(main, R.id.imageButton4);
        click(main, R.id.button2);
        MaterialDialog uninstall = (MaterialDialog) ShadowDialog.getLatestDialog();
        uninstall.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(external, "Android/data/" + ConfigLauncher.client_name).exists());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
        assertEquals("package:" + ConfigLauncher.client_name, intent.getDataString());
        // After the uninstall request the chain still runs on to its install dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60));
    }

    @Test
    public void launcherChainInstallsTheLauncher() {
        // openSettings installs the client and its lite cache, so the nav bar and settings are
        // reachable.
        MainActivity main = openSettings();
        assertEquals("launcher.apk", install(main, runChain(main, R.id.button)));
    }

    @Test
    public void clientUpdateChainUnpacksTheExtras() {
        MainActivity main = openSettings();
        assertEquals("client.apk", install(main, runChain(main, R.id.button6)));
        assertTrue(new File(external, "CrimeRp/SAMP/settings.ini").exists());
    }

    @Test
    public void modPackChainUnpacksTheModPack() {
        MainActivity main = openSettings();
        assertEquals("client.apk", install(main, runChain(main, R.id.button5)));
        assertTrue(new File(external, "CrimeRp/models/modpack.txd").exists());
    }

    @Test
    public void packageAddedCleansUpAndRestarts() {
        start();
        // A second MainActivity built without the splash's intent; start() above has already
        // filled ConfigLauncher.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        runChain(main, R.id.button2);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ConfigLauncher.client_name)));
        // A condition that is never true makes waitFor a one-second advance of the looper for the
        // broadcast's work.
        waitFor(() -> false, 1);
        assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "client.apk").exists());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the load screen's receiver goes with the screen
        controller.pause().stop().destroy();
        // Destroying the screen must unregister its InstallReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof InstallReceiver));
    }

    @Test
    public void aDownloadThatKeepsFailingEndsTheWork() {
        MainActivity main = openSettings();
        // Points the extras download at an archive the server lacks, so every attempt gets a 404.
        ConfigLauncher.url_data = ConfigLauncher.url_data.replace("samp-extras", "missing");
        click(main, R.id.button6);
        assertTrue(waitFor(() -> "Ошибка загрузки, проверьте подключение".equals(ShadowToast.getTextOfLatestToast()), 20));
        // After the failure the nav bar is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_bar).getVisibility());
    }
}
