/*
 * Mutable bundle of the editor's current image, background colour, shadow settings, scale and
 * colour palette; ShadowFragment reads its shadow and colors fields through
 * MainActivity.canvasState.
 */
package app.shadow.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class EditorState {
    public Bitmap image;
    public Integer backgroundColor;
    public ShadowStyle shadow;
    public Scale scale;
    public ArrayList<Integer> colors;

    public EditorState() {

    }

    public EditorState(Bitmap image, Integer backgroundColor, ShadowStyle shadow, Scale scale, ArrayList<Integer> colors) {
        this.image = image;
        this.backgroundColor = backgroundColor;
        this.shadow = shadow;
        this.scale = scale;
        this.colors = colors;
    }
}
