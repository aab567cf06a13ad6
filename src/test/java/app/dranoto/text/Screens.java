package app.dranoto.text;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts screens the way a launcher does, from the manifest's launcher entries. */
public final class Screens {

    static List<ResolveInfo> launcherEntries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("app.dranoto.text");
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen) {
        boolean listed = false;
        for (ResolveInfo entry : launcherEntries()) {
            listed |= entry.activityInfo.name.equals(screen.getName());
        }
        assertTrue(screen.getName() + " is no launcher entry", listed);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("app.dranoto.text", screen.getName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return controller(screen).get();
    }
}
