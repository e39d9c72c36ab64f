package unnamed;

/**
 * One slot of a collage layout; every value is a fraction of the screen width.
 */
public class CollageItem {
    /**
     * A fraction of the frame width on both axes: 0.5 on a 1080 px frame places the slot at 540
     * px.
     */
    public float x;
    public float y;
    public float width;
    public float height;
}
