/*
 * Shadow parameters; ShadowFragment shows radius, opacity and each offset component multiplied by
 * 100 as percentages, so 0.25 appears as 25%.
 */
package app.shadow.model;

public class ShadowStyle {
    public int color;
    public Vec2 offset;
    public float radius;
    public float opacity;

    public ShadowStyle() {

    }

    public ShadowStyle(int color, Vec2 offset, float radius, float opacity) {
        this.color = color;
        this.offset = offset;
        this.radius = radius;
        this.opacity = opacity;
    }
}
