/*
 * Writes GIFs with AnimatedGifEncoder into a temporary folder and reads them back through
 * Screens.decode, which reports frame count, size, per-frame delays, loop count and the first
 * image. The tests cover three cases: exact colours with repeated LZW table resets, median-cut
 * accuracy on many colours, and transparency matching. The write helper fixes looping on and
 * sampling of every pixel for all of them.
 */
package app.dranoto.text;

import static app.dranoto.text.Screens.decode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.dranoto.text.Classs.AnimatedGifEncoder;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GIF writer, read back by the JDK's own GIF decoder. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 200 colours stay under 256, so the exact palette is used. Sampling every pixel means every
     * pixel must read back unchanged.
     */
    @Test
    public void keepsUpTo256ColoursExactlyAndTimesEachFrame() throws Exception {
        // Noise of 200 colours fills the LZW table again and again.
        Random random = new Random(7);
        // The fixed seed makes the noise the same on every run.
        int[] colours = new int[200];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        int[] noise = new int[300 * 200];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = colours[random.nextInt(colours.length)];
        }
        Bitmap frame = Bitmap.createBitmap(noise, 300, 200, Bitmap.Config.ARGB_8888);
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        // 210 and 460 are multiples of ten, so rounding to hundredths loses nothing and they read
        // back unchanged. The two red frames each get a one-colour palette.
        File f = write(null, 210, frame, 460, red, 0, red);
        Screens.Gif gif = decode(f);
        assertEquals(3, gif.frames);
        assertEquals(300, gif.width);
        assertEquals(200, gif.height);
        assertArrayEquals(new int[] {210, 460, 0}, gif.delays);
        // write calls setRepeat(0), which is stored as loop forever.
        assertEquals(0, gif.loops);
        for (int i = 0; i < noise.length; i++) {
            // The noise colours are opaque, matching the alpha that getRGB reports.
            assertEquals(noise[i], gif.first.getRGB(i % 300, i / 300));
        }
    }

    @Test
    public void reducesManyColoursToCloseOnes() throws Exception {
        // 65536 distinct colours, with blue the mean of red and green, force the median-cut path
        // down to 256 entries.
        int[] gradient = new int[256 * 256];
        for (int i = 0; i < gradient.length; i++) {
            gradient[i] = Color.rgb(i % 256, i / 256, (i % 256 + i / 256) / 2);
        }
        Bitmap frame = Bitmap.createBitmap(gradient, 256, 256, Bitmap.Config.ARGB_8888);
        BufferedImage image = decode(write(null, 100, frame)).first;
        long error = 0;
        for (int i = 0; i < gradient.length; i++) {
            int p = image.getRGB(i % 256, i / 256);
            error += Math.abs(Color.red(p) - Color.red(gradient[i])) + Math.abs(Color.green(p) - Color.green(gradient[i]))
                    + Math.abs(Color.blue(p) - Color.blue(gradient[i]));
        }
        // The bound is on the mean absolute error summed over the three channels per pixel.
        assertTrue("mean error " + error / gradient.length, error / gradient.length < 24);
    }

    @Test
    public void onlyTheTransparentColourIsTransparent() throws Exception {
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Colour 0 is transparent black. Column 10 is opaque black, which shares RGB 0 with it but
        // has alpha 255, so only alpha-0 pixels may become transparent.
        frame.eraseColor(0);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                frame.setPixel(x, y, x == 10 ? Color.BLACK : Color.BLUE);
            }
        }
        // Passing 0 selects the alpha-0 rule of setTransparent.
        BufferedImage image = decode(write(0, 100, frame)).first;
        assertEquals(0, image.getRGB(0, 0) >>> 24);
        assertEquals(Color.BLACK, image.getRGB(10, 5));
        assertEquals(Color.BLUE, image.getRGB(15, 5));

        // Without setTransparent every pixel stays opaque.
        assertEquals(255, decode(write(null, 100, frame)).first.getRGB(0, 0) >>> 24);
    }

    /** Writes a looping GIF; frames come as delay, bitmap pairs. */
    private File write(Integer transparent, Object... frames) throws Exception {
        // transparent == null means setTransparent is never called. frames alternate an Integer
        // delay in milliseconds with a Bitmap. The try block closes the file, since finish only
        // flushes.
        File f = tmp.newFile();
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        try (FileOutputStream out = new FileOutputStream(f)) {
            e.start(out);
            e.setRepeat(0);
            e.setQuality(1);
            if (transparent != null) {
                e.setTransparent(transparent);
            }
            for (int i = 0; i < frames.length; i += 2) {
                e.setDelay((Integer) frames[i]);
                e.addFrame((Bitmap) frames[i + 1]);
            }
            e.finish();
        }
        return f;
    }
}
