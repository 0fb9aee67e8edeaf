/*
 * Checks external storage for installed game data. One method looks for the unpacked folders under
 * CrimeRp, the other for the client's OBB files. Both only test that the paths exist, not what
 * they contain.
 */
package ru.gardaro.tapelauncher.other;

import android.os.Environment;

import java.io.File;

import ru.gardaro.tapelauncher.config.ConfigLauncher;

public class CheckCache {

    public boolean IsLiteCacheExists(){

        // Appending an empty string turns the File into its path text.
        String external = Environment.getExternalStorageDirectory() + "";

        File anim = new File(external + "/CrimeRp/anim/");
        File audio = new File(external + "/CrimeRp/audio/");
        File data = new File(external + "/CrimeRp/data/");
        File models = new File(external + "/CrimeRp/models/");
        File texdb = new File(external + "/CrimeRp/texdb/");

        // All five folders must exist; if any one is missing, the result is false.
        if (anim.exists()
                && audio.exists()
                && data.exists()
                && models.exists()
                && texdb.exists()) return true;
        else return false;
    }

    public boolean IsFullCacheExists(){
        String external = Environment.getExternalStorageDirectory() + "";

        File main = new File(external + "/Android/obb/"+ ConfigLauncher.client_name+"/main.8.com.rockstargames.gtasa.obb");
        File patch = new File(external + "/Android/obb/"+ ConfigLauncher.client_name+"/patch.8.com.rockstargames.gtasa.obb");
        // Either OBB file is enough for the result to be true.
        if (main.exists() || patch.exists()) return true;
        else return false;
    }
}
