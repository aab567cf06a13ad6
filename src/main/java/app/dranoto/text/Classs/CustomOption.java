package app.dranoto.text.Classs;

import android.graphics.drawable.Drawable;

/**
 * One row of a menu: an icon and a title.
 */
public class CustomOption {
    /**
     * CustomOptionAdapter draws it left of the title at its intrinsic size.
     */
    public Drawable icon;
    public String title;
}
