/*
 * A check box that applies the bold, italic or regular asset typeface while inflating, where 1
 * means bold and 2 means italic. Its attribute is read from the MyCheckView styleable, not from
 * one named after this class.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import in.lorrario.lnc.launcher.R;

public class MyCheckBox extends AppCompatCheckBox {

    private static final int FONT_HELVETICA_BOLD = 0x01;
    private static final int FONT_HELVETICA_ITALIC = 0x02;

    /**
     * A check box created in code gets no custom typeface.
     */
    public MyCheckBox(Context context) {
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Previews in the layout editor keep the default font and never reach CustomFont.
        if (isInEditMode()) {
            return;
        }
        // R.styleable.MyCheckView and MyCheckView_customFont are the generated names that this
        // lookup depends on.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MyCheckView);
        // The default of 0 and unknown values select the regular font.
        int font = values.getInt(R.styleable.MyCheckView_customFont, 0);
        switch (font) {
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
        // The array is released after the single read.
        values.recycle();
    }
}
