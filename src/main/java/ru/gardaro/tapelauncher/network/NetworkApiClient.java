/*
 * Keeps one Retrofit setup for the launcher's server for the whole process and hands out the two
 * API services built from it. getInstance creates the client on the first call and returns the
 * same object afterwards. The service getters create each interface proxy once and keep it in a
 * static field. Callers go through getInstance, then getConfigApiService or getOnlineApiService,
 * then run the returned Call.
 */
package ru.gardaro.tapelauncher.network;

import android.content.Context;

import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.network.api.ConfigApiService;
import ru.gardaro.tapelauncher.network.api.OnlineApiService;

public class NetworkApiClient {

    private  Retrofit retrofit;
    private volatile static NetworkApiClient INSTANCE;
    private volatile static ConfigApiService CONFIG_INSTANCE;
    private volatile static OnlineApiService ONLINE_INSTANCE;

    /**
     * Adds a ChuckInterceptor, which records each request and response for viewing in the app.
     * Sets a 10-second limit on each whole call and on each read and write. Follows redirects,
     * including those between HTTP and HTTPS.
     */
    private OkHttpClient provideNetworkClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ChuckInterceptor(context))
                .callTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    private  NetworkApiClient(Context context) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(7000, TimeUnit.SECONDS)
                .readTimeout(7000, TimeUnit.SECONDS)
                .build();

        // The base URL comes from ConfigLauncher.url_server. The service paths start with "/",
        // so they resolve from the host root, and any path in the base URL is dropped.
        retrofit = new Retrofit
                .Builder()
                .baseUrl(ConfigLauncher.url_server)
                .client(okHttpClient)
                .client(provideNetworkClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Built from this instance's retrofit on first use; after that, the static field serves every
     * later call.
     */
    public synchronized ConfigApiService getConfigApiService() {
        if (CONFIG_INSTANCE == null) {
            synchronized (ConfigApiService.class){
                CONFIG_INSTANCE = retrofit.create(ConfigApiService.class);
            }
        }
        return CONFIG_INSTANCE;
    }

    public synchronized OnlineApiService getOnlineApiService() {
        if (ONLINE_INSTANCE == null) {
            synchronized (OnlineApiService.class){
                ONLINE_INSTANCE = retrofit.create(OnlineApiService.class);
            }
        }
        return ONLINE_INSTANCE;
    }

    /**
     * The context and ConfigLauncher.url_server are used only when the instance is first built.
     * Later calls return that instance and ignore their context, so a later change to url_server
     * does not reach the requests.
     */
    public static NetworkApiClient getInstance(Context context) {
        synchronized (NetworkApiClient.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            }

            synchronized (NetworkApiClient.class) {
                INSTANCE = new NetworkApiClient(context);
                return INSTANCE;
            }
        }
    }
}
