package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners with the given radius and draws a border
 * of the given width and colour along the rounded edge; a radius of 0 keeps square corners.
 */
public class RoundedTransform implements Transformation {
    private final int borderWidth;
    private final int radius;
    private final int borderColor;

    public RoundedTransform(int borderWidth, int radius, int borderColor) {
        this.borderWidth = borderWidth;
        this.radius = radius;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // The stroke is centred on its path, so the path is inset by half the width to keep
            // the border inside the image, with the corner radius reduced to match.
            float inset = borderWidth / 2f;
            float borderRadius = Math.max(radius - inset, 0);
            canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), borderRadius, borderRadius, borderPaint);
        }

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded(borderWidth=" + borderWidth + ", radius=" + radius + ", borderColor=" + borderColor + ")";
    }
}
