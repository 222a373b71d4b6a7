package stroke;

/**
 * Holds a default paint from the factory and a default color.
 */
public class StrokeStyle {
    public drawing.Paint2 paint = drawing.PaintFactory.create(3);
    // opaque red
    public int color = -65536;
}
