/*
 * A TextView that shows the icon font from a bundled asset, whatever the XML says. The typeface is
 * held in one static field shared by all instances: the first construction outside edit mode loads
 * it, and later ones reuse it.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class TextAwesome extends TextView {

    private final static String TAG = "TextAwesome";
    /**
     * Static and set lazily, so the asset is read once per process while loading succeeds.
     */
    private static Typeface font;

    public TextAwesome(Context context) {
        super(context);
        setFont(context);
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        if (isInEditMode()) {
            return;
        }
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            } catch (RuntimeException e) {
                // A failed load is only logged and font stays null, so the view keeps the default
                // typeface and the next construction tries to load it again.
                Log.e(TAG, "Font awesome not loaded");
            }
        }
        setTypeface(font);
    }
}
