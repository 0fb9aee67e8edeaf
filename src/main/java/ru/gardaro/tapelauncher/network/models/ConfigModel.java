/*
 * Gson fills this object from the server's info_config.json. Each field takes the JSON key named
 * in its SerializedName, and a key missing from the response leaves its field null. The object
 * only carries URLs, which are read through getters and can be replaced through setters.
 */
package ru.gardaro.tapelauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    /**
     * The Java names differ from the snake_case keys, so renaming a Java field keeps the mapping,
     * while changing a SerializedName value breaks it. Expose only has an effect on a Gson built
     * with excludeFieldsWithoutExposeAnnotation.
     */
    @SerializedName("url_apk")
    @Expose
    private String urlApk;
    @SerializedName("url_launcher")
    @Expose
    private String urlLauncher;
    @SerializedName("url_full")
    @Expose
    private String urlFull;
    @SerializedName("url_lite")
    @Expose
    private String urlLite;
    @SerializedName("url_data")
    @Expose
    private String urlData;
    @SerializedName("url_monitoring")
    @Expose
    private String urlMonitoring;
    @SerializedName("url_modpack")
    @Expose
    private String urlModPack;

    public String getUrlApk() {
        return urlApk;
    }

    public void setUrlApk(String urlApk) {
        this.urlApk = urlApk;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public void setUrlLauncher(String urlLauncher) {
        this.urlLauncher = urlLauncher;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public void setUrlFull(String urlFull) {
        this.urlFull = urlFull;
    }


    public String getUrlLite() { return urlLite; }

    public void setUrlLite(String urlLite) {
        this.urlLite = urlLite;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

    public String getUrlMonitoring() {
        return urlMonitoring;
    }

    public void setUrlMonitoring(String urlMonitoring) {
        this.urlMonitoring = urlMonitoring;
    }

    public String getUrlModPack() {
        return urlModPack;
    }

    public void setUrlModPack(String urlModPack) {
        this.urlModPack = urlModPack;
    }
}
