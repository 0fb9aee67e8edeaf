/*
 * Builds the launcher settings screen. It has a nickname field kept in step with the client name
 * in CrimeRp/SAMP/settings.ini on external storage, and buttons that either delete files or hand
 * off to LoadFragment. The load and cache buttons pass their choice to LoadFragment only through
 * the static ConfigLauncher.type_cache. Each handler sets that value before it replaces the
 * fragment in R.id.fragment_place. The recursive delete helper serves both the cache wipe and the
 * settings reset.
 */
package ru.gardaro.tapelauncher.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import org.ini4j.Wini;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;

public class SettingsFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        EditText nickname = rootView.findViewById(R.id.editTextTextPersonName);
        Button load_client = rootView.findViewById(R.id.button6);
        Button load_launcher = rootView.findViewById(R.id.button);
        Button clear_cache = rootView.findViewById(R.id.button3);
        Button sets_reset = rootView.findViewById(R.id.button4);
        Button load_modpack = rootView.findViewById(R.id.button5);
        // Shown on every onCreateView call, so it appears again each time the user comes back to
        // this screen.
        Toasty.warning(getContext(), "Никнейм сохраняется автоматически при вводе", Toast.LENGTH_LONG).show();
        ((MainActivity)getActivity()).NavBarShow(true);
        // Each load button sets type_cache (5 mod-pack, 3 launcher, 4 client) before the transaction,
        // so the value is in place when the new LoadFragment is created.
        load_modpack.setOnClickListener(v -> {
            ConfigLauncher.type_cache = 5;
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_place, new LoadFragment())
                    .commit();
        });
        load_launcher.setOnClickListener(v -> {
            ConfigLauncher.type_cache = 3;
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_place, new LoadFragment())
                    .commit();
        });
        clear_cache.setOnClickListener(v -> {
            // Removes the client's Android/data and Android/obb folders named by
            // ConfigLauncher.client_name, and the whole CrimeRp folder, including settings.ini and
            // gta_sa.set. It then opens LoadFragment with type_cache 1. The deletes run on the
            // main thread before the transaction starts.
            ConfigLauncher.IsGame = false;
            delete(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ ConfigLauncher.client_name+"/"));
            delete(new File(Environment.getExternalStorageDirectory() + "/CrimeRp/"));
            delete(new File(Environment.getExternalStorageDirectory() + "/Android/obb/"+ ConfigLauncher.client_name+"/"));
            ConfigLauncher.type_cache = 1;
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_place, new LoadFragment())
                    .commit();
        });
        sets_reset.setOnClickListener(v -> {
            // The animation only plays on the button and does not hold back the reset that
            // follows.
            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_click);
            sets_reset.startAnimation(myAnim);
            // delete returns quietly when the file is absent, and the success toast follows in
            // either case.
            delete(new File(Environment.getExternalStorageDirectory() + "/CrimeRp/gta_sa.set"));
            Toasty.success(getContext(), "Настройки успешно сброшены", Toast.LENGTH_LONG).show();
        });
        load_client.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_click);
            load_client.startAnimation(myAnim);
            ConfigLauncher.type_cache = 4;
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_place, new LoadFragment())
                    .commit();
        });

        // Saves on every edit: afterTextChanged reopens settings.ini, sets name under the client
        // section and writes the whole file back. Typing a 10-character nickname therefore causes
        // 10 read-write cycles.
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/CrimeRp/SAMP/settings.ini"));
                    ini.put("client", "name", nickname.getText());
                    ini.store();
                } catch (IOException e) {
                    // A read or write failure is only printed; the field keeps the typed text and
                    // the user is not told.
                    e.printStackTrace();
                }
            }
        });
        // The stored nickname is loaded after the watcher is attached, so setText fires
        // afterTextChanged and writes the same name straight back to the file.
        try {
            Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/CrimeRp/SAMP/settings.ini"));
            nickname.setText(ini.get("client", "name", String.class));
            // Rewrites the file that was just read, even though nothing was changed.
            ini.store();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the field after a failure also triggers the watcher, which tries to save
            // again.
            nickname.setText("");
        }
        return rootView;
    }
    /**
     * Removes a file or a whole directory tree depth-first, with children before their directory,
     * because File.delete only removes empty directories. A missing path returns at once. Each
     * delete result is ignored, so anything that cannot be removed stays in place without notice.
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
