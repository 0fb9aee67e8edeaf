package ru.gardaro.tapelauncher.config;

/**
 * Static fields shared by the fragments and the worker for the life of the process.
 */
public class ConfigLauncher {
    public static String client_name = "com.rockstargames.gtacrime";

    public static String url_monitoring;
    public static String url_launcher;
    public static String url_apk;
    public static String url_full;
    public static String url_lite;
    public static String url_data;
    public static String url_modpack;
    public static String url_server;
    public static volatile boolean EndWork = false;

    public static boolean IsWorker = false;
    public static boolean IsGame = false;
    public static boolean IsStorage = false;

    /**
     * ServersFragment reads these three arrays in parallel, indexed up to onlineServer_config's
     * length.
     */
    public static Integer[] onlineServer_config;
    public static Integer[] pingServer_config;
    public static String[] textServer_config;

    /**
     * Stays 0 until a screen sets it: SelectFragment to 2 (full) or 1 (lite), SettingsFragment to
     * 3 (launcher), 4 (client) or 5 (mod-pack). LoadWork picks its download chain by it.
     */
    public static int type_cache = 0;
}
