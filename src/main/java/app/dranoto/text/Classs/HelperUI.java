package app.dranoto.text.Classs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.dranoto.text.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Helpers the editor screens share: the save folder, warnings, the font list and the text size
 * dialog.
 */
public class HelperUI {

    /** Folder on external storage that the GIFs are saved in and the collection lists. */
    public static final String folder_save = "TextGif";

    public static void setWarningMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One option per font file in assets/fonts, titled with the name BitmapEncoder loads it by.
     */
    public static ArrayList<CustomOption> getListFont(Context context) {
        ArrayList<CustomOption> list_font = new ArrayList<CustomOption>();
        try {
            for (String file : context.getAssets().list("fonts")) {
                CustomOption co = new CustomOption();
                // Every font gets the same pen icon.
                co.icon = ContextCompat.getDrawable(context, R.drawable.pen);
                // BitmapEncoder appends ".ttf" to this title, so only .ttf files load back by it.
                co.title = file.substring(0, file.lastIndexOf('.'));
                list_font.add(co);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list_font;
    }

    /**
     * Asks for a text size, starting from the current one, and hands it to updateText.
     */
    public abstract static class TextSizeDialog {

        /**
         * Called only with a non-blank entry, before the dialog is dismissed.
         */
        public abstract void updateText(int font_size);

        public void openMainDialog(final Context context, TextComp tc) {
            final Dialog size_dialog = new Dialog(context);
            size_dialog.setContentView(R.layout.font_size_layout);
            size_dialog.setTitle(R.string.text_size);
            final EditText size_et = (EditText) size_dialog.findViewById(R.id.fontSizeET);
            Button btn = (Button) size_dialog.findViewById(R.id.fontSizeBtn);
            String size = Integer.toString(tc.sizeFont);
            size_et.setText(size);
            // The field is prefilled with the current size, with the cursor at its end.
            size_et.setSelection(size.length());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text_size = size_et.getText().toString().trim();
                    // A blank entry shows a warning and leaves the dialog open.
                    if (text_size.length() == 0)
                        setWarningMessage(context.getResources().getString(R.string.warning_text_size), context);
                    else {
                        // Only a blank entry is checked; any other text goes straight to parseInt.
                        updateText(Integer.parseInt(text_size));
                        size_dialog.dismiss();
                    }
                }
            });
            size_dialog.show();
        }
    }
}
