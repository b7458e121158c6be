/*
 * Renders a square editing canvas: each state in the presets list is drawn in order, then the
 * current state on top. Each state fills its background color if it has one, fits its image to the
 * view, applies the user scale and centers the image. A dark rectangle is painted under the bitmap
 * so the paint's shadow layer forms a drop shadow. onMeasure keeps width and height equal, and
 * every state reuses the same bounds rect and paint.
 */
package dropshadow.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.image.shadoweditor.R;

import app.shadow.model.EditorState;
import app.shadow.model.ShadowStyle;

import java.util.ArrayList;

public class CanvasView extends View {

    /**
     * Both are set to the measured width in onMeasure, so the drawing math treats the view as a
     * square.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Drawn last, over all presets. onDraw reads its image without checking the state itself for
     * null, so it must be set before the first draw.
     */
    public EditorState currentPreset;
    public Bitmap currentBitmap;
    public Bitmap canvasBitmap;
    public PresetChangeListener listener;
    /**
     * States drawn beneath the current preset, oldest first. Each one is painted whole, so a later
     * state with a background color covers the earlier ones.
     */
    public ArrayList<EditorState> presets = new ArrayList<>();
    public ArrayList<EditorState> undonePresets = new ArrayList<>();
    public Paint paint;
    public RectF bounds;

    public interface PresetChangeListener {
        void onPresetApplied(EditorState state);
        void onPresetRemoved(EditorState state);
    }

    // region CONSTRUCTOR         //
    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        // Software layer so the paint's shadow layer is rendered under the rectangle, which
        // hardware acceleration does not draw on every platform level.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Startup placeholder. onDraw replaces it with each state's image before using it.
        currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_logo);
    }
    // endregion

    // region GETTER & SETTER     //
    public ArrayList<EditorState> getPresets() {
        return presets;
    }

    public ArrayList<EditorState> getUndonePresets() {
        return undonePresets;
    }



    // endregion

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the width the parent granted, e.g. a 1080-wide slot measures as 1080 by
        // 1080.
        int size = getMeasuredWidth();
        viewWidth = size;
        viewHeight = size;
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White base for frames where no state sets a background color.
        canvas.drawColor(Color.WHITE);
        for (EditorState state : presets) {
            // States with no image are skipped entirely, background included.
            if (state.image == null) {
                continue;
            }
            currentBitmap = state.image;
            if(state.backgroundColor!=null) {
                // drawColor fills the whole canvas, not just the image area.
                canvas.drawColor(state.backgroundColor);
            }
            // Logic to translate image depending on currentBitmap dimension
            float userScale = state.scale.value;
            // Fit scale keeps the whole image inside the square, e.g. view 1000 and bitmap 500x250
            // gives min(2, 4) = 2.
            float scale = Math.min((float)viewWidth/(float)currentBitmap.getWidth(),(float)viewHeight/(float)currentBitmap.getHeight());
            // A user scale of 0 counts as unset and keeps the plain fit. Otherwise it multiplies
            // the fit, e.g. 0.5 turns 2 into 1.
            if(userScale!=0){
                scale = scale * userScale;
            }
            // Centers the scaled image: with scale 1 and a 500x250 bitmap in a 1000 view, bounds
            // are 250,375 to 750,500.
            float left = (viewWidth / 2) - ((currentBitmap.getWidth() / 2) * scale);
            float top = (viewHeight / 2) - ((currentBitmap.getHeight() / 2) * scale);
            float right = left+(currentBitmap.getWidth()*scale);
            float bottom = top+(currentBitmap.getHeight()*scale);
            bounds.set(left,top,right,bottom);
            float minSide = Math.min(bounds.width(),bounds.height());
            float maxSide = Math.max(bounds.width(),bounds.height());
            ShadowStyle shadow = state.shadow;
            if (shadow != null) {
                // Blur is a fraction of the short side and offsets are fractions of the long side,
                // so the shadow scales with the image. Opacity 0..1 becomes alpha 0..255, e.g.
                // radius 0.1 on a 250 side blurs 25 px.
                paint.setShadowLayer(shadow.radius * minSide, maxSide * shadow.offset.x, maxSide * shadow.offset.y, ColorUtils.setAlphaComponent(shadow.color, (int) (shadow.opacity * 255)));
            } else {
                paint.clearShadowLayer();
            }
            // The rectangle casts the shadow. The bitmap goes on top with a null paint, so it
            // casts none of its own and covers the rectangle wherever the image is opaque.
            canvas.drawRect(bounds,paint);
            canvas.drawBitmap(currentBitmap,null,bounds,null);
        }
        // Returns with only the presets drawn when the current state has no image.
        if(currentPreset.image==null){
            return;
        }
        currentBitmap = currentPreset.image;
        if(currentPreset.backgroundColor!=null) {
            canvas.drawColor(currentPreset.backgroundColor);
        }
        // Logic to translate image depending on currentBitmap dimension
        float userScale = currentPreset.scale.value;
        // Same fit, center and shadow steps as the loop above, applied to the current state so it
        // lands on top.
        float scale = Math.min((float)viewWidth/(float)currentBitmap.getWidth(),(float)viewHeight/(float)currentBitmap.getHeight());
        if(userScale!=0){
            scale = scale * userScale;
        }
        float left = (viewWidth / 2) - ((currentBitmap.getWidth() / 2) * scale);
        float top = (viewHeight / 2) - ((currentBitmap.getHeight() / 2) * scale);
        float right = left+(currentBitmap.getWidth()*scale);
        float bottom = top+(currentBitmap.getHeight()*scale);
        bounds.set(left,top,right,bottom);
        float minSide = Math.min(bounds.width(),bounds.height());
        float maxSide = Math.max(bounds.width(),bounds.height());
        ShadowStyle shadow = currentPreset.shadow;
        if (shadow != null) {
            paint.setShadowLayer(shadow.radius * minSide, maxSide * shadow.offset.x, maxSide * shadow.offset.y, ColorUtils.setAlphaComponent(shadow.color, (int) (shadow.opacity * 255)));
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawRect(bounds,paint);
        canvas.drawBitmap(currentBitmap,null,bounds,null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the offscreen bitmap on every size change with one matching the new size at 4
        // bytes per pixel.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(canvasBitmap);
    }

    public void setCanvasViewListener(PresetChangeListener l) {
        this.listener  = l;
    }
}
