/*
 * On each broadcast it receives, deletes the client APK and the 7z cache archives, with their
 * .temp partial files, from the app's external Downloads folder. It then cancels the app's
 * notifications and reopens SplashActivity. Which broadcasts reach it is set wherever the receiver
 * is registered.
 */
package ru.gardaro.tapelauncher.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import ru.gardaro.tapelauncher.activity.SplashActivity;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("redcat", "Хуле");
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/new-extras.7z"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/samp-cache-lite.7z.temp"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/samp-cache-full.7z.temp"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/samp-extras.7z.temp"));
        delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/new-extras.7z.temp"));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification from this app, not only the ones tied to these
        // downloads.
        notificationManager.cancelAll();
        Intent splashIntent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP finishes any activities above an existing SplashActivity in the task. NEW_TASK
        // is needed because a receiver's context is not an activity.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }

    /**
     * Works the same way as the delete in SettingsFragment: children go first, missing paths are
     * skipped and results are ignored.
     */
    public void delete(File file){
        if (!file.exists()) return;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read
            if(files != null)
                for (File f : files)
                    delete(f);

            file.delete();
        }
        else{
            file.delete();
        }
    }
}
