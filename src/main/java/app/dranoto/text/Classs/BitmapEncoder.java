/*
 * Renders text frames in two steps. Each public creator builds a TextPaint (a plain colour with
 * scaled alpha, a tiled glitter texture, or a stripe mask recoloured between two colours) and
 * passes it to drawText. drawText fills the background, lays out the text in the asset font at the
 * given size, centres it, then draws an optional outline followed by the fill. loadAsset is shared
 * by the creators and the thumbnail list; it turns a missing asset into an
 * IllegalArgumentException.
 */
package app.dranoto.text.Classs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Draws the editors' frames: 300 x 300 pixels, the background colour, and the text centred and
 * wrapped to fit, outlined in the stroke colour when that is not 0.
 */
public class BitmapEncoder {

    /**
     * The margin insets the text on the left and right, so lines wrap at 280 pixels.
     */
    private static final int SIZE = 300, MARGIN = 10;

    /** Text in tc.colorText at the given opacity, in percent. */
    public static Bitmap createTransparentText(Context context, TextComp tc, int opacity) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tc.colorText);
        // Example: an opaque colour (alpha 255) at opacity 40 gives 255 * 40 / 100 = 102, floored
        // by integer division.
        paint.setAlpha(Color.alpha(tc.colorText) * opacity / 100);
        return drawText(context, tc, paint);
    }

    /** Text filled with the texture glitter/<tc.texture>/<frame>.png. */
    public static Bitmap createGlitterText(Context context, TextComp tc, String frame) {
        Bitmap texture = loadAsset(context, "glitter/" + tc.texture + "/" + frame + ".png");
        return drawText(context, tc, texturePaint(texture));
    }

    /**
     * Text filled with the stripe mask stripe/<tc.texture>/<file>: its dark part in
     * tc.colorStripe1, its light part in tc.colorStripe2.
     */
    public static Bitmap createStripeTextAnimation(Context context, TextComp tc, String file) {
        Bitmap mask = loadAsset(context, "stripe/" + tc.texture + "/" + file);
        int w = mask.getWidth(), h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Integer luma with weights 299, 587 and 114 per thousand, in 0 to 255. A black mask
            // pixel takes colorStripe1, a white one takes colorStripe2, and the mask's alpha is
            // ignored.
            int light = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            pixels[i] = mix(tc.colorStripe1, tc.colorStripe2, light);
        }
        Bitmap stripe = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return drawText(context, tc, texturePaint(stripe));
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /** One item per image in the asset folder, named by its file name without the extension. */
    public static ArrayList<GridItem> getListItemAsset(Context context, String folder) {
        ArrayList<GridItem> list_item = new ArrayList<GridItem>();
        try {
            // If listing throws, the list comes back with whatever was added before. Exceptions
            // from loadAsset are not caught here.
            for (String file : context.getAssets().list(folder)) {
                GridItem item = new GridItem();
                item.text = file.substring(0, file.lastIndexOf('.'));
                item.gbr = loadAsset(context, folder + "/" + file);
                list_item.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list_item;
    }

    private static Bitmap loadAsset(Context context, String path) {
        try {
            // BitmapFactory.decodeStream returns null for data it cannot decode, so the caller may
            // get null.
            InputStream is = context.getAssets().open(path);
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            return bm;
        } catch (IOException e) {
            throw new IllegalArgumentException("no asset " + path, e);
        }
    }

    private static TextPaint texturePaint(Bitmap texture) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // REPEAT tiles the texture both ways, so text of any size is covered.
        paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        return paint;
    }

    /** Each colour channel from c1 (light 0) to c2 (light 255). */
    private static int mix(int c1, int c2, int light) {
        // Example with light 128 and a channel going from 0 to 255: (0 * 127 + 255 * 128) / 255 =
        // 128.
        return Color.argb(
                (Color.alpha(c1) * (255 - light) + Color.alpha(c2) * light) / 255,
                (Color.red(c1) * (255 - light) + Color.red(c2) * light) / 255,
                (Color.green(c1) * (255 - light) + Color.green(c2) * light) / 255,
                (Color.blue(c1) * (255 - light) + Color.blue(c2) * light) / 255);
    }

    private static Bitmap drawText(Context context, TextComp tc, TextPaint fill) {
        Bitmap bm = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // Colour 0 drawn onto the new, all-zero bitmap leaves it fully transparent.
        canvas.drawColor(tc.colorBackground);

        // The font name maps to fonts/<name>.ttf, the same names HelperUI lists.
        fill.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + tc.font + ".ttf"));
        fill.setTextSize(tc.sizeFont);
        // Width 280, lines centred, line spacing multiplier 1 with no extra spacing.
        StaticLayout layout = new StaticLayout(tc.text, fill, SIZE - 2 * MARGIN,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Centres the layout vertically: a layout 100 tall starts at y = 100. A layout taller than
        // 300 gets a negative offset and is clipped equally at top and bottom.
        canvas.translate(MARGIN, (SIZE - layout.getHeight()) / 2f);
        if (tc.colorStroke != 0) {
            // The outline is drawn first with the same layout, so the fill stays on top of it.
            Shader shader = fill.getShader();
            int color = fill.getColor();
            fill.setShader(null);
            fill.setColor(tc.colorStroke);
            fill.setStyle(Paint.Style.STROKE);
            fill.setStrokeJoin(Paint.Join.ROUND);
            // Example: size 60 gives a 7.5-pixel stroke, and small sizes get at least 2. The
            // stroke is centred on the glyph outline, so half of it shows outside the fill.
            fill.setStrokeWidth(Math.max(2f, tc.sizeFont / 8f));
            layout.draw(canvas);
            fill.setShader(shader);
            fill.setColor(color);
            fill.setStyle(Paint.Style.FILL);
        }
        layout.draw(canvas);
        return bm;
    }
}
