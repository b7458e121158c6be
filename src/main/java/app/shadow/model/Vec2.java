/*
 * Mutable float pair, used as the shadow offset in ShadowStyle.
 */
package app.shadow.model;

public class Vec2 {
    public float x, y;

    public Vec2() {

    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
