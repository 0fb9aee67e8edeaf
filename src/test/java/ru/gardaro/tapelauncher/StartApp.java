package ru.gardaro.tapelauncher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.gardaro.tapelauncher.activity.MainActivity;

/**
 * The app's start under Robolectric (README): runs SplashActivity against the stand-in server and
 * prints each screen that it reaches. -Dinstalled=true starts it on a device with the client.
 */
public class StartApp extends AppTest {
    @Test
    public void run() {
        if (Boolean.getBoolean("installed")) {
            // a device that already has the client and its lite cache
            installClient();
            unpack("samp-cache-lite.7z");
        }
        System.out.println("== SplashActivity");
        MainActivity main = start();
        if (main == null) {
            System.out.println("stays on the splash: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        waitFor(() -> shown.getView() != null, 5);
        System.out.println("== MainActivity: " + shown.getClass().getSimpleName());
        print(main.findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) System.out.println(indent + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
