/*
 * Tests the export tool end to end: render, save, toast and share screen, plus the permission
 * paths before them. Setup starts the editor with a 200 x 100 photo and captures the write to the
 * first media-store row in a byte buffer, so the saved JPEG can be decoded and sampled.
 * assertSavedAndShared checks the inserted row, the pending flag being set and then cleared, the
 * output path, the toast and the share activity; the other tests vary the permission answer or
 * make the write fail.
 */
package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.image.shadoweditor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** Job 13: the Export tool renders, saves to MediaStore and opens the share screen. */
public class ExportTest extends EditorTestBase {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    private ShadowContentResolver mediaStore;

    @Before
    public void start() throws Exception {
        startEditor(new Intent());
        pickPhoto(photo(200, 100));
        // Clears the picker intent that pickPhoto left, so later checks see only what the export
        // starts.
        shadowOf(editor).clearNextStartedActivities();
        mediaStore = shadowOf(app.getContentResolver());
        // the first row inserted gets id 1
        mediaStore.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
    }

    private void answerPermission(int result) {
        shadowOf(editor).clearNextStartedActivities();
        // Passing back the request code the editor last used lets it match this answer to its
        // request.
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode, WRITE, new int[]{result});
        idle();
    }

    private static void assertColor(int expected, int actual) {
        // JPEG compression shifts colours, so each channel may differ by less than 40; the failure
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private void assertSavedAndShared() {
        ContentValues values = mediaStore.getInsertStatements().get(0).getContentValues();
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        // The name is the save directory name, an underscore, digits from the clock, and .jpg.
        assertTrue(name.matches("ShadowEditor_\\d+\\.jpg"));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/ShadowEditor", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // IS_PENDING is 1 on insert, which hides the row while it is written, and the later update
        // sets it to 0.
        assertEquals(1, (int) values.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(0, (int) mediaStore.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));

        // outputDir is set before the share screen starts and must end in the relative path plus
        // the display name.
        assertTrue(MainActivity.outputDir.getPath().endsWith("Pictures/ShadowEditor/" + name));
        assertEquals(editor.getString(R.string.photo_saved_at, MainActivity.outputDir.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(Share_Activity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportSavesTheRenderedSquareAndOpensTheShareScreen() {
        shadowOf(app).grantPermissions(WRITE);
        // Clicking without idling lets the test read the saving dialog before the background
        // result hides it.
        editor.toolsRecyclerView.getChildAt(3).performClick();
        TextView message = editor.dialog.findViewById(R.id.alertDialogText);
        assertEquals(editor.getString(R.string.saving), message.getText().toString());
        idle();
        assertFalse(editor.dialog.isShowing());
        assertSavedAndShared();

        // 200 x 200: the photo at 0.86 is 172 x 86 around the centre, its shadow 21 px left and down
        byte[] bytes = jpeg.toByteArray();
        // The square's side is the photo's width. At 0.86 the photo is 172 x 86, spanning x 14 to
        // 186 and y 57 to 143, so at y 100, x 60 is red and x 140 is blue.
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertColor(Color.WHITE, saved.getPixel(3, 3));
        assertColor(Color.RED, saved.getPixel(60, 100));
        assertColor(Color.BLUE, saved.getPixel(140, 100));
        // At y 155 the photo has ended, but the shadow, 21 px lower, spans y 78 to 164; shifted 21
        // px left, it ends near x 165, so x 185 is background.
        assertColor(Color.rgb(115, 115, 115), saved.getPixel(50, 155));
        assertColor(Color.WHITE, saved.getPixel(185, 155));
    }

    @Test
    public void aFailedWriteIsShownAndTheEditorStays() {
        // close throws, as a full disk does when the data is flushed.
        mediaStore.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        shadowOf(app).grantPermissions(WRITE);
        tapTool(3);
        // The failure's message reaches the toast, the loading dialog still closes, and no share
        // screen starts.
        assertFalse(editor.dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("No space left on device"));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionExportAsksAndAGrantContinuesTheSave() {
        tapTool(3);
        // pendingPermissionAction keeps the export tool's position, 3, so that a grant can resume
        // it.
        assertEquals(3, editor.pendingPermissionAction);
        assertEquals(WRITE[0], shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(WRITE);
        // There is no second tap: the grant alone finishes the save.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertSavedAndShared();
    }

    @Test
    public void onlyAPermanentDenialOpensTheAppSettings() {
        tapTool(3);
        // A denial while the rationale can still be shown counts as temporary, so nothing opens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(editor).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], false);
        // A denial with no rationale counts as permanent and starts the settings dialog's holder
        // activity.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Neither denial wrote anything to the media store.
        assertTrue(mediaStore.getInsertStatements().isEmpty());
    }
}
