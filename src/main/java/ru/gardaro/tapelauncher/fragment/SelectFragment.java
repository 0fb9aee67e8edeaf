/*
 * Lets the user choose between the full and lite cache before loading. Each new view resets
 * ConfigLauncher.type_cache to 2 (full), and the type button toggles it between 2 and 1 while
 * swapping its drawable to match. The next button replaces fragment_place with a new LoadFragment,
 * which reads type_cache when its view is created. Destroying the fragment cancels the app's
 * notifications.
 */
package ru.gardaro.tapelauncher.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;

public class SelectFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_select, container, false);
        final ImageButton btn_type = view.findViewById(R.id.imageButton4);
        final Button next_download = view.findViewById(R.id.button2);
        ((MainActivity)getActivity()).NavBarShow(false);
        // The value is reset on every view creation, so the stored value and the "full" drawable
        // start in agreement even if an earlier screen left 3, 4 or 5.
        ConfigLauncher.type_cache = 2;
        btn_type.setBackground(getActivity().getResources().getDrawable(R.drawable.full_select));

        // The toggle handles only 1 and 2; since the reset above always leaves 2, a tap always
        // lands in one of these two branches.
        btn_type.setOnClickListener(view1 -> {
            if(ConfigLauncher.type_cache == 1){
                ConfigLauncher.type_cache = 2;
                btn_type.setBackground(getActivity().getResources().getDrawable(R.drawable.full_select));
            }else if(ConfigLauncher.type_cache == 2){
                ConfigLauncher.type_cache = 1;
                btn_type.setBackground(getActivity().getResources().getDrawable(R.drawable.lite_select));
            }
        });

        // type_cache is not passed along; LoadFragment reads it from ConfigLauncher when it builds
        // its view.
        next_download.setOnClickListener(view1 -> {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_place, new LoadFragment())
                    .commit();
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll removes only notifications posted by this app.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
