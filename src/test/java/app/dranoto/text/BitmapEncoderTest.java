/*
 * Renders real bitmaps under Robolectric's native graphics and checks them pixel by pixel. The
 * text helper sets up red text in the AMCAP font on yellow. ink bounds every pixel that differs
 * from the corner, which the tests take to be background. maxAlpha finds the most opaque pixel.
 * count and near from Screens count pixels close to a colour.
 */
package app.dranoto.text;

import static app.dranoto.text.Screens.count;
import static app.dranoto.text.Screens.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import app.dranoto.text.Classs.BitmapEncoder;
import app.dranoto.text.Classs.TextComp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The renderer's rules: frame size, centring, wrapping, stroke and opacity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapEncoderTest {

    /**
     * Gives the encoder access to the font assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void centresTheTextOnTheBackground() {
        Bitmap bm = BitmapEncoder.createTransparentText(context, text("O", 60), 100);
        assertEquals(300, bm.getWidth());
        assertEquals(300, bm.getHeight());
        // The corner lies outside the centred text, so it shows the background.
        assertEquals(Color.YELLOW, bm.getPixel(0, 0));
        Rect ink = ink(bm);
        assertTrue(ink.toString(), Math.abs(ink.left - (300 - ink.right)) <= 4);
        // The vertical tolerance is wider because the layout centres the line box, not the glyph's
        // ink.
        assertTrue(ink.toString(), Math.abs(ink.top - (300 - ink.bottom)) <= 12);
    }

    @Test
    public void wrapsLongTextInsideTheFrame() {
        TextComp tc = text("many words that could never fit on a single line", 40);
        Rect ink = ink(BitmapEncoder.createTransparentText(context, tc, 100));
        // The 10-pixel margin less 2 leaves room for anti-aliasing and glyph overhang.
        assertTrue(ink.toString(), ink.left >= 8 && ink.right <= 292);
        // Taller than three lines of 40 pixels, so the text must have wrapped.
        assertTrue(ink.toString(), ink.height() > 3 * 40);
    }

    @Test
    public void outlinesOnlyWhenAStrokeColourIsSet() {
        TextComp tc = text("W", 100);
        // Stroke colour 0 draws no outline. With blue set, both the outline and the red fill must
        // show, since the fill is drawn on top.
        assertEquals(0, count(BitmapEncoder.createTransparentText(context, tc, 100), near(Color.BLUE)));
        tc.colorStroke = Color.BLUE;
        Bitmap stroked = BitmapEncoder.createTransparentText(context, tc, 100);
        assertTrue(count(stroked, near(Color.BLUE)) > 200);
        assertTrue(count(stroked, near(Color.RED)) > 200);
    }

    @Test
    public void drawsTheTextAtTheGivenOpacity() {
        TextComp tc = text("W", 100);
        // With a transparent background, each pixel's alpha is the text's own.
        tc.colorBackground = 0;
        assertEquals(255, maxAlpha(BitmapEncoder.createTransparentText(context, tc, 100)));
        // 255 * 40 / 100 = 102, with a delta of 2 for anti-aliased edges.
        assertEquals(102, maxAlpha(BitmapEncoder.createTransparentText(context, tc, 40)), 2);
    }

    private static TextComp text(String text, int size) {
        TextComp tc = new TextComp();
        tc.text = text;
        tc.font = "AMCAP";
        tc.sizeFont = size;
        tc.colorText = Color.RED;
        tc.colorBackground = Color.YELLOW;
        return tc;
    }

    /**
     * Coordinates are inclusive, because union(x, y) stretches right and bottom to the pixel
     * itself. Returns null when every pixel matches the corner.
     */
    private static Rect ink(Bitmap bm) {
        Rect r = null;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (bm.getPixel(x, y) != bm.getPixel(0, 0)) {
                    if (r == null) {
                        r = new Rect(x, y, x, y);
                    }
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    private static int maxAlpha(Bitmap bm) {
        int max = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                max = Math.max(max, Color.alpha(bm.getPixel(x, y)));
            }
        }
        return max;
    }
}
