/*
 * Checks that the custom widgets on the login screen and in a downloaded-application row get the
 * CustomFont face that their layout names. assertSame is used, so each widget must hold the very
 * instance that CustomFont keeps, not an equal copy. The failure mark is checked twice: its face
 * must come from the fontawesome asset, and that font, loaded through java.awt, must be able to
 * draw the view's text.
 */
package in.lorrario.lnc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import in.lorrario.lnc.launcher.activity.AuthenticationActivity;
import in.lorrario.lnc.launcher.utils.ConstantData.CustomFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Each styled widget takes its face from the font attribute that its layout gives it. */
@RunWith(RobolectricTestRunner.class)
public class StyledWidgetsTest {

    @Test
    public void layoutsGiveEachWidgetTheFaceOfItsFontAttribute() throws Exception {
        Activity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The text fields, check box, button and labels each get a different face.
        assertSame(CustomFont.fontOpenSansRegular, typeface(login.findViewById(R.id.etLoginUsername)));
        assertSame(CustomFont.fontOpenSansItalic, typeface(login.findViewById(R.id.chkLoginRememberMe)));
        assertSame(CustomFont.fontOpenSansBold, typeface(login.findViewById(R.id.btnLoginSignIn)));
        assertSame(CustomFont.fontOpenSansRegular, typeface(login.findViewById(R.id.tvDeviceId)));
        assertSame(CustomFont.fontOpenSansItalic, typeface(login.findViewById(R.id.tvVersion)));

        // MaterialButton numbers its faces the other way round: 2 is bold.
        View row = login.getLayoutInflater().inflate(R.layout.row_downloaded_application, null);
        assertSame(CustomFont.fontOpenSansBold, typeface(row.findViewById(R.id.tvInstall)));
        assertSame(CustomFont.fontOpenSansBold, typeface(row.findViewById(R.id.tvApplicationName)));

        // The shadow of the typeface records the asset name it was created from.
        ShadowLegacyTypeface icons = Shadow.extract(typeface(row.findViewById(R.id.tvFail)));
        assertEquals("fontawesome-webfont.ttf", icons.getFontDescription().getFamilyName());
        // A failed download shows its mark only if that font draws the character.
        java.awt.Font iconFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,
                login.getAssets().open("fontawesome-webfont.ttf"));
        // canDisplayUpTo returns -1 when the font can draw every character, so any value below 0
        // means the whole text.
        assertTrue(iconFont.canDisplayUpTo(((TextView) row.findViewById(R.id.tvFail)).getText().toString()) < 0);
    }

    private static Typeface typeface(View view) {
        // Every view passed here must be a TextView or a subclass of it; any other view fails the
        // cast.
        return ((TextView) view).getTypeface();
    }
}
