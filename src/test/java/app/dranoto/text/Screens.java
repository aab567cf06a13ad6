/*
 * Helpers shared by the editor tests to start screens through their launcher entries, drive them
 * as a user would and read back what they show or write. After every click the main looper is
 * drained, so posted UI work has run before the next check. The dialog helpers always act on the
 * latest dialog or alert shown, so each call assumes the dialog it needs was just opened by the
 * previous click. Saved and shared GIFs are found in saveFolder and read back by decode.
 */
package app.dranoto.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts screens the way a launcher does and drives them as a user would. */
public final class Screens {

    static List<ResolveInfo> launcherEntries() {
        // Restricting the query to this package keeps other apps' launcher activities out of the
        // list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("app.dranoto.text");
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen) {
        // A screen must be declared as a launcher entry before it is built, so a test cannot start
        // an activity that users cannot reach.
        boolean listed = false;
        for (ResolveInfo entry : launcherEntries()) {
            listed |= entry.activityInfo.name.equals(screen.getName());
        }
        assertTrue(screen.getName() + " is no launcher entry", listed);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("app.dranoto.text", screen.getName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so that views get measured and can take touches.
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return controller(screen).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work runs on real threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's field and presses its button. */
    static Dialog enter(int field, String text, int button) {
        Dialog d = dialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(button).performClick();
        idle();
        return d;
    }

    /** Picks a row of the open menu and returns the titles its rows show. */
    static List<String> pickRow(int row) {
        ListView list = alert().getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        list.performItemClick(null, row, row);
        idle();
        return titles;
    }

    /** Opens the text menu and picks a row. */
    static List<String> textMenu(Activity a, int row) {
        click(a, R.id.textBtn);
        return pickRow(row);
    }

    /** Touches the open colour picker at a colour and presses OK or Cancel; returns where it started. */
    static int pickColour(int colour, boolean ok) {
        AlertDialog d = alert();
        int start = ((ColorDrawable) d.findViewById(R.id.ambilwarna_oldColor).getBackground()).getColor();
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        View hue = d.findViewById(R.id.ambilwarna_viewHue), square = d.findViewById(R.id.ambilwarna_viewSatBri);
        touch(hue, 0, hue.getMeasuredHeight() * (1 - hsv[0] / 360));
        touch(square, square.getMeasuredWidth() * hsv[1], square.getMeasuredHeight() * (1 - hsv[2]));
        d.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return start;
    }

    private static void touch(View v, float x, float y) {
        // A view with no measured size would turn every touch into (0,0), so the dialog must
        // already be laid out.
        assertTrue(v.getMeasuredHeight() > 0);
        // A single ACTION_DOWN at view-local coordinates is enough for the picker to move its
        // selection.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The editor's still preview. */
    static Bitmap still(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    static int count(Bitmap bm, IntPredicate pixel) {
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // Copies every pixel row by row into one ARGB array, with the bitmap width as the stride.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        int n = 0;
        for (int p : px) {
            n += pixel.test(p) ? 1 : 0;
        }
        return n;
    }

    /** Pixels within 40 of a colour on every channel. */
    static IntPredicate near(int colour) {
        // Pixels with alpha of 200 or less never match, so transparent areas are ignored. For
        // GREEN (0,255,0), the pixel (30,230,20) matches, but (45,230,20) does not, because its
        // red differs by 45.
        return p -> Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(colour)) < 40
                && Math.abs(Color.green(p) - Color.green(colour)) < 40
                && Math.abs(Color.blue(p) - Color.blue(colour)) < 40;
    }

    /** Presses send and returns the file that the share chooser carries. */
    static File send(Activity a) throws InterruptedException {
        click(a, R.id.sendBtn);
        // Sharing finishes off the main thread; the chooser is only peeked here so that it can be
        // taken below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Reads the stream Uri's path as a file path, so the shared Uri must point directly at a
        // file.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), "TextGif");
    }

    /** What a GIF file holds, as the JDK's decoder reads it. */
    static final class Gif {
        /**
         * loops stays -1 unless the first frame carries a NETSCAPE application extension.
         */
        int width, height, frames, loops = -1;
        int[] delays;
        BufferedImage first;
    }

    static Gif decode(File file) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            Gif gif = new Gif();
            // Passing true makes the reader scan the whole file, so the count is exact rather than
            // -1.
            gif.frames = reader.getNumImages(true);
            gif.delays = new int[gif.frames];
            for (int i = 0; i < gif.frames; i++) {
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                // GIF delays are stored in hundredths of a second; multiplying by 10 gives
                // milliseconds, so 21 becomes 210.
                gif.delays[i] = Integer.parseInt(control.getAttribute("delayTime")) * 10;
                IIOMetadataNode app = (IIOMetadataNode) root.getElementsByTagName("ApplicationExtension").item(0);
                if (i == 0 && app != null && app.getAttribute("applicationID").equals("NETSCAPE")) {
                    byte[] loop = (byte[]) app.getUserObject();
                    // In the NETSCAPE block, byte 0 is the sub-block id and bytes 1 and 2 hold the
                    // loop count low byte first, so {1,0,0} gives 0.
                    gif.loops = (loop[1] & 0xFF) | (loop[2] & 0xFF) << 8;
                }
            }
            gif.first = reader.read(0);
            // Width and height come from the first frame, not from the GIF's logical screen.
            gif.width = reader.getWidth(0);
            gif.height = reader.getHeight(0);
            return gif;
        } finally {
            // Disposing the reader frees it even when parsing fails; the stream is closed by
            // try-with-resources.
            reader.dispose();
        }
    }

    static void assertSquare(int size, Gif gif) {
        assertEquals(size, gif.width);
        assertEquals(size, gif.height);
    }
}
