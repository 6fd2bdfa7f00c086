/*
 * A plain (non-AppCompat) button that applies the bold, italic or regular asset typeface from the
 * customFont attribute of the MyButton styleable. Here 1 means bold and 2 means italic, and
 * inflation from XML is the only path that sets a font.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import in.lorrario.lnc.launcher.R;

public class MyButton extends Button {
    private static final int FONT_HELVETICA_BOLD = 0x01;
    private static final int FONT_HELVETICA_ITALIC = 0x02;

    /**
     * The code-only constructor skips init, so such buttons use the platform font.
     */
    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Edit mode leaves the default font so that previews never load the asset typefaces.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
        // Anything other than 1 or 2 gives the regular font.
        int fontType = a.getInt(R.styleable.MyButton_customFont, 0);
        switch (fontType) {
            case FONT_HELVETICA_BOLD:
                setTypeface(ConstantData.CustomFont.fontOpenSansBold);
                break;
            case FONT_HELVETICA_ITALIC:
                setTypeface(ConstantData.CustomFont.fontOpenSansItalic);
                break;
            default:
                setTypeface(ConstantData.CustomFont.fontOpenSansRegular);
                break;
        }
        // Recycling comes after the value is read, as the TypedArray is invalid afterwards.
        a.recycle();
    }
}
