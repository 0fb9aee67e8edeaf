/*
 * Gson model for one entry of the online list. Each field takes the JSON key of the same name, and
 * a missing key leaves its boxed value null.
 */
package ru.gardaro.tapelauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineModel {
    @SerializedName("online")
    @Expose
    private Integer online;
    @SerializedName("ping")
    @Expose
    private Integer ping;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getOnline() {
        return online;
    }

    public Integer getPing() {
        return ping;
    }

    public String getName() {
        return name;
    }
}
