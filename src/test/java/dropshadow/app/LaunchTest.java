/*
 * Robolectric tests that start the app the way the launcher does and check that its first screen
 * starts MainActivity exactly once, then check the editor's opening layout and its storage
 * request. The launcher class is read from the package's launch intent rather than named in the
 * test, so the test follows whatever the manifest declares. A second test calls a fresh
 * SplashListener's callbacks on the splash screen after the screen has already started the editor,
 * to show that a late callback starts nothing more.
 */
package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.shadow.ui.SplashListener;

import com.google.android.gms.ads.LoadAdError;
import com.image.shadoweditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher screen opens the editor once; job 3: the editor's first look. */
public class LaunchTest extends EditorTestBase {
    @Test
    public void launcherOpensTheEditorOnce() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A second queued start here would mean the editor was opened twice.
        assertNull(shadowOf(splash).getNextStartedActivity());

        startEditor(started);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.centerImage_layout).getVisibility());
        assertEquals(View.GONE, editor.canvasView.getVisibility());
        RecyclerView tools = editor.toolsRecyclerView;
        assertEquals(4, tools.getChildCount());
        for (int i = 0; i < 4; i++) {
            // The four tools share the row equally: with a list 400 pixels wide, each child is 100
            // wide, with one pixel allowed for rounding.
            assertEquals(tools.getWidth() / 4f, tools.getChildAt(i).getWidth(), 1);
        }
        // storage access is asked for at start: on R and above, the all-files access screen
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void aLateSecondAdCallbackStartsNothingMore() {
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        idle();
        // Drains the start the screen already made, so only starts caused by the new listener
        // remain to be seen.
        shadowOf(splash).getNextStartedActivity();
        SplashListener listener = new SplashListener(splash);
        listener.onAdLoaded();
        listener.onAdFailedToLoad(new LoadAdError());
        // the listener set by the screen already started the editor
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
