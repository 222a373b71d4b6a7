/*
 * Per-stroke record holding its point range in a shared buffer, its bounding box and its style.
 */
package stroke;

final class StrokeInfo {
    public int color;
    public int endIndex;
    public int kind;
    public short maxX;
    public short maxY;
    public short minX;
    public short minY;
    public int size;
    public int startIndex;
    public int width = 2;

    StrokeInfo() {
    }
}
