package app.dranoto.text.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.dranoto.text.Classs.CustomOption;

import java.util.ArrayList;

/**
 * Menu adapter: each row shows the option's icon beside its title.
 */
public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {

    /**
     * simple_list_item_1 has a single TextView as its root, which is what lets getView cast the
     * row view to TextView.
     */
    public CustomOptionAdapter(Context context, ArrayList<CustomOption> options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        CustomOption co = getItem(position);
        tv.setText(co.title);
        // The adapter gets the application context, whose theme may be dark; the menus are light.
        tv.setTextColor(Color.BLACK);
        tv.setCompoundDrawablesWithIntrinsicBounds(co.icon, null, null, null);
        // The padding is in pixels, not dp.
        tv.setCompoundDrawablePadding(16);
        return tv;
    }
}
