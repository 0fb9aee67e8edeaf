/*
 * Retrofit call fetching info_config.json from the server root as a ConfigModel.
 */
package ru.gardaro.tapelauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.tapelauncher.network.models.ConfigModel;

public interface ConfigApiService {
    @GET("/info_config.json")
    Call<ConfigModel> getConfig();
}
