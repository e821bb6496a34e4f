/*
 * A TextView that loads a font from an asset path through TypefaceLoader when it is built.
 */
package elronex.view.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import typeface.TypefaceLoader;

public class GothamTextView extends TextView{

    public GothamTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }
    private void applyFont() {
        // The font is skipped in the layout editor preview, which then shows the default typeface.
        if (!isInEditMode()) {
            Typeface normalTypeFace = TypefaceLoader.load(getContext(), "fonts/LatoTR-Light.ttf");
            setTypeface(normalTypeFace);
        }
    }
}
