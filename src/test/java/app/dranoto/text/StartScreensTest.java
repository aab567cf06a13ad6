/*
 * Asks the package manager for this package's launcher activities, requires exactly five, and
 * starts each through Screens.start as a launcher would. Each screen's decor view is drawn into an
 * ARGB bitmap and written as a PNG under target/screens, relative to the working directory. The
 * file name is the entry's label with spaces replaced by underscores. A screen that fails to start
 * or draw, or a PNG with no bytes, fails the test.
 */
package app.dranoto.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: every launcher entry of the manifest is started as a launcher would start it, and
 * what its screen shows is written to target/screens/&lt;label&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {

    @Test
    public void startsEveryScreenAndWritesItsPicture() throws Exception {
        List<ResolveInfo> entries = Screens.launcherEntries();
        assertEquals(5, entries.size());
        File dir = new File("target/screens");
        // Creates the output folder before the first PNG is written; if it already exists nothing
        // changes.
        dir.mkdirs();
        for (ResolveInfo entry : entries) {
            Activity activity = Screens.start(Class.forName(entry.activityInfo.name).asSubclass(Activity.class));
            View root = activity.getWindow().getDecorView();
            // The decor view already has its size from the visible() call in Screens.controller,
            // so the bitmap matches the screen.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File png = new File(dir, entry.activityInfo.loadLabel(activity.getPackageManager()).toString().replace(' ', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(png.length() > 0);
        }
    }
}
