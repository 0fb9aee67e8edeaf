/*
 * Retrofit call fetching monitoring/online.json from the server root as a list of OnlineModel.
 */
package ru.gardaro.tapelauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.tapelauncher.network.models.OnlineModel;

public interface OnlineApiService {
    @GET("/monitoring/online.json")
    Call<List<OnlineModel>> getOnline();
}
