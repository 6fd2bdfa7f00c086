/*
 * An edit text that applies the bold, italic or regular asset typeface from the customFont
 * attribute of the MyEditText styleable, where 1 means bold and 2 means italic. Only the
 * attribute-taking constructors set a font.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import in.lorrario.lnc.launcher.R;

public class MyEditText extends AppCompatEditText{

    private static final int FONT_HELVETICA_BOLD = 0x01;
    private static final int FONT_HELVETICA_ITALIC = 0x02;

    /**
     * No attributes are available here, so the default typeface stays.
     */
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Edit mode is checked here and again inside init; either check alone keeps previews on
        // the default font.
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        // The MyEditText styleable and its customFont index are the generated resource names this
        // lookup relies on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
        // Values not listed fall back to regular.
        int fontType = a.getInt(R.styleable.MyEditText_customFont, 0);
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
        // The array is released only after the font value has been read.
        a.recycle();
    }
}
