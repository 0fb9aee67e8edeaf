/*
 * Shows the server list by copying ConfigLauncher's online, ping and text arrays into fresh lists
 * and handing them to a ServersAdapter on a vertical RecyclerView, with the nav bar shown. The
 * lists are rebuilt on every onCreateView, so the screen reflects the arrays as they were at that
 * moment. Later changes to the array elements do not appear until the view is created again.
 */
package ru.gardaro.tapelauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.adapter.ServersAdapter;
import ru.gardaro.tapelauncher.config.ConfigLauncher;

public class ServersFragment extends Fragment {
    private ServersAdapter adapter = null;
    private ArrayList<Integer> online_array = null;
    private ArrayList<Integer> ping_array = null;
    private ArrayList<String> text_array = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_servers, container, false);
        ((MainActivity)getActivity()).NavBarShow(true);
        online_array = new ArrayList<>();
        ping_array = new ArrayList<>();
        text_array = new ArrayList<>();

        // All three config arrays must be set before this runs, or a NullPointerException follows.
        // The loop length comes from onlineServer_config, so the ping and text arrays must be at
        // least that long.
        for (int i = 0; i<ConfigLauncher.onlineServer_config.length; i++){
            // Each pass copies the element at index i of all three arrays, so the lists stay
            // aligned by position for the adapter.
            online_array.add(ConfigLauncher.onlineServer_config[i]);
            ping_array.add(ConfigLauncher.pingServer_config[i]);
            text_array.add(ConfigLauncher.textServer_config[i]);
        }

        RecyclerView recyclerView = view.findViewById(R.id.rvServers);
        // A LinearLayoutManager built from only a context lays its rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps these three lists and sizes itself from online_array.
        adapter = new ServersAdapter(getContext(), online_array, ping_array, text_array);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
