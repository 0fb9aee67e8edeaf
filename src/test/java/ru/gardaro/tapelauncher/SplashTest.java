/*
 * Runs the splash against the local server. It checks the config URLs, the three server arrays and
 * two logged requests. It also checks that an unreachable server shows the error toast and keeps
 * the splash open.
 */
package ru.gardaro.tapelauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.gardaro.tapelauncher.config.ConfigLauncher;

/** Job 1: the start loads the config and the server list, then opens MainActivity. */
public class SplashTest extends AppTest {
    @Test
    public void loadsTheConfigAndTheServersThenOpensMain() {
        // Non-null means the splash finished and started MainActivity.
        assertNotNull(start());
        assertEquals("http://localhost:8765/files/client.apk", ConfigLauncher.url_apk);
        assertEquals("http://localhost:8765/files/modpack.7z", ConfigLauncher.url_modpack);
        assertArrayEquals(new Integer[]{120, 48}, ConfigLauncher.onlineServer_config);
        assertArrayEquals(new Integer[]{35, 52}, ConfigLauncher.pingServer_config);
        assertArrayEquals(new String[]{"Crime RP #1", "Crime RP #2"}, ConfigLauncher.textServer_config);
        // Chuck's provider has one row for each request, the config and the server list.
        try (Cursor chuck = app.getContentResolver().query(ChuckContentProvider.TRANSACTION_URI, null, null, null, null)) {
            assertEquals(2, chuck.getCount());
        }
    }

    @Test
    public void anUnreachableServerIsToldAndTheSplashStays() {
        server.stop(0);
        // Clearing the field makes the next test's host start a fresh server.
        server = null;
        // With no started activity, start returns null.
        assertNull(start());
        assertEquals("Сервер недоступен, проверьте подключение", ShadowToast.getTextOfLatestToast());
    }
}
