package animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.view.View;

/** A still copy of a view, for animating in its place. */
public final class ViewSnapshot {
    private ViewSnapshot() {
    }

    /** An image view showing what the view draws now, at its size (at least one pixel). */
    public static ImageView snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ImageView image = new ImageView(view.getContext());
        image.setImageBitmap(bitmap);
        return image;
    }
}
