/*
 * Checks the settings screen reached through openSettings, which can unpack extra archives first.
 * The nickname field is loaded from and written straight to settings.ini. Reset deletes only the
 * game settings file. Clear cache deletes the game folders and returns to the load screen with the
 * lite cache.
 */
package ru.gardaro.tapelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import org.ini4j.Wini;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.gardaro.tapelauncher.activity.MainActivity;
import ru.gardaro.tapelauncher.config.ConfigLauncher;
import ru.gardaro.tapelauncher.fragment.LoadFragment;
import ru.gardaro.tapelauncher.fragment.SettingsFragment;

/** Job 8: the settings screen, reached through the nav bar. */
public class SettingsTest extends AppTest {
    private final File external = Environment.getExternalStorageDirectory();
    /**
     * Present only when samp-extras.7z was unpacked.
     */
    private final File ini = new File(external, "CrimeRp/SAMP/settings.ini");

    @Test
    public void theNicknameShowsTheFileAndSavesWhatIsTyped() throws Exception {
        EditText nickname = openSettings("samp-extras.7z").findViewById(R.id.editTextTextPersonName);
        // The field shows the ini's client name from the archive.
        assertEquals("Player", nickname.getText().toString());
        nickname.setText("Neo");
        // The file is written as text is typed, with no save button.
        assertEquals("Neo", new Wini(ini).get("client", "name"));
    }

    @Test
    public void withoutTheFileTheNicknameStaysEmptyAndNothingIsSaved() {
        EditText nickname = openSettings().findViewById(R.id.editTextTextPersonName);
        // Without the file the field stays empty and typing does not create it.
        assertEquals("", nickname.getText().toString());
        nickname.setText("Neo");
        assertFalse(ini.exists());
    }

    @Test
    public void resetDeletesOnlyTheGameSettingsFile() {
        click(openSettings("samp-extras.7z"), R.id.button4);
        // gta_sa.set is gone while settings.ini stays, as the test's name says.
        assertFalse(new File(external, "CrimeRp/gta_sa.set").exists());
        assertTrue(ini.exists());
        assertEquals("Настройки успешно сброшены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheDeletesTheGameFoldersAndReloadsTheLiteCache() {
        MainActivity main = openSettings("samp-cache-full.7z");
        // a folder that can't be listed, such as another app's data, is passed over
        File unlisted = new File(external, "CrimeRp");
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_place))
                .delete(new File(unlisted.getPath()) { @Override public File[] listFiles() { return null; } });
        // Client data folder, so clearing has it to remove.
        new File(external, "Android/data/" + ConfigLauncher.client_name + "/files").mkdirs();
        main.findViewById(R.id.button3).performClick();
        assertFalse(new File(external, "CrimeRp").exists());
        assertFalse(new File(external, "Android/obb/" + ConfigLauncher.client_name).exists());
        assertFalse(new File(external, "Android/data/" + ConfigLauncher.client_name).exists());
        // Clearing drops IsGame at once; the fragment switch needs the one-second advance below.
        assertFalse(ConfigLauncher.IsGame);
        waitFor(() -> false, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof LoadFragment);
        // The cache reload starts with the lite type, 1.
        assertEquals(1, ConfigLauncher.type_cache);
        // Waits until the reload's chain reaches its dialog, so it has finished before the test
        // ends.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60));
    }
}
