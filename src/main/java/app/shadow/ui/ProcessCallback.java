package app.shadow.ui;

import androidx.palette.graphics.Palette;

import dropshadow.app.MainActivity;

/**
 * Adds the colours of the photo's palette to the colour grids, after the default colours.
 */
public class ProcessCallback implements Palette.PaletteAsyncListener {
    public final MainActivity activity;

    public ProcessCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        // The colors list is shared by every copy of the working state, so all of them see these.
        for (Palette.Swatch swatch : palette.getSwatches()) {
            activity.canvasState.colors.add(swatch.getRgb());
        }
    }
}
