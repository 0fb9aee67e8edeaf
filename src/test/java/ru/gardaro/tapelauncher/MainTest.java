/*
 * Covers the main screen's fragment choice and nav bar, plus the server list built from the
 * splash's arrays. startInstalled readies a device with the client and lite cache, so IsGame is
 * true and the server list shows. shown reads which fragment sits in fragment_place.
 */
package ru.gardaro.tapelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.fragment.SelectFragment;
import ru.gardaro.tapelauncher.fragment.ServersFragment;
import ru.gardaro.tapelauncher.fragment.SettingsFragment;

/** Jobs 2 and 3: the main screen, its nav bar and the server list. */
public class MainTest extends AppTest {
    /**
     * Throws NullPointerException if fragment_place holds no fragment.
     */
    private static Class<?> shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass();
    }

    private MainActivity startInstalled() {
        installClient();
        unpack("samp-cache-lite.7z");
        return start();
    }

    @Test
    public void withoutTheClientTheCacheChoiceShowsWithoutTheNavBar() {
        // Without the client IsGame is false, so the cache choice shows and the nav bar is hidden.
        MainActivity main = start();
        assertEquals(SelectFragment.class, shown(main));
        assertEquals(View.GONE, main.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void theNavBarSwitchesBetweenServersAndSettings() {
        MainActivity main = startInstalled();
        assertEquals(ServersFragment.class, shown(main));
        click(main, R.id.nav_settings);
        assertEquals(SettingsFragment.class, shown(main));
        click(main, R.id.nav_servers);
        assertEquals(ServersFragment.class, shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void aServerRowShowsItsDataAndConnectStartsTheClient() {
        MainActivity main = startInstalled();
        RecyclerView list = main.findViewById(R.id.rvServers);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second server, so its texts match index 1 of the splash's arrays: online
        // 48, ping 52.
        View row = list.getChildAt(1);
        assertEquals("Онлайн  -  48", ((TextView) row.findViewById(R.id.textView16)).getText().toString());
        assertEquals("PING  -  52", ((TextView) row.findViewById(R.id.textView17)).getText().toString());
        assertEquals("Crime RP #2", ((TextView) row.findViewById(R.id.textView18)).getText().toString());
        row.findViewById(R.id.imageButton5).performClick();
        // The launch intent resolves only because installClient registered a launcher activity for
        // the client.
        assertEquals(ConfigLauncher.client_name, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void connectWithoutTheGameOpensTheCacheChoice() {
        MainActivity main = startInstalled();
        // Cleared after start, so the connect button takes StartCallBackGame's other branch.
        ConfigLauncher.IsGame = false;
        RecyclerView list = main.findViewById(R.id.rvServers);
        list.getChildAt(0).findViewById(R.id.imageButton5).performClick();
        // A condition that never holds turns waitFor into a one-second advance for the fragment
        // transaction.
        waitFor(() -> false, 1);
        assertEquals(SelectFragment.class, shown(main));
        // The client must not be launched on this path.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
