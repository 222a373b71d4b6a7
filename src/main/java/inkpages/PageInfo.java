package inkpages;

import com.evernote.eninkcontrol.model.PUPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One ink page: its size and the strokes drawn on it, each a list of points in page coordinates
 * with the pen's colour and width.
 */
public class PageInfo {
    public float width;
    public float height;
    public final List<Stroke> strokes = new ArrayList<>();

    public PageInfo(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public static class Stroke {
        public final int color;
        public final int width;
        public final List<PUPointF> points = new ArrayList<>();

        public Stroke(int color, int width) {
            this.color = color;
            this.width = width;
        }
    }
}
