/*
 * Stand-in for the support library's ContextCompat, written for this project
 * because the matching support library is not available from the registries
 * here. Only getDrawable() is provided; it uses Context.getDrawable (API 21+).
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
