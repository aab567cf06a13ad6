package app.dranoto.text.Classs;

import android.graphics.Bitmap;

/**
 * One texture of a texture strip: its name and its thumbnail.
 */
public class GridItem {
    public String text;
    /**
     * The decoded asset at full size; getListItemAsset does not scale it.
     */
    public Bitmap gbr;
}
