/*
 * Binds each file name in the list to a grid cell showing the GIF, loaded by Glide from the save
 * folder on external storage, and a caption with the image width and file size. getView reuses
 * recycled cells through a ViewHolder kept in the view tag, so findViewById runs only when a cell
 * is first inflated. The context must be an Activity because the inflater is taken from it.
 */
package app.dranoto.text.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dranoto.text.Classs.HelperUI;
import app.dranoto.text.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GridViewGlideAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    public GridViewGlideAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            v = vi.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.gifIV = (ImageView) v.findViewById(R.id.gifImageView);
            holder.infoTV = (TextView) v.findViewById(R.id.gifIconTextView);
            v.setTag(holder);
        } else {
            // A recycled cell already carries its holder from when it was inflated.
            holder = (ViewHolder) v.getTag();
        }

        String fileName = (String) data.get(position);
        File f_path = new File(Environment.getExternalStorageDirectory(),HelperUI.folder_save + "/" + fileName);
        Glide.with(context).load(f_path).into(new GlideDrawableImageViewTarget(holder.gifIV));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth is filled without allocating pixels; if the file
        // cannot be decoded it is -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f_path.getAbsolutePath(), options);
        int w_gif = options.outWidth;     //width
        // Dividing by 1024.0 keeps the fraction: 2560 bytes gives 2.5 and 1000 bytes gives
        // 0.9765625, shown by "#.##" as 0.98.
        double f_size = f_path.length() / 1024.0;  //file size -- byte to kb

        // With width 320 and 2560 bytes the caption reads "320px (2.5kb)".
        holder.infoTV.setText(Integer.toString(w_gif) + "px" + " (" + new DecimalFormat("#.##").format(f_size) + "kb)");
        return v;

    }

    /**
     * Holds the two child views of one inflated cell so that recycled cells skip the view lookups.
     */
    static class ViewHolder {
        ImageView gifIV;
        TextView infoTV;
    }
}
