/*
 * Holds the shared Robolectric setup and helpers for the editor tests. Before each test it gives
 * the device shared storage, makes AsyncTask background work run at once on the calling thread,
 * and withdraws all-files access. Subclasses then start MainActivity with startEditor and load
 * photos with pickPhoto, which goes through the real gallery button and answers the picker with a
 * PNG written to the cache. Native graphics mode makes Bitmap drawing real, so drawn and getPixel
 * return actual pixels.
 */
package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the editor as the app does and feeds it photos through its own picker result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {
    protected Application app;
    protected MainActivity editor;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // A device always has shared storage; Robolectric starts with none.
        ShadowEnvironment.addExternalDir("sdcard");
        // The app's AsyncTasks run their background step at once, their results on the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Access starts withdrawn, so a test has it only where it grants it; pickPhoto grants it.
        allFilesAccess(false);
    }

    protected void allFilesAccess(boolean granted) {
        // All-files access is an app-op rather than a runtime permission, so it is set through the
        // op's mode for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including AsyncTask results and work that
        // clicks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startEditor(Intent intent) {
        // setup takes the activity through creation to a resumed, visible state before the looper
        // is drained.
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** A w x h photo: red left half, blue right half. */
    protected static Bitmap photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns from w / 2 onward are blue, so with an odd width the red half is one column
        // narrower; for w 5, red is x 0 to 1 and blue x 2 to 4.
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    protected Uri file(String name, Bitmap bitmap, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // text is used only when bitmap is null, which gives a file that is not an image.
                out.write(text.getBytes());
            }
        }
        return Uri.fromFile(file);
    }

    /** Picks a photo the way a user does: the gallery button, then the picker's answer. */
    protected void pickPhoto(Bitmap bitmap) throws IOException {
        allFilesAccess(true);
        shadowOf(editor).clearNextStartedActivities();
        // This is the toolbar's gallery button; the empty-canvas prompt has its own
        // imgGallery_center.
        editor.findViewById(com.image.shadoweditor.R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MainActivity.REQUEST_PICK_IMAGE, picker.requestCode);
        // The result goes back under the picker's request code and carries the file's Uri as its
        // data.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file("photo.png", bitmap, null)));
        idle();
    }

    /** What the view shows, drawn into a bitmap. */
    protected static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view must already be laid out, since createBitmap throws on a zero width or height.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected void tapTool(int position) {
        // As in pickColor, the position indexes the laid-out children of the tool list.
        editor.toolsRecyclerView.getChildAt(position).performClick();
        idle();
    }
}
