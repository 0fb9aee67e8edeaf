package ru.gardaro.tapelauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.fragment.LoadFragment;
import ru.gardaro.tapelauncher.fragment.SelectFragment;
import ru.gardaro.tapelauncher.fragment.ServersFragment;
import ru.gardaro.tapelauncher.fragment.SettingsFragment;
import ru.gardaro.tapelauncher.other.CheckCache;

/**
 * Hosts the fragments in fragment_place: the server list when the client and its files are
 * there, else the cache choice. The nav bar switches between the servers and the settings.
 */
public class MainActivity extends AppCompatActivity {
    private View nav_bar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nav_bar = findViewById(R.id.nav_bar);
        CheckCache cache = new CheckCache();
        ConfigLauncher.IsGame = LoadFragment.isAppInstalled(this, ConfigLauncher.client_name)
                && (cache.IsLiteCacheExists() || cache.IsFullCacheExists());
        findViewById(R.id.nav_servers).setOnClickListener(v -> ShowFragment(new ServersFragment()));
        findViewById(R.id.nav_settings).setOnClickListener(v -> ShowFragment(new SettingsFragment()));
        if (savedInstanceState == null) {
            ShowFragment(ConfigLauncher.IsGame ? new ServersFragment() : new SelectFragment());
        }
    }

    public void NavBarShow(boolean show) {
        nav_bar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the installed client, or offers the download when it is not there.
     */
    public void StartCallBackGame() {
        if (ConfigLauncher.IsGame) {
            startActivity(getPackageManager().getLaunchIntentForPackage(ConfigLauncher.client_name));
        } else {
            ShowFragment(new SelectFragment());
        }
    }

    public void InstallPackageAPK() {
        InstallPackage("client.apk");
    }

    public void InstallPackageAPKLauncher() {
        InstallPackage("launcher.apk");
    }

    /**
     * Asks the system installer to install the APK that LoadWork put in the Downloads folder.
     */
    private void InstallPackage(String name) {
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void ShowFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_place, fragment)
                .commit();
    }
}
