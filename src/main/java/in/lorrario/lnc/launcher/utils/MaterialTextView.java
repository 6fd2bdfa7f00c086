/*
 * A text view that sets one of ConstantData's asset typefaces from the customFont attribute of the
 * MaterialTextView styleable during inflation. Here 1 selects bold and 2 selects italic. Only the
 * constructors that receive an AttributeSet apply a font.
 */
package in.lorrario.lnc.launcher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import in.lorrario.lnc.launcher.R;

public class MaterialTextView extends AppCompatTextView {
    private static final int FONT_HELVETICA_BOLD = 0x01;
    private static final int FONT_HELVETICA_ITALIC = 0x02;

    public MaterialTextView(Context context) {
        // Without attributes, no custom typeface is set and the view keeps the default.
        super(context);
    }

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public MaterialTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    @SuppressLint("NewApi")
    private void parseAttributes(Context context, AttributeSet attrs) {
        // In the layout editor, the view returns before the shared typefaces are loaded, so
        // previews show the default font.
        if (isInEditMode()){
            return;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MaterialTextView);
        // A missing or unmatched value falls back to regular.
        int font = values.getInt(R.styleable.MaterialTextView_customFont, 0);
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
        // The TypedArray is recycled after the single read and not touched afterwards.
        values.recycle();
    }


}
