/*
 * Runs one of five step sequences, picked by ConfigLauncher.type_cache, as a WorkManager worker:
 * it downloads files into the app's external Downloads folder, extracts 7z archives to the root of
 * external storage, and finally posts a progress flag asking for an APK install. Each install*
 * method performs the step at the index it is given and returns. The download listener's completed
 * callback or the extraction thread then calls the same method with files_point + 1, so the chain
 * moves forward on callback threads. Meanwhile doWork waits until ConfigLauncher.EndWork becomes
 * true. Progress goes both to a notification with id 1002 and to WorkManager progress Data.
 */
package ru.gardaro.tapelauncher.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.text.DecimalFormat;

import ru.gardaro.tapelauncher.command.Command;
import ru.gardaro.tapelauncher.config.ConfigLauncher;

/**
 * State lives in instance fields shared by the worker thread, the download callbacks and
 * extraction threads; files_point is the only record of which step the active sequence has
 * reached.
 */
public class LoadWork extends Worker {

    /**
     * Binary unit sizes used as dividers by bytesIntoHumanReadable, largest first; for example G
     * is 1,073,741,824 bytes.
     */
    private static final long T = 1024L * 1024L * 1024L * 1024L; // It's terabyte!
    private static final long G = 1024L * 1024L * 1024L; // It's gigabyte!
    private static final long M = 1024L * 1024L; // It's Megabyte!
    private static final long K = 1024L; // It's kilobyte!
    /**
     * Fetched lazily by createNotification. createForegroundInfo uses both this and builder, so
     * createNotification must run before any progress update; downloadURL guarantees that by
     * calling it first.
     */
    private NotificationManager notifManager = null;
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;
    /**
     * Index of the step currently running in the selected sequence. Each install method stores its
     * argument here so completion callbacks can start step files_point + 1.
     */
    private int files_point = 0;
    /**
     * Id returned by the latest started download task; onStopped pauses it by this id.
     */
    private int downloadId = 0;
    /**
     * Counts download restarts for the whole run; doWork does not reset it, unlike files_point and
     * downloadId.
     */
    private int retries = 0;
    /**
     * Set by the final download error or by a non-zero extraction exit code; doWork reads it to
     * choose failure over success.
     */
    private boolean failed = false;
    /**
     * Kept for building file paths, reaching system services and creating notifications from
     * callback threads.
     */
    Context contextWork;

    public LoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        contextWork = context;
    }

    /**
     * Starts step 0 of the sequence and then holds the worker thread until EndWork is set,
     * returning failure only if failed was set along the way.
     */
    @NonNull
    @Override
    public Result doWork() {
        Log.i("redcat","Начинаю чекать воркер");
        // If IsWorker is false, the worker returns success at once without starting any step or
        // touching the counters.
        if (!ConfigLauncher.IsWorker) {
            Log.i("redcat","Воркер пытался запустится при старте, обломал пидора!!!!");
            return Result.success();
        } else {
            Log.i("redcat","Успешно продолжаю работу воркера");
        }
        // Resets the step index and download id so a new run starts from step 0; retries and
        // failed are left as they are.
        files_point = 0;
        downloadId = 0;

        // start the install chain for the selected cache type
        if (ConfigLauncher.type_cache == 1) {
            // Each install call only launches step 0 and returns; later steps run from callbacks.
            // A type_cache outside 1 to 5 starts nothing, leaving the loop below to wait for
            // EndWork.
            if (!isStopped()) {
                installProcessCustomLite(files_point);
            }
            Log.i("redcat", "Start Service Load Method");
        } else if (ConfigLauncher.type_cache == 2) {
            if (!isStopped()) {
                installProcessCustomFull(files_point);
            }
            Log.i("redcat", "Start Service Load Method");
        } else if (ConfigLauncher.type_cache == 3) {
            if (!isStopped()) {
                installUpdateLauncher(files_point);
            }
            Log.i("redcat", "Start Service Load Method");
        } else if (ConfigLauncher.type_cache == 4) {
            if (!isStopped()) {
                installUpdateClient(files_point);
            }
            Log.i("redcat", "Start Service Load Method");
        } else if (ConfigLauncher.type_cache == 5) {
            if (!isStopped()) {
                installModPack(files_point);
            }
            Log.i("redcat", "Start Service Load Method");
        }

        // Spins on the static flag; the loop ends only after an error path or onStopped sets
        // ConfigLauncher.EndWork to true.
        while (!ConfigLauncher.EndWork) {
        }

        Log.i("redcat", "END SERVICE WORK");

        return failed ? Result.failure() : Result.success();
    }

    // update the progress bar of the notification
    private ForegroundInfo createForegroundInfo(final int progressLoad) {
        // The notification bar has a fixed maximum of 100, matching the percentage computed in the
        // progress callback.
        builder.setProgress(100, progressLoad, false);
        Notification notification = builder.build();
        // Reposting under id 1002 replaces the current notification. ForegroundInfo uses the same
        // id, so the foreground notification and the progress notification are the same one.
        notifManager.notify(1002, notification);
        return new ForegroundInfo(1002, notification);
    }

    // download file url
    public void downloadURL(final String url_arg, final String path_arg, final String message_arg) {
        // A fresh builder is created with this step's message before the task starts, so the first
        // progress update already shows the right text.
        createNotification(message_arg);
        if (!isStopped()) {
            // start() returns the task id, which is kept so onStopped can pause this download.
            downloadId = createDownloadTask(url_arg, path_arg, message_arg).start();
        }
    }

    /**
     * setPath with false treats the path as a full file name rather than a directory. Progress
     * callbacks are capped at 300 per task, with speed sampled at a 400 ms minimum interval.
     */
    private BaseDownloadTask createDownloadTask(final String url, final String path, final String message_arg) {
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Both counts must be positive: a zero total would break the division, and
                        // bytesIntoHumanReadable throws for values below 1.
                        if (soFarBytes > 0 && totalBytes > 0) {
                            // Truncates toward zero. For example, 52,428,800 of 104,857,600 bytes
                            // gives 50, and 99.9% shows as 99.
                            final int calcPercent = (int) ((double) soFarBytes / totalBytes * 100.0);
                            setForegroundAsync(createForegroundInfo(calcPercent));
                            // Publishes the percentage, the step message and a size text such as
                            // "50 MB из 100 MB" for anything observing this work's progress.
                            setProgressAsync(new Data.Builder().putInt("progress", calcPercent)
                                    .putString("message", message_arg)
                                    .putString("megabyte", bytesIntoHumanReadable(soFarBytes) + " из " + bytesIntoHumanReadable(totalBytes))
                                    .build());

                            Log.i("redcat", "Message: " + message_arg + " | Percent: " + calcPercent + "%");
                        }
                    }

                    // A failed download is tried again, three times in all for the work; then the work
                    // ends as failed.
                    @Override
                    protected void error(final BaseDownloadTask task, Throwable e) {
                        // retries++ compares the old value. Errors one to three see 0, 1 and 2 and
                        // restart the task, leaving retries at 3. The fourth error sees 3, marks
                        // the work failed and ends it.
                        super.error(task, e);
                        if (retries++ < 3) {
                            // The retry uses the same url, path and message, and its id replaces
                            // downloadId.
                            downloadId = createDownloadTask(url, path, message_arg).start();
                        } else {
                            failed = true;
                            // Releases the wait loop in doWork, which then returns failure.
                            ConfigLauncher.EndWork = true;
                        }
                    }

                    @Override
                    protected void connected(final BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        super.completed(task);
                        // files_point still holds the index of the download that just finished, so
                        // adding one starts the next step of the same sequence.
                        if (ConfigLauncher.type_cache == 1) {
                            if (!isStopped()) {
                                installProcessCustomLite(files_point + 1);
                            }
                        } else if (ConfigLauncher.type_cache == 2) {
                            if (!isStopped()) {
                                installProcessCustomFull(files_point + 1);
                            }
                        } else if (ConfigLauncher.type_cache == 3) {
                            if (!isStopped()) {
                                installUpdateLauncher(files_point + 1);
                            }
                        } else if (ConfigLauncher.type_cache == 4) {
                            if (!isStopped()) {
                                installUpdateClient(files_point + 1);
                            }
                        } else if (ConfigLauncher.type_cache == 5) {
                            if (!isStopped()) {
                                installModPack(files_point + 1);
                            }
                        }
                    }

                    @Override
                    protected void warn(final BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    /**
     * A two-step sequence: step 0 downloads launcher.apk, and step 1 only posts a flag. Nothing
     * advances past step 1, so the chain ends there.
     */
    private void installUpdateLauncher(final int point) {
        files_point = point;
        switch (point) {
            // download APK
            case 0:
                String url_launcher = ConfigLauncher.url_launcher;
                String path_download_launcher = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk";
                if (!isStopped()) {
                    downloadURL(url_launcher, path_download_launcher, "Скачивание лаунчера ");
                }

                break;
            // request the apk install
            case 1:
                if (!isStopped()) {
                    // Raises install_call_launcher = 1 in progress Data as the request to install
                    // the downloaded launcher APK.
                    setProgressAsync(new Data.Builder().putInt("install_call_launcher", 1).build());
                }
                break;
        }
    }

    /**
     * A four-step sequence: client APK, mod-pack archive, extraction of that archive, then the
     * install request. Any other index does nothing.
     */
    private void installModPack(final int point) {
        files_point = point;
        switch (point) {
            // download APK
            case 0:
                String url_apk = ConfigLauncher.url_apk;
                String path_download_apk = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk";
                if (!isStopped()) {
                    downloadURL(url_apk, path_download_apk,"Скачивание клиента ");
                }
                break;
            // download mod-pack
            case 1:
                String url_modpack = ConfigLauncher.url_modpack;
                String path_download_modpack = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/modpack.7z";
                if (!isStopped()) {
                    downloadURL(url_modpack, path_download_modpack, "Скачивание мод-пака ");
                }
                break;
            case 2:
                String archive_path_modpack = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/modpack.7z";
                // Extraction targets the root of external storage; the trailing slash ends the
                // directory path.
                String destination_archive_modpack = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    onUnzip7Zip(archive_path_modpack, destination_archive_modpack, "Распаковка мод-пака", "modpack.7z");
                }
                break;
            // request the apk install
            case 3:
                if (!isStopped()) {
                    // Last step: raises install_call_client = 1 and starts nothing further.
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                }

                break;
        }
    }

    /**
     * A six-step sequence: client APK, full cache archive, extras archive, extraction of both
     * archives in that order, then the install request at step 5.
     */
    private void installProcessCustomFull(final int point) {
        files_point = point;
        switch (point) {
            // download APK
            case 0:
                String url_apk = ConfigLauncher.url_apk;
                String path_download_apk = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk";
                if (!isStopped()) {
                    downloadURL(url_apk, path_download_apk,"Скачивание клиента ");
                }
                break;
            // download samp-cache-full
            case 1:
                String url_full = ConfigLauncher.url_full;
                String path_download_full = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z";
                if (!isStopped()) {
                    downloadURL(url_full, path_download_full,"Скачивание кеша ");
                }
                break;
            // download samp-extras
            case 2:
                String url_data = ConfigLauncher.url_data;
                String path_download_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                if (!isStopped()) {
                    downloadURL(url_data, path_download_data,"Скачивание доп.файлов ");
                }
                break;
            // unzip samp-cache[1/2]
            case 3:
                String archive_path_full = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z";
                String destination_archive_full = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    // Extraction reads the archive saved by step 1 from the same Downloads path.
                    onUnzip7Zip(archive_path_full, destination_archive_full, "Распаковка кеша[1/2]", "samp-cache-full.7z");
                }
                break;
            // unzip samp-extras[2/2]
            case 4:
                String archive_path_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                String destination_archive_data = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    onUnzip7Zip(archive_path_data, destination_archive_data, "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                }
                break;
            // request the apk install
            case 5:
                if (!isStopped()) {
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                }
                break;
        }
    }

    /**
     * The same six-step order as installProcessCustomFull, but it fetches and extracts the lite
     * cache archive instead of the full one.
     */
    private void installProcessCustomLite(final int point) {
        files_point = point;
        switch (point) {
            // download APK
            case 0:
                String url_apk = ConfigLauncher.url_apk;
                String path_download_apk = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk";
                if (!isStopped()) {
                    downloadURL(url_apk, path_download_apk,"Скачивание клиента ");
                }
                break;
            // download samp-cache-lite
            case 1:
                String url_lite = ConfigLauncher.url_lite;
                String path_download_lite = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z";
                if (!isStopped()) {
                    downloadURL(url_lite, path_download_lite,"Скачивание кеша ");
                }
                break;
            // download samp-extras
            case 2:
                String url_data = ConfigLauncher.url_data;
                String path_download_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                if (!isStopped()) {
                    downloadURL(url_data, path_download_data,"Скачивание доп.файлов ");
                }
                break;
            // unzip samp-cache[1/2]
            case 3:
                String archive_path_lite = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z";
                String destination_archive_lite = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    // On success the extraction thread starts step 4 through files_point + 1.
                    onUnzip7Zip(archive_path_lite, destination_archive_lite, "Распаковка кеша[1/2]", "samp-cache-lite.7z");
                }

                break;
            // unzip samp-extras[2/2]
            case 4:
                String archive_path_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                String destination_archive_data = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    onUnzip7Zip(archive_path_data, destination_archive_data, "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                }
                break;
            // request the apk install
            case 5:
                if (!isStopped()) {
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                }
                break;
        }
    }

    /**
     * A four-step sequence without a cache archive: client APK, extras archive, extraction of
     * extras, then the install request at step 3.
     */
    private void installUpdateClient(final int point) {
        files_point = point;
        switch (point) {
            // download APK
            case 0:
                String url_apk = ConfigLauncher.url_apk;
                String path_download_apk = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk";
                if (!isStopped()) {
                    downloadURL(url_apk, path_download_apk,"Скачивание клиента ");
                }
                break;
            // download samp-extras
            case 1:
                String url_data = ConfigLauncher.url_data;
                String path_download_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                if (!isStopped()) {
                    downloadURL(url_data, path_download_data,"Скачивание доп.файлов ");
                }
                break;
            // unzip samp-extras[2/2]
            case 2:
                String archive_path_data = contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z";
                String destination_archive_data = Environment.getExternalStorageDirectory() + "/";
                if (!isStopped()) {
                    onUnzip7Zip(archive_path_data, destination_archive_data, "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                }
                break;
            // request the apk install
            case 3:
                if (!isStopped()) {
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                }
                break;
        }
    }

    /**
     * Rebuilds builder for a new step's message and posts it at once under id 1002; builder is
     * left for createForegroundInfo to update.
     */
    public void createNotification(String aMessage) {
        // The manager is fetched once and reused by later calls and by createForegroundInfo.
        if (notifManager == null) {
            notifManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // From Android 8.0 (API 26) notifications need a channel, so this branch creates one;
        // older versions set a priority on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if missing. After creation the system keeps its
            // settings, so later edits to these values do not change an existing channel.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel("my_package_channel_1");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", importance);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setImportance(importance);
                notificationChannel.setVibrationPattern(new long[]{0*1000L});
                notifManager.createNotificationChannel(notificationChannel);
            }
            // A new builder for every call, so the content text and any old progress values do not
            // carry over from the previous step.
            builder = new NotificationCompat.Builder(contextWork, "my_package_channel_1");
            intent = new Intent(contextWork, getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and flags 0; the intent targets this worker's own class.
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle("CrimeRpLauncher")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{0*1000L})
                    .setContentText(aMessage)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker("CrimeRpLauncher")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        } else {
            // Pre-8.0 builder without a channel id; setPriority below stands in for the channel's
            // high importance.
            builder = new NotificationCompat.Builder(contextWork);
            intent = new Intent(contextWork, getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle("CrimeRpLauncher")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{0*1000L})
                    .setContentText(aMessage)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker("CrimeRpLauncher")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Posting under the same id 1002 replaces any earlier step's notification instead of
        // adding a new one.
        Notification notification = builder.build();
        notifManager.notify(1002, notification);
    }

    /**
     * Chooses the largest unit the value reaches and formats with at most one decimal. For
     * example, 1,572,864 bytes reaches M, so the result is "1.5 MB". Values below 1 throw
     * IllegalArgumentException, so zero cannot be formatted.
     */
    public static String bytesIntoHumanReadable(long bytes) {
        long[] dividers = new long[] {T, G, M, K, 1};
        String[] units = new String[] {"TB", "GB", "MB", "KB", "B"};
        if(bytes < 1) {
            throw new IllegalArgumentException("Invalid file size: " + bytes);
        }
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            // The last divider is 1 and the input is at least 1, so some entry always matches and
            // result is never returned null.
            if(bytes >= divider) {
                result = format(bytes, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value, final long divider, final String unit) {
        // Divider 1 keeps the raw byte count. The pattern groups thousands and keeps one fraction
        // digit using the default locale, so 1023 bytes gives "1,023 B" and 1536 gives "1.5 KB".
        final double result = divider > 1 ? (double) value / divider : value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    // unzip install_archive
    private void onUnzip7Zip(final String path, final String destination_arg, final String message, final String filename) {
        // Resets progress to 0 and sets progress_unzip to 1, since extraction reports no
        // percentage of its own.
        setProgressAsync(new Data.Builder().putInt("progress", 0)
                .putString("message", message)
                .putInt("progress_unzip", 1)
                .build());
        // The extraction notification replaces the download one; its bar is not updated while
        // extracting.
        createNotification(message);
        // Extraction runs on its own thread so the caller, which is a download callback or an
        // earlier extraction thread, returns right away.
        new Thread() {
            @Override
            public void run() {
                // A non-zero exit code from the 7-Zip command counts as failure: the work is
                // marked failed and released, and no later step runs.
                if (P7ZipApi.executeCommand(Command.getExtractCmd(path, destination_arg)) != 0) {
                    failed = true;
                    ConfigLauncher.EndWork = true;
                    return;
                }
                // After a successful extraction, the sequence for the current type_cache continues
                // with the step after files_point, as in the download completed callback.
                if (ConfigLauncher.type_cache == 1) {
                    if (!isStopped()) {
                        installProcessCustomLite(files_point + 1);
                    }
                } else if (ConfigLauncher.type_cache == 2) {
                    if (!isStopped()) {
                        installProcessCustomFull(files_point + 1);
                    }
                } else if (ConfigLauncher.type_cache == 3) {
                    if (!isStopped()) {
                        installUpdateLauncher(files_point + 1);
                    }
                } else if (ConfigLauncher.type_cache == 4) {
                    if (!isStopped()) {
                        installUpdateClient(files_point + 1);
                    }
                } else if (ConfigLauncher.type_cache == 5) {
                    if (!isStopped()) {
                        installModPack(files_point + 1);
                    }
                }
            }
        }.start();
    }

    /**
     * Called by WorkManager when the work is cancelled or stopped; it clears notifications, halts
     * downloads and releases doWork's wait loop.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        Log.i("redcat", "Stop download YES");
        NotificationManager notificationManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Pauses the tracked task by id, then every task known to FileDownloader, so a retry
        // started after the id was read is also halted.
        FileDownloader.getImpl().pause(downloadId);
        FileDownloader.getImpl().pauseAll();
        // EndWork lets doWork's loop exit. Clearing IsWorker makes later runs of this worker
        // return at once unless the flag is set again elsewhere.
        ConfigLauncher.EndWork = true;
        ConfigLauncher.IsWorker = false;
    }

}
