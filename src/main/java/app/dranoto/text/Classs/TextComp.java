package app.dranoto.text.Classs;

/**
 * Render model of an editor: what BitmapEncoder draws. A stroke colour of 0 means no stroke, a
 * background colour of 0 a transparent background.
 */
public class TextComp {
    public String text, font, texture;
    /**
     * Colours are ARGB ints; sizeFont is the paint's text size in pixels.
     */
    public int colorText, colorBackground, colorStroke, colorStripe1, colorStripe2, sizeFont;

    /**
     * A copy whose changes leave this one alone.
     */
    public TextComp cloneThis() {
        // Strings are shared but immutable, so copying the fields is enough.
        TextComp tc = new TextComp();
        tc.text = text;
        tc.font = font;
        tc.texture = texture;
        tc.colorText = colorText;
        tc.colorBackground = colorBackground;
        tc.colorStroke = colorStroke;
        tc.colorStripe1 = colorStripe1;
        tc.colorStripe2 = colorStripe2;
        tc.sizeFont = sizeFont;
        return tc;
    }
}
