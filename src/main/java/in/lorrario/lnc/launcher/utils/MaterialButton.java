/*
 * A button that applies one of ConstantData's asset typefaces, chosen by the materialButtonFont
 * XML attribute when the view is inflated. Here 1 selects italic and 2 selects bold, the reverse
 * of the other custom widgets in this package.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import in.lorrario.lnc.launcher.R;

public class MaterialButton extends AppCompatButton {

    private static final int FONT_HELVETICA_ITALIC = 0x01;
    private static final int FONT_HELVETICA_BOLD = 0x02;

    /**
     * When built from code without attributes, no typeface is applied and the platform default
     * stays.
     */
    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Layout previews return early with the default font, so CustomFont and its asset loading
        // are never touched in the editor.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton);
        // Absent or unknown values fall back to the regular font.
        int fontType = a.getInt(R.styleable.MaterialButton_materialButtonFont, 0);
        switch (fontType) {
            case FONT_HELVETICA_ITALIC:
                setTypeface(ConstantData.CustomFont.fontOpenSansItalic);
                break;
            case FONT_HELVETICA_BOLD:
                setTypeface(ConstantData.CustomFont.fontOpenSansBold);
                break;
            default:
                setTypeface(ConstantData.CustomFont.fontOpenSansRegular);
                break;
        }
        // The array is recycled only after the value is read, and it must not be used after this
        // call.
        a.recycle();
    }
}
