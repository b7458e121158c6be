/*
 * Runs the main screen of a drop-shadow photo editor: an image comes in from the camera, the
 * gallery or a share intent, is placed on a square canvas over a background color with a shadow
 * behind it, and can then be rotated, styled, undone, redone, saved or shared. Editing state lives
 * in canvasState, a working EditorState that slider callbacks change in place while CanvasView
 * draws it as currentPreset. A commit pushes that very object onto CanvasView's presets list and
 * replaces canvasState with a copy that has new shadow, offset and scale objects, so stored
 * entries do not change with later edits. Undo and redo move entries between presets and
 * undonePresets, and copy the shown entry back into canvasState through onPresetRemoved or
 * onPresetApplied. Actions that need storage access store their kind in pendingPermissionAction
 * before asking, and onPermissionsGranted resumes that action; on API 30 and later the gallery
 * checks all-files access through the system settings screen instead.
 */
package dropshadow.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shadow.ui.BackgroundFragment;
import app.shadow.ui.ImageLoadTask;
import app.shadow.ui.ProcessCallback;
import app.shadow.ui.SaveImageTask;
import app.shadow.ui.ScalingFragment;
import app.shadow.ui.ShadowFragment;
import app.shadow.loading.LoadingActivity;
import app.shadow.model.EditorState;
import app.shadow.model.Scale;
import app.shadow.model.ShadowStyle;
import app.shadow.model.Vec2;
import app.shadow.tools.ToolType;
import app.shadow.tools.ToolsAdapter;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;
import com.image.shadoweditor.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Serves as listener for the tool list, the three option dialogs, the canvas history and
 * EasyPermissions, so every user action comes back to this one object and its shared canvasState.
 */
public class MainActivity extends LoadingActivity implements View.OnClickListener, ToolsAdapter.ToolListener, BackgroundFragment.BackgroundListener, ShadowFragment.ShadowListener, ScalingFragment.ScalingListener, CanvasView.PresetChangeListener, EasyPermissions.PermissionCallbacks
{
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is true closes the app.
     */
    public boolean exitPending = false;
    public ImageView centerImageView;
    public RelativeLayout centerImageLayout;
    public ProgressDialog progressDialog ;
    public Paint paint = new Paint();
    /**
     * Working state that callbacks edit in place; it joins the history only when a commit adds it
     * and swaps in a copy.
     */
    public EditorState canvasState = new EditorState();
    public CanvasView canvasView;
    public ConstraintLayout rootLayout;
    public RecyclerView toolsRecyclerView;
    /**
     * Reused by each renderImage call to hold the fitted image rectangle on the output bitmap.
     */
    public RectF imageBounds = new RectF();
    /**
     * The bitmap last loaded, captured or rotated; the rotate button works from this field, not
     * from canvasState.image.
     */
    public Bitmap currentBitmap;
    public BackgroundFragment backgroundFragment;
    public ShadowFragment shadowFragment;
    public ScalingFragment scalingFragment;
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult to tell a
     * gallery pick from a camera capture.
     */
    public static final int REQUEST_PICK_IMAGE = 53;
    /**
     * Values stored in pendingPermissionAction and read back in onPermissionsGranted; ACTION_SAVE
     * is declared further down with the same role.
     */
    private static final int ACTION_SHARE = 4;
    private static final int ACTION_GALLERY = 2;
    private static final int ACTION_MAKE_PHOTO = 1;
    /**
     * Request code for the all-files access settings screen opened by requestStoragePermission.
     */
    private static final int MANAGE_EXTERNAL_STORAGE = 2000;
    /**
     * 0 matches no ACTION_* value, so a grant that arrives before any action is stored runs
     * nothing in onPermissionsGranted.
     */
    public int pendingPermissionAction = 0;
    public static File outputDir;
    public ImageButton rotateButton;
    public ToolsAdapter toolAdapter;
    private static final int CAMERA_PIC_REQUEST = 52;
    /**
     * Request code for the two-permission request made below API 30; onRequestPermissionsResult
     * reads its results by this code.
     */
    private static final int STORAGE_PERMISSION_CODE = 333;
    private static final int ACTION_SAVE = 3;
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * The lifecycle overrides here only forward to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the dialog fragment for the picked tool, or starts a save for EXPORT.
     */
    @Override
    public void onToolSelected(ToolType toolType) {
        // Every tool works on the loaded image, so without one only the toast is shown and no
        // dialog opens.
        if (canvasState.image == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_insert_photo_first), Toast.LENGTH_LONG).show();
            return;
        }
        switch (toolType) {
            case BACKGROUND:
                backgroundFragment.show(getSupportFragmentManager(), backgroundFragment.getTag());
                break;
            case SHADOW:
                shadowFragment.show(getSupportFragmentManager(), shadowFragment.getTag());
                break;
            case SCALING:
                scalingFragment.show(getSupportFragmentManager(), shadowFragment.getTag());
                break;
            case EXPORT:  // action save
                // Saves at once when the check passes. Otherwise it records ACTION_SAVE so
                // onPermissionsGranted can continue the save after the grant.
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                {
                    showLoading(getString(R.string.saving), false);
                    new SaveImageTask(this).execute();
                }
                else
                {
                    pendingPermissionAction = ACTION_SAVE;
                    // RC_WRITE is shared by all EasyPermissions requests in this class;
                    // pendingPermissionAction, not the code, tells them apart once the grant comes
                    // back.
                    EasyPermissions.requestPermissions(this,
                            getString(R.string.RW_EXTERNAL_STORAGE_REASON),
                            RC_WRITE,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                break;
        }
    }

    /**
     * Receives results from the camera, the gallery picker and the all-files access settings
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the all-files access screen is handled apart from picks and captures; this
        // class starts that screen only on API 30 and later, so such a result on older versions is
        // ignored.
        if(requestCode == MANAGE_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }

            else {
                if (Environment.isExternalStorageManager()) {
                    if(resultCode == RESULT_OK) {
                        switch (requestCode) {
                            case CAMERA_PIC_REQUEST:
                                currentBitmap = (Bitmap) data.getExtras().get("data");
                                setImage(currentBitmap);

                                break;
                            case REQUEST_PICK_IMAGE:

                                showLoading(getString(R.string.loading), false);

                                Uri selectedImage = data.getData();
                                new ImageLoadTask(this, new ImageLoadTask.ImageLoadCallback() {
                                    @Override
                                    public void onLoaded(Bitmap bitmap) {
                                        centerImageLayout.setVisibility(View.GONE);
                                        canvasView.setVisibility(View.VISIBLE);
                                        currentBitmap = bitmap;
                                        setImage(bitmap);
                                        hideLoading();
                                    }

                                    @Override
                                    @SuppressLint("WrongConstant")
                                    public void onLoadFailed() {
                                        Toast.makeText(getApplicationContext(), getString(R.string.err_failed_import_photo), Toast.LENGTH_LONG).show();
                                        hideLoading();
                                    }
                                }).execute(selectedImage);
                                break;
                        }
                    }
                } else {
                    // All-files access is still missing after the user came back from the settings
                    // screen.
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        else if(resultCode == RESULT_OK) {
            // Results other than the settings screen are used only when the user did not cancel; a
            // cancelled pick or capture leaves the current image as it is.
            switch (requestCode) {
                case CAMERA_PIC_REQUEST:
                    // A capture started without an output URI returns a small thumbnail bitmap in
                    // the data extra, and that thumbnail becomes the edited image.
                    currentBitmap = (Bitmap) data.getExtras().get("data");
                    setImage(currentBitmap);

                    break;
                case REQUEST_PICK_IMAGE:

                    // Decoding a picked URI can be slow, so ImageLoadTask loads it while the
                    // loading indicator shows, and whichever callback runs below hides the
                    // indicator again.
                    showLoading(getString(R.string.loading), false);

                    Uri selectedImage = data.getData();
                    new ImageLoadTask(this, new ImageLoadTask.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            centerImageLayout.setVisibility(View.GONE);
                            canvasView.setVisibility(View.VISIBLE);
                            currentBitmap = bitmap;
                            setImage(bitmap);
                            hideLoading();
                        }

                        @Override
                        @SuppressLint("WrongConstant")
                        public void onLoadFailed() {
                            Toast.makeText(getApplicationContext(), getString(R.string.err_failed_import_photo), Toast.LENGTH_LONG).show();
                            hideLoading();
                        }
                    }).execute(selectedImage);
                    break;
            }
        }
    }

    /**
     * Draws the current state into a new square bitmap whose side is the longer side of the image,
     * for saving or sharing; canvasState.image must be set, since a null image fails at getWidth.
     * Example: a 400x300 image gives a 400x400 output.
     */
    public Bitmap renderImage() {

        // The shared paint draws the shadow-casting rectangle; its shadow layer is set or cleared
        // below on every call, so no earlier setting carries over.
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        final Bitmap output;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        int maxSize = Math.max(canvasState.image.getWidth(), canvasState.image.getHeight());
        output = Bitmap.createBitmap(maxSize, maxSize, conf);

        Canvas canvas = new Canvas(output);

        final Bitmap image = canvasState.image;
        final Integer backgroundColor = canvasState.backgroundColor;
        // A null background color means no fill is drawn before the image.
        if(backgroundColor != null){
            canvas.drawColor(backgroundColor);
        }


        // Fit factor that makes the image fill the canvas along its longer side: for 400x300 on a
        // 400x400 canvas, min(400/400, 400/300) = min(1.0, 1.333) = 1.0.
        final float scale = Math.min(canvas.getWidth() / (float)image.getWidth(),
                canvas.getHeight() / (float)image.getHeight());

        final float userScale;
        // A scale of 0 would shrink the image to nothing, so it falls back to 1, the full fit; the
        // default set by initDefaults is 0.86.
        if(canvasState.scale.value == 0) {
            userScale = 1;
        } else {
            userScale = canvasState.scale.value;
        }

        // Centers the scaled image; the halvings are integer divisions, so odd sizes lose half a
        // pixel. For 400x300 at 0.86: left = 200 - 200*0.86 = 28, top = 200 - 150*0.86 = 71, right
        // = 28 + 344 = 372, bottom = 71 + 258 = 329.
        final float left = (canvas.getWidth() / 2) - ((image.getWidth() / 2) * (scale * userScale));
        final float top = (canvas.getHeight() / 2) - ((image.getHeight() / 2) * (scale * userScale));
        final float right = left + (image.getWidth() * (scale * userScale));
        final float bottom = top + (image.getHeight() * (scale * userScale));

        imageBounds.set(left, top, right, bottom);

        // Shadow sizes are relative: blur scales with the shorter side of the bounds and offsets
        // with the longer side, so a shadow looks alike at any image size.
        final float minSide = Math.min(imageBounds.width(), imageBounds.height());
        final float maxSide = Math.max(imageBounds.width(), imageBounds.height());

        final ShadowStyle shadowStyle = canvasState.shadow;

        if (shadowStyle != null) {

            // Opacity from 0 to 1 becomes an alpha byte: the default 0.55 gives (int) 140.25 =
            // 140. With the 344x258 bounds above and the defaults, blur = 258*0.06 = 15.48 and
            // offset = (344*-0.12, 344*0.12) = (-41.28, 41.28).
            int alpha = (int) (shadowStyle.opacity * 255);
            int colorWithAlpha = ColorUtils.setAlphaComponent(shadowStyle.color, alpha);
            paint.setShadowLayer(minSide * shadowStyle.radius, maxSide * shadowStyle.offset.x, maxSide * shadowStyle.offset.y, colorWithAlpha);
        } else {
            paint.clearShadowLayer();
        }

        // The rectangle exists to cast the shadow; the bitmap is then drawn over the same bounds,
        // so the dark gray fill shows only where the image has transparent pixels.
        canvas.drawRect(imageBounds, paint);

        // A null source rect draws the whole bitmap stretched into imageBounds, and a null paint
        // draws it without the shadow layer.
        canvas.drawBitmap(image, null, imageBounds, null);

        return output;
    }
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first finishes this activity and all below it in
        // the task.
        if (exitPending) {
            super.finishAffinity();
        } else {
            exitPending = true;
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread here, so the reset runs there as well.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Request code for EasyPermissions storage requests; onPermissionsGranted ignores it and
     * relies on pendingPermissionAction instead.
     */
    private static final int RC_WRITE = 18;

    /**
     * Opens the app settings dialog when a permission was denied with "never ask again"
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionHelper<? extends Activity> permissionHelper = PermissionHelper.newInstance(this);
        // a denied permission without a rationale to show is denied permanently
        boolean permanentlyDenied = false;
        // One permanently denied permission is enough to show the dialog, so the loop stops at the
        // first one found.
        for (String perm : perms) {
            if (!permissionHelper.shouldShowRequestPermissionRationale(perm)) {
                permanentlyDenied = true;
                break;
            }
        }
        // When each denied permission can still show a rationale, nothing happens here and the
        // next attempt simply asks again.
        if (permanentlyDenied) {
            String rationale = getString(pub.devrel.easypermissions.R.string.rationale_ask_again);
            String title = getString(pub.devrel.easypermissions.R.string.title_settings_dialog);
            String positiveButton = getString(android.R.string.ok);
            String negativeButton = getString(android.R.string.cancel);
            // The dialog's result comes back through onActivityResult under
            // DEFAULT_SETTINGS_REQ_CODE, which matches none of the cases handled there.
            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        }
    }

    /**
     * Sets image to canvas
     * @param image - image to show on canvas
     */
    public void setImage(Bitmap image){
        // Resets background, shadow, scale and colors first, so each new image starts from the
        // defaults rather than from the last image's edits.
        initDefaults();

        canvasState.image = image;
        // Swaps the placeholder for the canvas, whichever way the image came in.
        centerImageLayout.setVisibility(View.GONE);
        canvasView.setVisibility(View.VISIBLE);

        // Palette generation runs asynchronously and its result goes to ProcessCallback later on
        // the main thread, after the rest of this method has run.
        Palette.Builder paletteBuilder = Palette.from(image);

        paletteBuilder.generate(new ProcessCallback(this));

        // A new image starts a fresh history that holds only its default state, so undo cannot go
        // back to the previous image.
        canvasView.getPresets().clear();
        canvasView.getUndonePresets().clear();
        canvasView.getPresets().add(canvasState);

        // a fresh copy keeps the stored preset unchanged by later edits
        canvasState = new EditorState(canvasState.image, canvasState.backgroundColor,
                new ShadowStyle(canvasState.shadow.color, new Vec2(canvasState.shadow.offset.x, canvasState.shadow.offset.y), canvasState.shadow.radius, canvasState.shadow.opacity),
                new Scale(canvasState.scale.value), canvasState.colors);
        canvasView.currentPreset = canvasState;

        canvasView.invalidate();


    }

    /**
     * Callbacks for shadow color changes
     * @param color - picked color to set
     */
    @Override
    public void onColorSelected(int color) {
        // Commit pattern shared with setBackgroundColor, onDirectionSelected and onDismissed: show
        // the edited state, push that very object onto presets, then go on with a copy so the
        // stored entry stays fixed. Example: with presets [A], picking red stores B with red to
        // give [A, B], and the working state becomes a copy of B.
        canvasState.shadow.color = color;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();
        canvasView.getPresets().add(canvasState);

        // The copy shares the image and the colors list but gets new ShadowStyle, Vec2 and Scale
        // objects, which are the parts the sliders change in place.
        canvasState = new EditorState(canvasState.image, canvasState.backgroundColor,
                new ShadowStyle(canvasState.shadow.color, new Vec2(canvasState.shadow.offset.x, canvasState.shadow.offset.y), canvasState.shadow.radius, canvasState.shadow.opacity),
                new Scale(canvasState.scale.value), canvasState.colors);


        // A new edit makes the undone entries unreachable, so the redo list is emptied.
        canvasView.getUndonePresets().clear();
    }

    /**
     * Callbacks for background color changes
     * @param color - picked color to set
     */
    @Override
    public void setBackgroundColor(int color) {
        // Same apply, record, copy and clear-redo sequence as onColorSelected.
        canvasState.backgroundColor = color;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

        canvasView.getPresets().add(canvasState);

        canvasState = new EditorState(canvasState.image, canvasState.backgroundColor,
                new ShadowStyle(canvasState.shadow.color, new Vec2(canvasState.shadow.offset.x, canvasState.shadow.offset.y), canvasState.shadow.radius, canvasState.shadow.opacity),
                new Scale(canvasState.scale.value), canvasState.colors);


        canvasView.getUndonePresets().clear();
    }

    /**
     * Callbacks for blur (radius) option
     * @param progress - slider progress to set
     * @param tvBlurValue - text view to display current progress to user
     */
    @Override
    public void onRadiusChanged(int progress, TextView tvBlurValue) {
        // Slider callbacks change the working state in place and redraw but add no history entry;
        // a later commit stores the result. Progress 6 shows 6% and sets radius 0.06, a blur of 6%
        // of the shorter image side in renderImage.
        tvBlurValue.setText(String.valueOf(progress)+"%");
        canvasState.shadow.radius = progress / 100f ;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

    }

    /**
     * Callbacks for scaling option
     * @param progress - slider progress to set
     * @param tvScalingValue - text view to display current progress to user
     */
    @Override
    public void onScalingChanged(int progress, TextView tvScalingValue) {
        tvScalingValue.setText(String.valueOf(progress));
        // Progress 86 gives scale 0.86, the default, and 0 falls back to the full fit in
        // renderImage; this label shows the raw number without a percent sign.
        canvasState.scale.value = progress / 100f;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

    }

    /**
     * Callbacks for shadow opacity option
     * @param progress - slider progress to set
     * @param tvOpacityValue - text view to display current progress to user
     */
    @Override
    public void onOpacityChanged(int progress, TextView tvOpacityValue) {
        tvOpacityValue.setText(String.valueOf(progress)+"%");
        // Progress 55 gives opacity 0.55, which renderImage turns into alpha 140.
        canvasState.shadow.opacity = progress / 100f;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();
    }

    /**
     * Callbacks for shadow offset X option
     * @param progress - slider progress to set
     * @param tvOffsetXValue - text view to display current progress to user
     */
    @Override
    public void onOffsetXChanged(int progress, TextView tvOffsetXValue) {
        tvOffsetXValue.setText(String.valueOf(progress)+"%");
        // Progress p becomes an offset of p/100 times the longer image side in renderImage: 12 on
        // a 344-pixel side moves the shadow 41.28 pixels to the right.
        canvasState.shadow.offset.x = progress / 100f;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

    }

    /**
     * Callbacks for shadow offset Y option
     * @param progress - slider progress to set
     * @param tvOffsetYValue - text view to display current progress to user
     */
    @Override
    public void onOffsetYChanged(int progress, TextView tvOffsetYValue) {
        tvOffsetYValue.setText(String.valueOf(progress)+"%");
        // Canvas y grows downward, so a positive value moves the shadow down; the default 0.12 on
        // a 344-pixel side gives 41.28 pixels.
        canvasState.shadow.offset.y = progress / 100f;
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

    }

    /**
     * Nothing needs to happen when a drag starts.
     */
    @Override
    public void onTrackingStarted() {
    }

    @Override
    public void onTrackingStopped() {
        // Ending a drag empties the redo list without committing; the dragged values stay in the
        // working state until a commit stores them.
        canvasView.getUndonePresets().clear();
    }

    /**
     * Stores the current state as a preset and drops the redo history
     */
    @Override
    public void onDirectionSelected() {
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();
        canvasView.getPresets().add(canvasState);

        canvasState = new EditorState(canvasState.image, canvasState.backgroundColor,
                new ShadowStyle(canvasState.shadow.color, new Vec2(canvasState.shadow.offset.x, canvasState.shadow.offset.y), canvasState.shadow.radius, canvasState.shadow.opacity),
                new Scale(canvasState.scale.value), canvasState.colors);
        canvasView.getUndonePresets().clear();
    }

    /**
     * Initializes default canvas settings
     */
    public final void initDefaults(){
        // Changes the working state object in place and leaves its image as is, so setImage can
        // call this before assigning the new image, and onCreate can call it with no image at all.
        EditorState state = canvasState;

        state.backgroundColor = Color.WHITE;

        // Defaults: black shadow at 55% opacity, blur of 6% of the shorter side, offset 12% of the
        // longer side to the left and down, image at 86% of the fit size.
        ShadowStyle shadow = new ShadowStyle();
        shadow.radius = 0.06f;
        shadow.color = Color.BLACK;
        shadow.opacity = 0.55f;
        Vec2 offset = new Vec2();
        offset.x = - 0.12f ;
        offset.y = 0.12f ;
        shadow.offset = offset;

        Scale scale = new Scale();
        scale.value = 0.86f;

        canvasState.scale = scale;
        canvasState.shadow = shadow;

        //default background colors
        ArrayList<Integer> colorPickerColors = new ArrayList<>();
        colorPickerColors.add(ContextCompat.getColor(this, R.color.blue_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.brown_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.green_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.orange_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.red_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.black));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.white));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.red_orange_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.sky_blue_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.violet_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.yellow_color_picker));
        colorPickerColors.add(ContextCompat.getColor(this, R.color.yellow_green_color_picker));

        canvasState.colors = colorPickerColors;
    }

    /**
     * Continues the action that asked for the storage permission
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {

        // The request code is not checked; the stored action alone decides what runs after the
        // grant.
        int action = pendingPermissionAction;
        if(action == ACTION_MAKE_PHOTO) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        }else if(action == ACTION_GALLERY) {

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);

        }else if(action == ACTION_SAVE) {
            // Same save path the EXPORT tool takes when its permission check passes.
            showLoading(getString(R.string.saving), false);
            new SaveImageTask(this).execute();
        }  else if (action == ACTION_SHARE ) {
            showLoading(getString(R.string.processing), false);
            // Renders and writes the image off the main thread, then opens the share chooser on
            // the resulting content URI.
            new AsyncTask<Void, Void, Uri>() {

                protected Uri doInBackground(Void... args) {
                    final Activity activity = MainActivity.this;
                    // Save image to share
                    final Bitmap image = renderImage();
                    File dir = activity.getCacheDir();
                    File file = new File(dir, "images");
                    // remove previously shared images
                    if (file.exists() && file.isDirectory()) {
                        // Each share deletes the earlier files first, so the folder keeps only the
                        // newest shared image.
                        for (String entry : file.list()) {
                            new File(file, entry).delete();
                        }
                    }

                    if (!file.exists())
                        file.mkdir();
                    // Names the file by the current time in milliseconds, so successive shares get
                    // distinct names.
                    String filename = String.valueOf(System.currentTimeMillis());
                    file = new File(file, filename + JPEG_FILE_SUFFIX);
                    // try-with-resources closes the stream even when compress or flush throws; an
                    // error is only printed and a URI is still returned.
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {

                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                        bos.flush();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // The authority must match a FileProvider declared for this package with a
                    // path covering cache/images, or getUriForFile throws
                    // IllegalArgumentException.
                    return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                }

                @Override
                @SuppressLint("WrongConstant")
                protected void onPostExecute(Uri bmpUri) {
                    if (bmpUri != null) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type matches the JPEG written above; the chooser lets the user
                        // pick the receiving app.
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        // This grant lets the receiving app read the content URI without any
                        // storage permission of its own.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        hideLoading();
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied for the RC_WRITE requests.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                // Indices follow the order used in requestStoragePermission: write at 0, read at
                // 1.
                boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // A toast is the only response when either permission is refused; no new request
                // is made.
                if (!writeAccepted || !readAccepted) {
                    Toast.makeText(this, "Please give the permission...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up after setContentView and before anything below uses them.
        setContentView(R.layout.main);
        rootLayout = findViewById(R.id.rootView);
        canvasView = findViewById(R.id.canvasView);
        toolsRecyclerView = findViewById(R.id.rvConstraintTools);
        rotateButton = findViewById(R.id.rotate_image);

        // Asks for storage at start-up; on API 30 and later this leaves the app for the settings
        // screen.
        if(!hasStoragePermission())
        {
            requestStoragePermission();
        }

        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        centerImageView = findViewById(R.id.imgGallery_center);
        centerImageLayout = findViewById(R.id.centerImage_layout);
        // The placeholder with the gallery button shows until setImage swaps in the canvas.
        centerImageLayout.setVisibility(View.VISIBLE);
        canvasView.setVisibility(View.GONE);

        progressDialog= new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);


        // Needs the layout set, since it looks up the ad view; with no connection it shows a
        // blocking alert instead.
        checkConnectionAndLoadAd();


        ImageButton undo = findViewById(R.id.imgUndo);
        ImageButton redo = findViewById(R.id.imgRedo);
        ImageButton imgCamera = findViewById(R.id.imgCamera);
        ImageButton imgGallery = findViewById(R.id.imgGallery);

        canvasView.setCanvasViewListener(this);

        // Canvas Default Values
        initDefaults();
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();

        // Registering events
        undo.setOnClickListener(this);
        redo.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        centerImageView.setOnClickListener(this);

        // Initializing tools list
        toolsRecyclerView.setHasFixedSize(true);

        toolAdapter = new ToolsAdapter(this, this);

        // Lays the tools out in one horizontal row, not reversed.
        RecyclerView.LayoutManager layoutManager = new SpanningLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        toolsRecyclerView.setLayoutManager(layoutManager);
        toolsRecyclerView.setAdapter(toolAdapter);
        // One instance of each dialog fragment is reused for every opening, with this activity as
        // its listener.
        backgroundFragment = new BackgroundFragment();
        backgroundFragment.listener = this;
        shadowFragment = new ShadowFragment();
        shadowFragment.listener = this;
        scalingFragment = new ScalingFragment();
        scalingFragment.listener = this;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // An image shared from another app arrives in EXTRA_STREAM and loads the same way as a
        // gallery pick.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri selectedImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (selectedImage != null) {
                    showLoading(getString(R.string.loading), false);
                    new ImageLoadTask(this, new ImageLoadTask.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            currentBitmap = bitmap;
                            setImage(bitmap);
                            hideLoading();
                        }

                        @Override
                        @SuppressLint("WrongConstant")
                        public void onLoadFailed() {
                            Toast.makeText(getApplicationContext(), getString(R.string.err_failed_import_photo), Toast.LENGTH_LONG).show();
                            hideLoading();
                        }
                    }).execute(selectedImage);
                }

            }

        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentBitmap != null) {

                    // Rotating by -90 degrees turns the bitmap counter-clockwise and swaps its
                    // sides, with filtering on: 400x300 becomes 300x400.
                    int w = currentBitmap.getWidth();

                    int h = currentBitmap.getHeight();

                    Matrix matrix = new Matrix();

                    matrix.preRotate(-90);

                    currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, w, h, matrix, true);

                    // setImage resets the defaults and the history, so earlier edits and undo
                    // entries do not survive a rotation.
                    setImage(currentBitmap);
                    hideLoading();
                }

            }

        });
    }

    /**
     * On API 30 and later only all-files access counts; below that, both the read and the write
     * runtime permissions must be granted.
     */
    public boolean hasStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                return false;
            }
        }
        else {
            int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
        }

    }

    public void requestStoragePermission() {
        // Matches the split in hasStoragePermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                // Opens the settings screen for this package through a package: URI; the result
                // comes back to onActivityResult under MANAGE_EXTERNAL_STORAGE.
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent, MANAGE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, MANAGE_EXTERNAL_STORAGE);
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgUndo:
                // Moves the newest entry to undonePresets and shows the one below it. From [A, B]:
                // B moves, A shows, and onPresetRemoved(A) copies A into the working state. From
                // [A], get on the empty list throws IndexOutOfBoundsException, the catch keeps the
                // last shown state, and only redo can bring A back.
                if (canvasView.presets.size() > 0) {
                    canvasView.undonePresets.add(canvasView.presets.remove(canvasView.presets.size() - 1));
                    try {
                        EditorState preset = canvasView.currentPreset = canvasView.presets.get(canvasView.presets.size() - 1);
                        if (canvasView.listener != null) {
                            canvasView.listener.onPresetRemoved(preset);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // no preset left to show
                    }
                    canvasView.invalidate();
                }
                break;
            case R.id.imgRedo:
                // Reverse of undo: the last undone entry goes back on top and is shown, and
                // onPresetApplied copies it into the working state.
                if (canvasView.undonePresets.size() > 0) {
                    canvasView.presets.add(canvasView.undonePresets.remove(canvasView.undonePresets.size() - 1));
                    try {
                        EditorState preset = canvasView.currentPreset = canvasView.presets.get(canvasView.presets.size() - 1);
                        if (canvasView.listener != null) {
                            canvasView.listener.onPresetApplied(preset);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // no preset left to show
                    }
                    canvasView.invalidate();
                }
                break;
            case R.id.imgCamera:

                // Starts the camera at once when write access is held; the break leaves the switch
                // before the request below.
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                    break;
                }
                // Remembered so onPermissionsGranted can open the camera once the permission is granted.
                pendingPermissionAction = ACTION_MAKE_PHOTO;
                EasyPermissions.requestPermissions(this,
                        getString(R.string.RW_EXTERNAL_STORAGE_REASON),
                        RC_WRITE,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

                break;
            case R.id.imgGallery_center:
            case R.id.imgGallery:
                // On API 30 and later the gallery depends on all-files access instead of
                // EasyPermissions, and no pending action is stored for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(hasStoragePermission())
                    {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
                    }
                    else
                    {
                        requestStoragePermission();
                    }
                }
                else {
                    if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
                    }
                    else {
                        // Remembered so onPermissionsGranted can open the picker once the permission is granted.
                        pendingPermissionAction = ACTION_GALLERY;
                        EasyPermissions.requestPermissions(this,
                                getString(R.string.RW_EXTERNAL_STORAGE_REASON),
                                RC_WRITE,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                }

                break;
        }
    }
    /**
     * Loads the banner ad when a mobile or Wi-Fi network is connected; otherwise shows an alert
     * that cannot be cancelled, whose only button reruns this check, so the alert comes back until
     * a connection is found.
     */
    @SuppressLint("ResourceAsColor")
    public final void checkConnectionAndLoadAd() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // a network type the device does not support has no info
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            // The ad view comes from the main layout, so setContentView must run before this;
            // onCreate calls it first.
            AdView adView = findViewById(R.id.adView);

            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);

            alertDialog.setMessage("Please Check Your Internet Connection");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Try Again",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            retryConnectionCheck(MainActivity.this);
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Static entry the alert's button uses to rerun the connection check on the given activity.
     */
    public static void retryConnectionCheck(MainActivity mainActivity) {
        mainActivity.checkConnectionAndLoadAd();
    }

    /**
     * Stores the current state as a preset, keeping the redo history
     */
    @Override
    public void onDismissed() {
        canvasView.currentPreset = canvasState;
        canvasView.invalidate();
        canvasView.getPresets().add(canvasState);

        canvasState = new EditorState(canvasState.image, canvasState.backgroundColor,
                new ShadowStyle(canvasState.shadow.color, new Vec2(canvasState.shadow.offset.x, canvasState.shadow.offset.y), canvasState.shadow.radius, canvasState.shadow.opacity),
                new Scale(canvasState.scale.value), canvasState.colors);
    }

    @Override
    public void onPresetRemoved(EditorState state) {
        // Undo shows an earlier entry; the working state becomes a copy of it, so later edits
        // leave the stored entry unchanged. The current colors list is kept rather than the
        // entry's.
        canvasState = new EditorState(state.image, state.backgroundColor,
                new ShadowStyle(state.shadow.color, new Vec2(state.shadow.offset.x, state.shadow.offset.y), state.shadow.radius, state.shadow.opacity),
                new Scale(state.scale.value), canvasState.colors);
    }

    @Override
    public void onPresetApplied(EditorState state) {
        // Same copy as onPresetRemoved, for the entry that redo puts back on top.
        canvasState = new EditorState(state.image, state.backgroundColor,
                new ShadowStyle(state.shadow.color, new Vec2(state.shadow.offset.x, state.shadow.offset.y), state.shadow.radius, state.shadow.opacity),
                new Scale(state.scale.value), canvasState.colors);

    }

    /**
     * Returns the label from the package manager, or (unknown) when this package's info cannot be
     * found.
     */
    public String getAppName() {
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * Writes the JPEG at quality 100: below API 29 into dir, creating dir if needed, and
     * broadcasts a media scan; from 29 on into MediaStore under Pictures/<save_dir_name>. Returns
     * the path dir/fileName, or throws an IOException when writing fails.
     */
    public File saveBitmap(Bitmap bitmap, File dir, String fileName) throws IOException {
        //create a file to write bitmap data
        File file=null;
        try {
            // Below API 29 the JPEG goes straight to a file in dir, the finally block closes the
            // stream even if flush throws, and the media scanner is then told to index the file.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
            {
                if (!dir.exists()) {
                    // Make it, if it doesn't exist
                    dir.mkdirs();
                }
                File imageFile = new File(dir, fileName);
                FileOutputStream out = new FileOutputStream(imageFile);
                BufferedOutputStream bos = new BufferedOutputStream(out);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                try {
                    bos.flush();
                } finally {
                    bos.close();
                }

                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(imageFile));
                sendBroadcast(scanIntent);
            }

            // These values are built on every version but used only by the API 29 and later insert
            // below, where RELATIVE_PATH and IS_PENDING are supported.
            String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.save_dir_name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);
            // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division
            // by 1000 on the first only.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // IS_PENDING set to 1 hides the entry from other apps while the bytes are still being
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream stream = getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
                // The image is ready: other apps may see it now.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
            }
            // On API 29 and later this File only names dir/fileName; the bytes themselves sit in
            // the MediaStore entry.
            file = new File(dir,fileName);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return file;
    }
}
