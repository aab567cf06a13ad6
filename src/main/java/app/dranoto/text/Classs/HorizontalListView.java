package app.dranoto.text.Classs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The texture strip: a horizontal, scrollable list whose item clicks reach its
 * OnItemClickListener.
 */
public class HorizontalListView extends Gallery {
    /**
     * Only the XML inflation constructor exists, so the strip is built from layouts.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
