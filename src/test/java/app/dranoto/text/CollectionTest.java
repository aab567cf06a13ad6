/*
 * Before each test, two looping two-frame GIFs (120 and 40 pixels square) and a text file are
 * written into the save folder, and ActivityCollection is started. The tests find files through
 * the grid adapter, whose items are file names, and drive the preview layer through open. Listing,
 * preview with back handling, the set-as and share intents, and deletion with confirmation are
 * each checked against the files on disk.
 */
package app.dranoto.text;

import static app.dranoto.text.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import app.dranoto.text.Activity.ActivityCollection;
import app.dranoto.text.Classs.AnimatedGifEncoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The collection screen: the saved GIFs in a grid, the preview layer and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Each file's width sets the label text the first test expects.
     */
    private File big, small;
    private ActivityCollection a;
    private GridView grid;
    private View layer;

    @Before
    public void saveTwoGifsAndStart() throws Exception {
        saveFolder().mkdirs();
        big = gif("big.gif", 120);
        small = gif("small.gif", 40);
        // The text file must not be listed; the grid's count of 2 checks that.
        new File(saveFolder(), "notes.txt").createNewFile();
        a = start(ActivityCollection.class);
        grid = a.findViewById(R.id.gridView);
        layer = a.findViewById(R.id.collectionLayoutView);
    }

    @Test
    public void listsTheSavedGifsWithWidthAndSize() throws Exception {
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            File f = new File(saveFolder(), (String) grid.getAdapter().getItem(i));
            String width = f.equals(big) ? "120px" : "40px";
            // The label shows the width in pixels and the size in kilobytes with at most two
            // decimals: 1536 bytes gives "1.5kb".
            assertEquals(width + " (" + new DecimalFormat("#.##").format(f.length() / 1024.0) + "kb)", ((TextView) cell.findViewById(R.id.gifIconTextView)).getText());
            ImageView image = cell.findViewById(R.id.gifImageView);
            waitFor(() -> image.getDrawable() instanceof GlideDrawable);
        }
    }

    @Test
    public void tapOpensThePreviewAndBackClosesIt() throws Exception {
        ImageView preview = open(big);
        // Glide fades from the loading picture into the GIF.
        waitFor(() -> preview.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) preview.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        // With the preview open, back only hides the layer; with it closed, back finishes the
        // activity.
        a.onBackPressed();
        assertEquals(View.GONE, layer.getVisibility());
        // Reopened, the GIF comes from memory and stays in place of the loading picture.
        assertTrue(open(big).getDrawable() instanceof GlideDrawable);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void setAsAndShareHandOnTheFile() throws Exception {
        open(small);
        click(a, R.id.setAsColBtn);
        // The started intent is a chooser; the intent it offers sits in EXTRA_INTENT.
        Intent setAs = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(small), setAs.getData());
        click(a, R.id.shareColBtn);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(small), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Closed, the layer's buttons do nothing.
        click(a, R.id.backColBtn);
        click(a, R.id.shareColBtn);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deleteAsksThenRemovesFileAndCell() throws Exception {
        // With no preview open, delete asks nothing.
        click(a, R.id.delcolBtn);
        assertEquals(null, alert());

        open(big);
        click(a, R.id.delcolBtn);
        // The prompt names the file being deleted.
        assertEquals("Delete big.gif?", shadowOf(alert()).getMessage());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(big.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(a.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        // A file already gone elsewhere stays listed, with a word that it was not deleted.
        open(small);
        // The file is removed behind the activity's back before the delete is confirmed.
        assertTrue(small.delete());
        click(a, R.id.delcolBtn);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(a.getString(R.string.file_not_deleted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Matches by file name, since adapter items are names, and clicks with a null view and id i.
     * It asserts the layer is shown and returns the preview image.
     */
    private ImageView open(File f) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals(f.getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals(View.VISIBLE, layer.getVisibility());
        return a.findViewById(R.id.collectionIV);
    }

    /**
     * size x size frames, red then blue, 100 ms each, looping forever.
     */
    private static File gif(String name, int size) throws Exception {
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        File f = new File(saveFolder(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            e.start(out);
            e.setRepeat(0);
            e.setDelay(100);
            for (int colour : new int[] {Color.RED, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                frame.eraseColor(colour);
                e.addFrame(frame);
            }
            e.finish();
        }
        return f;
    }
}
