/*
 * Runs the download screen: when the view is created it registers an install receiver, hides the
 * nav bar, and deletes leftover archives and their .temp files from the app's downloads folder.
 * When type_cache is 1 and the client is already installed, it may also ask the user to uninstall
 * it. It then enqueues one LoadWork request and observes its WorkInfo, turning the progress keys
 * into the bar, status, percent and megabyte texts. When an install flag arrives, it opens the
 * matching install dialog and clears the worker flags in ConfigLauncher. Registering the receiver
 * in onCreateView and unregistering it in onDestroyView keeps exactly one registration per view.
 */
package ru.gardaro.tapelauncher.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;

import es.dmoral.toasty.Toasty;

import java.io.File;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.activity.SplashActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.receiver.InstallReceiver;
import ru.gardaro.tapelauncher.work.LoadWork;

public class LoadFragment extends Fragment {

    /**
     * Shared by both install flows; each new dialog overwrites it, so a dismiss() in a click
     * handler closes whichever dialog was created last.
     */
    private AlertDialog dialog = null;
    private RoundCornerProgressBar progressBarDownload = null;
    private IndeterminateCenteredRoundCornerProgressBar progressBarUnzip = null;
    private TextView status = null;
    private TextView perc = null;
    private TextView mb = null;
    /**
     * Created once per fragment instance but registered and unregistered with each view, so it is
     * never registered twice at the same time.
     */
    private final InstallReceiver installReceiver = new InstallReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_load, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and a filter that declares actions but no
        // scheme does not match intents that carry data, so the scheme is needed for the receiver
        // to get them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(installReceiver, filter);

        ((MainActivity)getActivity()).NavBarShow(false);
        status = view.findViewById(R.id.textView5);
        perc = view.findViewById(R.id.textView7);
        mb = view.findViewById(R.id.textView6);

        progressBarDownload = view.findViewById(R.id.progress);
        progressBarUnzip = view.findViewById(R.id.progressBarUnzip);

        // These removals happen before the work is enqueued, so no archive from an earlier run is
        // left in the downloads folder when the new load starts.
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z"));

        // The .temp files are removed along with the finished archives.
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z.temp"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.temp"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z.temp"));
        delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z.temp"));
        // Only the lite choice (1) checks for an installed client; show() does not block, so the
        // work further down is enqueued whether or not the user has answered the dialog.
        if (ConfigLauncher.type_cache == 1){
            if(isAppInstalled(getContext(), "com.rockstargames.gtacrime")){
                new MaterialDialog.Builder(getContext())
                        .title("Обновление")
                        .content("Клиент обновлен, для обновления клиента вам нужно удалить старую версию игры, не переживайте, сразу установится новая")
                        .cancelable(false)
                        .positiveText("Ок")
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            // The client's data folder under external storage is removed first,
                            // and then the system uninstall screen is opened for
                            // ConfigLauncher.client_name.
                            delete(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtacrime/"));
                            // getContext() returns null once the fragment is detached, so the
                            // toast is skipped in that case.
                            if(getContext() != null){
                                Toasty.warning(getContext(), "Нажмите 'Ок'", Toast.LENGTH_LONG).show();
                            }
                            Uri packageUri = Uri.parse("package:"+ConfigLauncher.client_name);
                            Intent uninstallIntent =
                                    new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                            startActivity(uninstallIntent);
                        })
                        .show();
        }


            }


        Log.i("launcher", "Начинаю загрузку, даю доступ воркеру");
        // The flags are set before enqueueing; EndWork is volatile, so its reset here is visible
        // to other threads that read it.
        ConfigLauncher.IsWorker = true;
        ConfigLauncher.EndWork = false;
        WorkRequest downloadRequest = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        WorkManager.getInstance(getContext()).enqueue(downloadRequest);
        // Observing with the view lifecycle owner stops updates when the view is destroyed; each
        // emission carries the latest progress Data, and a missing int key reads as 0.
        WorkManager.getInstance(getContext()).getWorkInfoByIdLiveData(downloadRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            if (workInfo != null) {
                Data progress = workInfo.getProgress();

                int value = progress.getInt("progress", 0);
                String text = progress.getString("message");
                String megabyte = progress.getString("megabyte");
                int unzip = progress.getInt("progress_unzip", 0);
                int call_install = progress.getInt("install_call_client", 0);

                int call_install_launcher = progress.getInt("install_call_launcher", 0);

                // A nonzero progress_unzip switches the screen to the unpack state: the download
                // bar is hidden and only the status text stays filled.
                if(unzip != 0){
                    progressBarDownload.setVisibility(View.INVISIBLE);
                    status.setText(text);
                    perc.setText("");
                    mb.setText("");
                }else{
                    // In the download state the bar and the percent text use the same value; for
                    // example, progress 42 sets the bar to 42 and shows "42%".
                    progressBarDownload.setProgress(value);
                    status.setText(text);
                    mb.setText(megabyte);
                    perc.setText(value+"%");
                }
                // When the client install flag is set, the four archives are deleted (the .temp
                // files are left), the install dialog opens, and EndWork and IsWorker are flipped
                // to mark the work as finished.
                if(call_install!=0){
                    delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z"));
                    delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z"));
                    delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z"));
                    delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z"));
                    // LiveData observers already run on the main thread, so runOnUiThread runs the
                    // dialog code at once.
                    getActivity().runOnUiThread(() -> {
                        ShowInstallDialog();
                    });
                    ConfigLauncher.EndWork = true;
                    ConfigLauncher.IsWorker = false;
                }
                // The launcher install flag ends the work in the same way, but it keeps the
                // downloaded files and opens the launcher dialog instead.
                if(call_install_launcher != 0){
                    getActivity().runOnUiThread(() -> {
                        ShowInstallLauncherDialog();
                    });
                    ConfigLauncher.EndWork = true;
                    ConfigLauncher.IsWorker = false;
                }
                // A download that kept failing, or an archive that would not unpack, ends the work
                // as failed: the nav bar comes back so that the load can be started again.
                if (workInfo.getState() == WorkInfo.State.FAILED) {
                    Toasty.error(getContext(), "Ошибка загрузки, проверьте подключение", Toast.LENGTH_LONG).show();
                    ((MainActivity)getActivity()).NavBarShow(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregister pairs with the registerReceiver call in onCreateView, so each view
        // removes the registration it made.
        getActivity().unregisterReceiver(installReceiver);
    }
    /**
     * Runs in two steps: pressing "Установить" swaps the first dialog for a second one and starts
     * the APK install at the same time. The second dialog's done button cleans up and restarts at
     * the splash screen, and its reinstall button starts the APK install again.
     */
    public void ShowInstallDialog(){
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_install,null);
        Button install = viewDialog.findViewById(R.id.button5);
        install.setText("Установить");
        install.setOnClickListener(view -> {
            // At this point dialog still holds the first dialog; it is reassigned a few lines
            // below, so the later dismiss() in the done handler closes the second dialog.
            dialog.dismiss();
            AlertDialog.Builder b2 = new AlertDialog.Builder(getContext());
            View viewDialog2 = getLayoutInflater().inflate(R.layout.dialog_install_next,null);
            Button done = viewDialog2.findViewById(R.id.button5);
            Button reinstall = viewDialog2.findViewById(R.id.button6);
            done.setOnClickListener(view2 -> {
                dialog.dismiss();
                // Besides the archives and .temp files, done also removes client.apk.
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/client.apk"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z"));


                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z.temp"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.temp"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z.temp"));
                delete(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z.temp"));

                Intent myIntent = new Intent(getContext(), SplashActivity.class);
                // setFlags replaces any earlier flags, and addFlags then adds NEW_TASK on top.
                // CLEAR_TOP finishes any activities above an existing SplashActivity in the task.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(myIntent);
            });

            reinstall.setOnClickListener(view2 -> {
                ((MainActivity)getActivity()).InstallPackageAPK();
            });
            b2.setView(viewDialog2);
            dialog = b2.create();
            dialog.setCancelable(false);
            // The transparent window background lets the inflated layout's own background be the
            // only one shown.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            ((MainActivity)getActivity()).InstallPackageAPK();
        });
        b.setView(viewDialog);
        dialog = b.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Shows a single dialog with no dismiss; because it cannot be cancelled, the button can be
     * pressed again to restart the launcher APK install.
     */
    public void ShowInstallLauncherDialog(){
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_install,null);
        Button install = viewDialog.findViewById(R.id.button5);
        install.setOnClickListener(view -> {
            ((MainActivity)getActivity()).InstallPackageAPKLauncher();
        });
        b.setView(viewDialog);
        dialog = b.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception is the only case that yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. A
     * missing path returns at once, and the results of delete() are not checked.
     */
    public void delete(File file){
        if(!file.exists()) return;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read
            if(files != null)
                for(File f : files)
                    delete(f);
            file.delete();
        }
        else file.delete();
    }
}
