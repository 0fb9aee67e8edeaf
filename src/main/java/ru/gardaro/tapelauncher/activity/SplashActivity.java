/*
 * Startup screen that fills ConfigLauncher's static fields from the server in two steps, then
 * hands over to MainActivity. The config request runs first and copies its seven URLs. Only when
 * that succeeds is the server list fetched and split into three arrays, one per column.
 * MainActivity starts only when both responses have a body. A failure or empty body at either step
 * shows the error toast and leaves the splash open, and nothing retries.
 */
package ru.gardaro.tapelauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.filedownloader.FileDownloader;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.network.NetworkApiClient;
import ru.gardaro.tapelauncher.network.models.ConfigModel;
import ru.gardaro.tapelauncher.network.models.OnlineModel;

/**
 * Loads the server's config and server list into ConfigLauncher, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * url_server is set and FileDownloader is initialised before the network client is built, so
     * all later code sees both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigLauncher.url_server = getString(R.string.server_url);
        FileDownloader.setup(this);
        NetworkApiClient client = NetworkApiClient.getInstance(this);
        // enqueue returns at once, and Retrofit on Android delivers the callback on the main
        // thread, so the UI calls in it need no thread switch.
        client.getConfigApiService().getConfig().enqueue(new Callback<ConfigModel>() {
            @Override
            public void onResponse(Call<ConfigModel> call, Response<ConfigModel> response) {
                // Retrofit gives a null body for a non-2xx reply, such as a 404, so a bad status
                // is treated like no connection.
                ConfigModel config = response.body();
                if (config == null) {
                    ShowError();
                    return;
                }
                ConfigLauncher.url_apk = config.getUrlApk();
                ConfigLauncher.url_launcher = config.getUrlLauncher();
                ConfigLauncher.url_full = config.getUrlFull();
                ConfigLauncher.url_lite = config.getUrlLite();
                ConfigLauncher.url_data = config.getUrlData();
                ConfigLauncher.url_monitoring = config.getUrlMonitoring();
                ConfigLauncher.url_modpack = config.getUrlModPack();
                // The server list is requested only from here, so it is never fetched when the
                // config failed.
                LoadOnline(client);
            }

            @Override
            public void onFailure(Call<ConfigModel> call, Throwable t) {
                // Transport errors, such as an unreachable host, end here; finish is not called,
                // so the user stays on the splash.
                ShowError();
            }
        });
    }

    /**
     * Second step of the chain, run only after the config is stored.
     */
    private void LoadOnline(NetworkApiClient client) {
        client.getOnlineApiService().getOnline().enqueue(new Callback<List<OnlineModel>>() {
            @Override
            public void onResponse(Call<List<OnlineModel>> call, Response<List<OnlineModel>> response) {
                List<OnlineModel> servers = response.body();
                if (servers == null) {
                    ShowError();
                    return;
                }
                // The arrays are rebuilt, not appended, and share one index per server: for two
                // entries they could be online {120, 48}, ping {35, 52}, names {"Crime RP #1",
                // "Crime RP #2"}. An empty list gives zero-length arrays and still opens
                // MainActivity.
                ConfigLauncher.onlineServer_config = new Integer[servers.size()];
                ConfigLauncher.pingServer_config = new Integer[servers.size()];
                ConfigLauncher.textServer_config = new String[servers.size()];
                for (int i = 0; i < servers.size(); i++) {
                    // Values are stored as boxed Integers, so a missing JSON key stays null in the
                    // array.
                    ConfigLauncher.onlineServer_config[i] = servers.get(i).getOnline();
                    ConfigLauncher.pingServer_config[i] = servers.get(i).getPing();
                    ConfigLauncher.textServer_config[i] = servers.get(i).getName();
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return to it.
                finish();
            }

            @Override
            public void onFailure(Call<List<OnlineModel>> call, Throwable t) {
                ShowError();
            }
        });
    }

    /**
     * The only error path, shared by both requests and both kinds of failure.
     */
    private void ShowError() {
        Toasty.error(this, "Сервер недоступен, проверьте подключение", Toast.LENGTH_LONG).show();
    }
}
