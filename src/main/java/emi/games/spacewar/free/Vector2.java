package emi.games.spacewar.free;

/**
 * A point or velocity in world units.
 */
public class Vector2 {
    /**
     * Public and mutable: one instance held in several places changes for all of them.
     */
    public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
