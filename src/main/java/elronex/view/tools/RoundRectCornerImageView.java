/*
 * An ImageView that clips everything it draws to a rectangle with rounded corners of an 18-pixel
 * radius.
 */
package elronex.view.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {
    private float cornerRadius = 18.0f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    private void initPath() {
        this.path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt from the current size on each draw so the clip follows resizes,
        // and the path is reset so old shapes don't pile up.
        this.rect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        this.path.reset();
        this.path.addRoundRect(this.rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // Clipping before the superclass draws keeps the image inside the rounded shape.
        canvas.clipPath(this.path);
        super.onDraw(canvas);
    }
}
