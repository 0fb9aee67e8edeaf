package ru.gardaro.tapelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.activity.SplashActivity;
import ru.gardaro.tapelauncher.command.Command;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.network.NetworkApiClient;

/**
 * The host's part that Robolectric leaves undone: the stand-in server, the manifest's providers,
 * the download service and a clock for the main looper. Also resets the process-wide singletons
 * between tests, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static HttpServer server;
    static IBinder downloads;
    protected Application app;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's VM: Retrofit then calls back on the main looper, as on Android
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) serve();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Robolectric.setupContentProvider(ChuckContentProvider.class, app.getPackageName() + ".chuck.provider");
        // one download service for the process, as on a device: its messages reach FileDownloader's global flow
        if (downloads == null) downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads);
        // LoadFragment's indeterminate bar animates forever: frames run only as the clock advances
        ShadowChoreographer.setPaused(true);
    }

    /** Serves stubs/server at the address that the app's setting names. */
    static void serve() throws Exception {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Advances the main looper's clock until the condition holds, at most the given seconds. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Runs the app from SplashActivity and returns the MainActivity that it opens, or null. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing() || ShadowToast.shownToastCount() > 0, 20);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) return null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** The device has the game's client installed, with its launcher activity. */
    protected void installClient() {
        PackageInfo client = new PackageInfo();
        client.packageName = ConfigLauncher.client_name;
        shadowOf(app.getPackageManager()).installPackage(client);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = client.packageName;
        launcher.activityInfo.name = client.packageName + ".GTASA";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(client.packageName), launcher);
    }

    /** Unpacks one of the stand-in server's archives into external storage, as a chain would. */
    protected static void unpack(String archive) {
        P7ZipApi.executeCommand(Command.getExtractCmd("stubs/server/files/" + archive, Environment.getExternalStorageDirectory() + "/"));
    }

    /** Starts on a device with the client, its lite cache and these archives, and opens the settings. */
    protected MainActivity openSettings(String... archives) {
        installClient();
        unpack("samp-cache-lite.7z");
        for (String archive : archives) unpack(archive);
        MainActivity main = start();
        click(main, R.id.nav_settings);
        return main;
    }

    /** Clicks a view of the activity and runs what the click posts. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Ends the test's chain and drops the process-wide singletons, as a new process would. */
    @After
    public void reset() {
        ConfigLauncher.EndWork = true;
        // the worker sees the end before the next test's chain clears it again
        WorkManagerImpl work = WorkManagerImpl.getInstance();
        if (work != null) waitFor(() -> !work.getProcessor().hasWork(), 10);
        ReflectionHelpers.setStaticField(NetworkApiClient.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(NetworkApiClient.class, "CONFIG_INSTANCE", null);
        ReflectionHelpers.setStaticField(NetworkApiClient.class, "ONLINE_INSTANCE", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
