/*
 * Holds a single float scale value; the no-argument constructor leaves it 0.
 */
package app.shadow.model;

public class Scale {
    public float value;

    public Scale() {

    }

    public Scale(float value) {
        this.value = value;
    }
}
