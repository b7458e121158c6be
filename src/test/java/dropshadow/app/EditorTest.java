/*
 * Drives the editor activity through its tool list, buttons, bottom-sheet panels and activity
 * results, then checks the editor state, the undo history and the drawn canvas. Each test starts a
 * fresh editor with an empty intent. Most first pick a red-and-blue photo, because the tools
 * refuse to open without one. panel returns the open bottom sheet and pickColor taps a swatch in
 * its grid, while the history is read through canvasView's presets, undonePresets and
 * currentPreset.
 */
package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.shadow.model.EditorState;
import app.shadow.ui.BackgroundFragment;
import app.shadow.ui.ScalingFragment;
import app.shadow.ui.ShadowFragment;

import com.image.shadoweditor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, driven through its buttons, tool list, panels and activity results. */
public class EditorTest extends EditorTestBase {
    @Before
    public void start() {
        startEditor(new Intent());
    }

    private Fragment panel() {
        // Assumes the open panel is the only fragment attached; get(0) throws when no panel is
        // open.
        return editor.getSupportFragmentManager().getFragments().get(0);
    }

    private int color(int id) {
        return ContextCompat.getColor(editor, id);
    }

    /** Taps the swatch at position in the colour grid of the panel that is open. */
    private void pickColor(int position) {
        RecyclerView grid = panel().getView().findViewById(R.id.rvColors);
        // getChildAt indexes laid-out children, so position matches the adapter position only
        // while the grid is scrolled to its top.
        grid.getChildAt(position).performClick();
        idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    @Test
    public void everyToolNeedsAPhotoFirst() {
        // Tool positions 0 to 3 are background, shadow, scaling and export, as the other tests
        // open them.
        for (int i = 0; i < 4; i++) {
            tapTool(i);
            assertEquals(editor.getString(R.string.please_insert_photo_first), ShadowToast.getTextOfLatestToast());
        }
        // No panel was added, so every tool checked for a photo before opening anything.
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aPickedPhotoIsShownWithTheDefaultLook() throws Exception {
        pickPhoto(photo(40, 20));

        EditorState state = editor.canvasState;
        assertEquals(40, state.image.getWidth());
        assertEquals(Color.WHITE, (int) state.backgroundColor);
        assertEquals(0.06f, state.shadow.radius, 1e-6);
        assertEquals(-0.12f, state.shadow.offset.x, 1e-6);
        assertEquals(0.12f, state.shadow.offset.y, 1e-6);
        assertEquals(0.55f, state.shadow.opacity, 1e-6);
        assertEquals(0.86f, state.scale.value, 1e-6);
        // The photo's arrival is the one recorded state so far.
        assertEquals(1, editor.canvasView.presets.size());
        assertFalse(editor.dialog.isShowing());
        assertEquals(View.GONE, editor.centerImageLayout.getVisibility());

        // a 320 px square canvas: the photo fitted and scaled to 275 x 138 around the centre, its
        // shadow moved 33 px left and down
        Bitmap shown = drawn(editor.canvasView);
        // The corner shows the background. At y 160 the centred photo spans x about 22 to 298, so
        // x 100 lies in its red half and x 220 in its blue half.
        assertEquals(Color.WHITE, shown.getPixel(2, 2));
        assertEquals(Color.RED, shown.getPixel(100, 160));
        assertEquals(Color.BLUE, shown.getPixel(220, 160));
        // At y 245 the photo has ended, since it spans y about 91 to 229, but the shadow, 33 px
        // lower, reaches about 262. Its grey has equal red and blue, darker than 160.
        int shadow = shown.getPixel(100, 245);
        assertTrue(Color.red(shadow) < 160 && Color.red(shadow) == Color.blue(shadow));
        // Shifted 33 px left, the shadow ends near x 264, so x 285 on the same row is still
        // background.
        assertEquals(Color.WHITE, shown.getPixel(285, 245));
    }

    @Test
    public void theGalleryAsksForAccessAndReportsAFileThatIsNoPhoto() throws Exception {
        // Clearing first makes the next started activity the one this click opens.
        shadowOf(editor).clearNextStartedActivities();
        click(R.id.imgGallery_center);
        // Without all-files access, the centre gallery button opens the system settings screen for
        // that access instead of the picker.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(editor).getNextStartedActivity().getAction());

        allFilesAccess(true);
        click(R.id.imgGallery_center);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // A text file decodes to no bitmap, which the editor reports as a failed import.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file("notes.txt", null, "no photo")));
        idle();
        assertEquals(editor.getString(R.string.err_failed_import_photo), ShadowToast.getTextOfLatestToast());
        // After the failure the loading dialog is closed and the empty-canvas prompt stays up.
        assertFalse(editor.dialog.isShowing());
        assertEquals(View.VISIBLE, editor.centerImageLayout.getVisibility());
    }

    @Test
    public void theCameraAsksForThePermissionThenItsThumbnailBecomesThePhoto() {
        click(R.id.imgCamera);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(write[0], shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(write);
        // Robolectric does not deliver the answer by itself, so the test calls the result handler
        // with a granted result.
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode, write,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The capture result's "data" extra carries the thumbnail bitmap, here 16 x 12.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(16, 12)));
        idle();
        assertEquals(12, editor.canvasState.image.getHeight());
        assertEquals(View.VISIBLE, editor.canvasView.getVisibility());
    }

    @Test
    public void aPhotoSharedInOpensInTheEditor() throws Exception {
        // A shared image arrives as an ACTION_SEND intent with the file Uri in EXTRA_STREAM;
        // startEditor replaces the editor from setup.
        startEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, file("shared.png", photo(30, 50), null)));
        assertEquals(50, editor.canvasState.image.getHeight());
        assertEquals(1, editor.canvasView.presets.size());
        assertEquals(View.VISIBLE, editor.canvasView.getVisibility());
        // A quarter turn swaps the sides, so 30 x 50 becomes 50 x 30.
        click(R.id.rotate_image);
        assertEquals(30, editor.canvasState.image.getHeight());
        assertEquals(50, editor.canvasState.image.getWidth());
    }

    @Test
    public void theBackgroundPanelSetsAndRecordsTheColour() throws Exception {
        pickPhoto(photo(40, 20));
        tapTool(0);
        assertTrue(panel() instanceof BackgroundFragment);

        // Swatch 0 is the first default colour; the pick records a state, making two.
        pickColor(0);
        assertEquals(color(R.color.blue_color_picker), (int) editor.canvasState.backgroundColor);
        assertEquals(2, editor.canvasView.presets.size());
        // After an undo, a new pick takes the place of the undone state instead of adding a third,
        // and the redo list is emptied.
        click(R.id.imgUndo);
        pickColor(1);
        assertEquals(color(R.color.brown_color_picker), (int) editor.canvasView.currentPreset.backgroundColor);
        assertEquals(2, editor.canvasView.presets.size());
        assertTrue(editor.canvasView.undonePresets.isEmpty());
    }

    @Test
    public void theShadowPanelPreviewsRecordsAndCommits() throws Exception {
        pickPhoto(photo(40, 20));
        tapTool(1);
        ShadowFragment panel = (ShadowFragment) panel();
        // The bars show the default look in hundredths: radius 0.06 as 6 and opacity 0.55 as 55.
        // The offsets are centred on 100, so -0.12 is 88 and 0.12 is 112.
        assertEquals(6, panel.radiusSeekBar.getProgress());
        assertEquals(88, panel.offsetXSeekBar.getProgress());
        assertEquals(112, panel.offsetYSeekBar.getProgress());
        assertEquals(55, panel.opacitySeekBar.getProgress());

        // a drag previews live and is not recorded
        panel.radiusSeekBar.setProgress(20);
        panel.opacitySeekBar.setProgress(80);
        // The label shows the radius as a percentage. The state follows the bars, 20 giving 0.2
        // and 80 giving 0.8, yet the history stays at one state.
        assertEquals("20%", panel.radiusText.getText().toString());
        assertEquals(0.2f, editor.canvasState.shadow.radius, 1e-6);
        assertEquals(0.8f, editor.canvasState.shadow.opacity, 1e-6);
        assertEquals(1, editor.canvasView.presets.size());

        // A shadow colour pick is recorded, bringing the history to two states.
        pickColor(2);
        assertEquals(color(R.color.green_color_picker), editor.canvasView.currentPreset.shadow.color);
        assertEquals(2, editor.canvasView.presets.size());

        // a direction preset records the moved offsets and drops redo
        click(R.id.imgUndo);
        android.widget.Spinner directions = panel.getView().findViewById(R.id.shadowDirection);
        // Direction 2 gives offsets 0.12 and -0.12, the default direction mirrored on both axes.
        directions.setSelection(2);
        idle();
        assertEquals(0.12f, editor.canvasView.currentPreset.shadow.offset.x, 1e-6);
        assertEquals(-0.12f, editor.canvasView.currentPreset.shadow.offset.y, 1e-6);
        assertEquals(2, editor.canvasView.presets.size());
        assertTrue(editor.canvasView.undonePresets.isEmpty());

        // closing the panel records the state and keeps redo
        click(R.id.imgUndo);
        // Before closing, the undo left one recorded state and one undone; closing adds one to the
        // first and leaves the second as it was.
        panel.dismiss();
        idle();
        assertEquals(2, editor.canvasView.presets.size());
        assertEquals(1, editor.canvasView.undonePresets.size());
    }

    @Test
    public void theScalingPanelPreviewsThenRecordsOnClose() throws Exception {
        pickPhoto(photo(40, 20));
        tapTool(2);
        ScalingFragment panel = (ScalingFragment) panel();
        // The default 0.86 scale shows as 86 on the bar.
        assertEquals(86, panel.scalingSeekBar.getProgress());

        panel.scalingSeekBar.setProgress(50);
        assertEquals("50", panel.scalingText.getText().toString());
        // Dragging changes the live scale at once without recording a state.
        assertEquals(0.5f, editor.canvasState.scale.value, 1e-6);
        assertEquals(1, editor.canvasView.presets.size());

        panel.dismiss();
        idle();
        // Only the close records, which puts the 0.5 scale in the second state.
        assertEquals(2, editor.canvasView.presets.size());
        assertEquals(0.5f, editor.canvasView.presets.get(1).scale.value, 1e-6);
    }

    @Test
    public void undoAndRedoWalkTheRecordedStates() throws Exception {
        pickPhoto(photo(40, 20));
        tapTool(0);
        pickColor(0);
        pickColor(1);

        // Three states were recorded: the photo on white, then blue, then brown. Each undo steps
        // back one.
        click(R.id.imgUndo);
        assertEquals(color(R.color.blue_color_picker), (int) editor.canvasState.backgroundColor);
        click(R.id.imgUndo);
        assertEquals(Color.WHITE, (int) editor.canvasState.backgroundColor);
        // nothing left to show: the editor keeps what it shows
        click(R.id.imgUndo);
        assertTrue(editor.canvasView.presets.isEmpty());

        // Three redos rebuild the three states one by one: the first brings back the white start,
        // the second blue and the third brown.
        click(R.id.imgRedo);
        click(R.id.imgRedo);
        assertEquals(color(R.color.blue_color_picker), (int) editor.canvasView.currentPreset.backgroundColor);
        click(R.id.imgRedo);
        assertEquals(color(R.color.brown_color_picker), (int) editor.canvasState.backgroundColor);
        assertEquals(3, editor.canvasView.presets.size());
    }

    @Test
    public void rotateTurnsThePhotoLeftAndRestartsTheHistory() throws Exception {
        pickPhoto(photo(40, 20));
        tapTool(0);
        pickColor(0);
        click(R.id.rotate_image);

        Bitmap turned = editor.canvasState.image;
        // The 40 x 20 photo becomes 20 x 40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // counter-clockwise: the red left half is now at the bottom
        assertEquals(Color.RED, turned.getPixel(10, 30));
        assertEquals(Color.BLUE, turned.getPixel(10, 10));
        // Rotating restarted the history, so the earlier colour pick is gone and only one state
        // remains.
        assertEquals(1, editor.canvasView.presets.size());
        // turned half way: red right of the middle line, not smeared across it
        click(R.id.rotate_image);
        // Two turns leave the 40 x 20 photo upside down, with red filling x 20 to 39, so x 22 sits
        // just past the middle.
        assertEquals(Color.RED, editor.canvasState.image.getPixel(22, 10));
    }

    @Test
    public void backClosesTheAppOnlyWhenPressedTwiceWithinTwoSeconds() {
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Advancing the looper 2001 ms lets the first press expire, so the next press only shows
        // the toast again.
        ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        // A press within the window closes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void thePhotosPaletteJoinsTheColourGrids() throws Exception {
        pickPhoto(photo(40, 20));
        // The twelve default colours come first, and the photo's palette swatches are appended
        // after them.
        assertTrue(editor.canvasState.colors.size() > 12);
        boolean red = false;
        for (int color : editor.canvasState.colors.subList(12, editor.canvasState.colors.size())) {
            // At least one added swatch must be strongly red, matching the photo's red half.
            red |= Color.red(color) > 200 && Color.blue(color) < 60 && Color.green(color) < 60;
        }
        assertTrue(red);
        tapTool(0);
        RecyclerView grid = panel().getView().findViewById(R.id.rvColors);
        // The grid counts every colour, both the defaults and the palette.
        assertEquals(editor.canvasState.colors.size(), grid.getAdapter().getItemCount());
    }
}
