/*
 * Runs one set of checks against each of four editor screens through Robolectric's parameterized
 * runner. Each row gives the screen, the width and height the save dialog's preset must produce,
 * the frame durations in milliseconds expected in both the preview and the saved GIF, and the
 * text-menu row that opens the texture strip, or -1 to skip the texture step. Tests drive the
 * screen with the Screens helpers, use waitFor for work that finishes off the main thread, and
 * read saved files back with the JDK GIF decoder. A saved file is found by comparing the save
 * folder's listing before and after saving.
 */
package app.dranoto.text;

import static app.dranoto.text.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import app.dranoto.text.Activity.ActivityBlinkingStroke;
import app.dranoto.text.Activity.ActivityFade;
import app.dranoto.text.Activity.MainActivity;
import app.dranoto.text.Activity.StripeActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The jobs every editor has: preview, save, send and keeping its state. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /**
     * The name pattern "{0}" labels each run with the screen class, so a failure shows which
     * editor broke.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> editors() {
        return Arrays.asList(new Object[][] {
                {MainActivity.class, 180, new int[] {210, 210, 210}, 3},
                {ActivityFade.class, 250, new int[] {210, 210, 210, 460, 210, 210}, -1},
                {ActivityBlinkingStroke.class, 300, new int[] {450, 450, 450, 450}, -1},
                {StripeActivity.class, 250, new int[] {210, 210, 210, 210}, 5},
        });
    }

    private final Class<? extends Activity> screen;
    /**
     * presetSize is the pixel size the preset radio's label must name and the preset GIF must
     * have; textureRow is a text-menu row, or negative when the recreate test should not pick a
     * texture.
     */
    private final int presetSize, textureRow;
    /**
     * Expected per-frame durations in milliseconds; the array length is also the expected frame
     * count of a sent GIF.
     */
    private final int[] delays;

    public EditorJobsTest(Class<? extends Activity> screen, int presetSize, int[] delays, int textureRow) {
        this.screen = screen;
        this.presetSize = presetSize;
        this.delays = delays;
        this.textureRow = textureRow;
    }

    @Test
    public void previewAnimatesTheFramesAndLeavesTheStillAlone() {
        Activity a = start(screen);
        Bitmap before = still(a);
        assertFrames(a, delays);

        // Redrawing the still after the preview gives the same picture.
        textMenu(a, 0);
        dialog().findViewById(R.id.okTextBtn).performClick();
        assertTrue(still(a).sameAs(before));
    }

    @Test
    public void savesAtThePresetAndAtACustomSize() throws Exception {
        Activity a = start(screen);
        Gif preset = decode(save(a, null));
        assertSquare(presetSize, preset);
        assertArrayEquals(delays, preset.delays);
        assertEquals(0, preset.loops);

        // The custom path in save also checks the blank-size warning and the relabelled radio
        // before applying 120.
        assertSquare(120, decode(save(a, "120")));

        // A size of 0 makes no GIF and says so.
        click(a, R.id.saveBtn);
        Dialog d = dialog();
        d.findViewById(R.id.customRadiosize).performClick();
        enter(R.id.fontSizeET, "0", R.id.fontSizeBtn);
        d.findViewById(R.id.applyBtn).performClick();
        waitFor(() -> a.getString(R.string.creation_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsA300pxGifThroughTheShareChooser() throws Exception {
        File sent = send(start(screen));
        assertEquals(saveFolder(), sent.getParentFile());
        Gif gif = decode(sent);
        assertSquare(300, gif);
        assertEquals(delays.length, gif.frames);
    }

    @Test
    public void sendingWhereNoFolderCanBeMadeClosesTheWaitAndSaysSo() throws Exception {
        Activity a = start(screen);
        // Clears any folder left empty by an earlier test so that createNewFile can succeed; the
        // assert stops the test if the file could not be put in place.
        saveFolder().delete();
        assertTrue(saveFolder().createNewFile());
        click(a, R.id.sendBtn);
        waitFor(() -> a.getString(R.string.creation_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void keepsItsStateWhenRecreated() throws Exception {
        ActivityController<? extends Activity> controller = controller(screen);
        Activity a = controller.get();
        textMenu(a, 0);
        enter(R.id.inputET, "KEPT", R.id.okTextBtn);
        click(a, R.id.delayBtn);
        ((SeekBar) dialog().findViewById(R.id.seekbar)).setProgress(700);
        dialog().findViewById(R.id.seekBtn).performClick();
        // Rows with -1 have no texture entry in their text menu, so this step is skipped for them.
        if (textureRow >= 0) {
            textMenu(a, textureRow);
            AdapterView<?> strip = a.findViewById(R.id.horizontalLV);
            strip.performItemClick(null, 1, 1);
        }
        Bitmap before = still(a);

        // recreate() tears the activity down and builds a new instance from its saved state; the
        // reference must be replaced because the old activity is gone.
        a = controller.recreate().get();
        assertTrue(still(a).sameAs(before));
        // The seek bar sets the first frame's delay, and each other frame keeps its offset from
        // it. For the fade row {210,210,210,460,210,210}, frame 3 becomes 460-210+700 = 950 and
        // every other frame becomes 700.
        int[] slower = new int[delays.length];
        for (int i = 0; i < delays.length; i++) {
            slower[i] = delays[i] - delays[0] + 700;
        }
        assertFrames(a, slower);
    }

    /**
     * Opens the preview, compares each frame's duration with the expected array, and closes the
     * preview again so that later calls to dialog() do not find it. The check of frames 0 and 1
     * needs at least two frames, which every parameter row has.
     */
    private static void assertFrames(Activity a, int[] delays) {
        click(a, R.id.previewBtn);
        AnimationDrawable anim = (AnimationDrawable) dialog().findViewById(R.id.gifView).getBackground();
        int[] durations = new int[anim.getNumberOfFrames()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = anim.getDuration(i);
        }
        assertArrayEquals(delays, durations);
        assertTrue(anim.isRunning());
        Bitmap first = ((BitmapDrawable) anim.getFrame(0)).getBitmap();
        assertFalse(first.sameAs(((BitmapDrawable) anim.getFrame(1)).getBitmap()));
        dialog().findViewById(R.id.closePreviewBtn).performClick();
    }

    /** Saves through the save dialog, at the preset or a custom size, and returns the new file. */
    private File save(Activity a, String customSize) throws Exception {
        // Taken before the save starts, so the diff afterwards isolates the one new file.
        List<String> before = names();
        click(a, R.id.saveBtn);
        Dialog d = dialog();
        RadioButton preset = d.findViewById(R.id.bbmRadiosize);
        assertTrue(preset.isChecked());
        // The preset radio must start checked and its label must name the parameter row's size,
        // for example "250px".
        assertTrue(preset.getText().toString().contains(presetSize + "px"));
        if (customSize != null) {
            RadioButton custom = d.findViewById(R.id.customRadiosize);
            custom.performClick();
            // A blank size must be rejected with a warning while the size dialog stays open. The
            // same dialog then takes the real value.
            Dialog size = enter(R.id.fontSizeET, " ", R.id.fontSizeBtn);
            assertEquals(a.getString(R.string.warning_text_size), ShadowToast.getTextOfLatestToast());
            assertTrue(size.isShowing());
            enter(R.id.fontSizeET, customSize, R.id.fontSizeBtn);
            assertEquals("Custom " + customSize + "px", custom.getText().toString());
            assertFalse(preset.isChecked());
        }
        d.findViewById(R.id.applyBtn).performClick();
        // Saving runs off the main thread; the success alert marks the end of the write.
        waitFor(() -> alert().isShowing() && a.getString(R.string.success).equals(shadowOf(alert()).getTitle()));

        List<String> added = names();
        added.removeAll(before);
        assertEquals(1, added.size());
        File saved = new File(saveFolder(), added.get(0));
        // The newest broadcast must ask the media scanner to index exactly the saved file, so
        // saving must send that scan after the write.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        return saved;
    }

    private static List<String> names() {
        String[] names = saveFolder().list();
        // list() returns null when the folder is missing or is not a directory. The result is
        // copied into an ArrayList because save calls removeAll on it, which a fixed-size
        // Arrays.asList view does not support once it has elements to remove.
        return names == null ? new ArrayList<>() : new java.util.ArrayList<>(Arrays.asList(names));
    }
}
