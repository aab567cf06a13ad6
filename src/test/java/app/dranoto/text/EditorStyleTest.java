/*
 * Works each editor's text and background menus as a user would and judges every change from the
 * still preview's pixels. Presence means more than 300 pixels match Screens.near for a colour, and
 * absence means none do. Each test first checks the text menu's row titles through editText, then
 * size and font through resizeAndChangeFont, then colour, texture and background choices.
 * pickColour returns the colour the picker opened with, which gives each editor's current colour
 * before the change. The runner is not parameterized because every editor has a different menu.
 */
package app.dranoto.text;

import static app.dranoto.text.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import app.dranoto.text.Activity.ActivityBlinkingStroke;
import app.dranoto.text.Activity.ActivityFade;
import app.dranoto.text.Activity.MainActivity;
import app.dranoto.text.Activity.StripeActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Each editor's text and background menus, as a user works them, seen in the still preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStyleTest {

    /**
     * Colours the tests look for in previews and GIFs; RED, GREEN and BLUE are also targets for
     * touches on the colour picker.
     */
    private static final int GOLD = 0xFFD4A017, MAGENTA = 0xFFC2185B, RED = Color.RED, GREEN = Color.GREEN,
            BLUE = Color.BLUE;
    /**
     * Font menu titles every editor must list in this order.
     */
    private static final List<String> FONTS = Arrays.asList("AMCAP", "ChelaOne", "Coolvetica");

    @Test
    public void glitter() throws Exception {
        MainActivity a = start(MainActivity.class);
        // The default glitter text must show at least 300 gold pixels before any change.
        assertTrue(count(still(a), near(GOLD)) > 300);
        assertEquals(Arrays.asList("Edit text", "Text size", "Font", "Texture", "Stroke colour", "Remove stroke"),
                editText(a));
        resizeAndChangeFont(a, "46", 0);

        // Row 3 opens the texture strip, and its second item replaces the gold look with magenta.
        AdapterView<?> strip = pickTexture(a, 3);
        assertEquals(0, count(still(a), near(GOLD)));
        assertTrue(count(still(a), near(MAGENTA)) > 300);
        // Back closes the open strip instead of leaving the screen.
        a.onBackPressed();
        assertEquals(View.GONE, strip.getVisibility());
        assertFalse(a.isFinishing());

        textMenu(a, 4);
        // Row 4 is the stroke colour; its picker opens at white, and a blue stroke puts blue
        // pixels into the still.
        assertEquals(Color.WHITE, pickColour(BLUE, true));
        assertTrue(count(still(a), near(BLUE)) > 300);
        textMenu(a, 4);
        // Cancelling the picker with red must leave the stroke unchanged, so no red appears.
        pickColour(RED, false);
        assertEquals(0, count(still(a), near(RED)));
        // Row 5 removes the stroke, which takes the blue pixels away again.
        textMenu(a, 5);
        assertEquals(0, count(still(a), near(BLUE)));

        click(a, R.id.backgroundBtn);
        assertEquals(Arrays.asList("Solid colour", "Transparent"), pickRow(0));
        assertEquals(Color.WHITE, pickColour(GREEN, true));
        // Pixel (0,0) is taken as background, since the text does not reach the corner.
        assertTrue(near(GREEN).test(still(a).getPixel(0, 0)));
        click(a, R.id.backgroundBtn);
        pickRow(1);
        // Shifting a GIF pixel's ARGB value right by 24 keeps only its alpha byte. The test
        // expects 0 at the corner and counts fully opaque pixels across the middle row, where the
        // text lies.
        assertEquals(0, Color.alpha(still(a).getPixel(0, 0)));

        // The transparent background stays transparent in the GIF, and the text does not.
        Gif gif = decode(send(a));
        assertEquals(0, gif.first.getRGB(0, 0) >>> 24);
        int opaque = 0;
        for (int x = 0; x < gif.width; x++) {
            opaque += gif.first.getRGB(x, gif.height / 2) >>> 24 == 255 ? 1 : 0;
        }
        assertTrue(opaque > 10);
    }

    @Test
    public void fade() {
        ActivityFade a = start(ActivityFade.class);
        assertTrue(count(still(a), near(RED)) > 300);
        // The fade editor's text colour picker opens at red, and choosing blue must replace every
        // red pixel.
        assertEquals(Arrays.asList("Edit text", "Text size", "Font", "Text colour"), editText(a));
        resizeAndChangeFont(a, "46", 1);
        textMenu(a, 3);
        assertEquals(RED, pickColour(BLUE, true));
        assertEquals(0, count(still(a), near(RED)));
        assertTrue(count(still(a), near(BLUE)) > 300);
        // Leaves a green background, so blue pixels in the frames can come only from the text.
        changeBackground(a, Color.WHITE);

        // The frames fade in: 15 % of the text colour is still far from it, 100 % is it.
        List<Bitmap> frames = previewFrames(a);
        assertEquals(0, count(frames.get(0), near(BLUE)));
        assertTrue(count(frames.get(3), near(BLUE)) > 300);
    }

    @Test
    public void blinkingStroke() {
        ActivityBlinkingStroke a = start(ActivityBlinkingStroke.class);
        assertTrue(count(still(a), near(Color.WHITE)) > 300);
        assertEquals(Arrays.asList("Edit text", "Text size", "Font", "Text colour"), editText(a));
        resizeAndChangeFont(a, "78", 0);
        textMenu(a, 3);
        assertEquals(Color.WHITE, pickColour(BLUE, true));
        assertTrue(count(still(a), near(BLUE)) > 300);
        // After this call the background is green, so frames 0 and 2 can be told apart by their
        // corner pixel.
        changeBackground(a, Color.BLACK);

        // Plain; stroke in the text colour; colours swapped; swapped with a stroke.
        List<Bitmap> frames = previewFrames(a);
        assertTrue(near(GREEN).test(frames.get(0).getPixel(0, 0)));
        // Stroke frames are checked by comparison: a stroke in the text colour adds more pixels of
        // that colour than the plain frame before it.
        assertTrue(count(frames.get(1), near(BLUE)) > count(frames.get(0), near(BLUE)));
        assertTrue(near(BLUE).test(frames.get(2).getPixel(0, 0)));
        assertTrue(count(frames.get(3), near(GREEN)) > count(frames.get(2), near(GREEN)));
    }

    @Test
    public void stripe() {
        StripeActivity a = start(StripeActivity.class);
        // Both stripe colours start as black and white, and the pickers below confirm these as
        // their start colours.
        assertTrue(count(still(a), near(Color.BLACK)) > 300);
        assertTrue(count(still(a), near(Color.WHITE)) > 300);
        assertEquals(Arrays.asList("Edit text", "Text size", "Font", "Stripe colour 1", "Stripe colour 2", "Texture"),
                editText(a));
        resizeAndChangeFont(a, "75", 1);
        textMenu(a, 3);
        assertEquals(Color.BLACK, pickColour(RED, true));
        textMenu(a, 4);
        assertEquals(Color.WHITE, pickColour(BLUE, true));
        assertEquals(0, count(still(a), near(Color.BLACK)));
        assertTrue(count(still(a), near(RED)) > 300);
        assertTrue(count(still(a), near(BLUE)) > 300);

        Bitmap before = still(a);
        // The stripe texture sits at row 5, and picking it must change the still.
        pickTexture(a, 5);
        assertFalse(still(a).sameAs(before));
        changeBackground(a, Color.LTGRAY);
    }

    /** Edits the text, first to nothing, which warns and keeps the dialog; returns the menu's rows. */
    private static List<String> editText(Activity a) {
        // Row 0 opens the text dialog. The rows returned are the menu titles seen before the pick.
        List<String> rows = textMenu(a, 0);
        Dialog d = enter(R.id.inputET, "   ", R.id.okTextBtn);
        assertEquals(a.getString(R.string.warning_text_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        Bitmap before = still(a);
        enter(R.id.inputET, "Hi", R.id.okTextBtn);
        assertFalse(d.isShowing());
        // Changing the text to "Hi" must redraw the still.
        assertFalse(still(a).sameAs(before));
        return rows;
    }

    private static void resizeAndChangeFont(Activity a, String size, int font) {
        textMenu(a, 1);
        // The size field opens showing the editor's current size, for example "46" for glitter.
        assertEquals(size, ((EditText) dialog().findViewById(R.id.fontSizeET)).getText().toString());
        Dialog d = enter(R.id.fontSizeET, "", R.id.fontSizeBtn);
        assertEquals(a.getString(R.string.warning_text_size), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // ink counts pixels that differ from the corner's background, so a size of 110 must cover
        // more of the still than the default.
        int ink = ink(still(a));
        enter(R.id.fontSizeET, "110", R.id.fontSizeBtn);
        assertTrue(ink(still(a)) > ink);

        Bitmap before = still(a);
        textMenu(a, 2);
        // The font index must differ from the editor's current font, or the still would not
        // change.
        assertEquals(FONTS, pickRow(font));
        assertFalse(still(a).sameAs(before));
    }

    private static AdapterView<?> pickTexture(Activity a, int row) {
        textMenu(a, row);
        AdapterView<?> strip = a.findViewById(R.id.horizontalLV);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Each texture strip offers two items; clicking position 1 picks the second one.
        assertEquals(2, strip.getAdapter().getCount());
        strip.performItemClick(null, 1, 1);
        return strip;
    }

    /** Cancelling the background picker changes nothing; OK with green paints the background green. */
    private static void changeBackground(Activity a, int initial) {
        click(a, R.id.backgroundBtn);
        assertEquals(initial, pickColour(GREEN, false));
        // Compares the exact colour value, not a near match, so cancelling must leave the
        // background untouched.
        assertEquals(initial, still(a).getPixel(0, 0));
        click(a, R.id.backgroundBtn);
        pickColour(GREEN, true);
        assertTrue(near(GREEN).test(still(a).getPixel(0, 0)));
    }

    /**
     * Opens the preview and returns its frame bitmaps in order, leaving the preview dialog open.
     */
    private static List<Bitmap> previewFrames(Activity a) {
        click(a, R.id.previewBtn);
        AnimationDrawable anim = (AnimationDrawable) dialog().findViewById(R.id.gifView).getBackground();
        Bitmap[] frames = new Bitmap[anim.getNumberOfFrames()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ((BitmapDrawable) anim.getFrame(i)).getBitmap();
        }
        return Arrays.asList(frames);
    }

    private static int ink(Bitmap bm) {
        // Pixel (0,0) serves as the background colour; every other pixel is counted as ink.
        int background = bm.getPixel(0, 0);
        return count(bm, p -> p != background);
    }
}
