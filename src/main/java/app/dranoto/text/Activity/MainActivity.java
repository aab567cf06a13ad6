/*
 * Builds an editor for three-frame animated glitter text: the activity keeps the text, texture,
 * font, size, stroke color, background color and frame delay in fields, and copies every change
 * except the delay into the TextComp `tc`. After each change it redraws frame "1" into the main
 * ImageView through updateIV. Toolbar buttons open AlertDialogs, custom dialogs, an AmbilWarna
 * color picker or a horizontal texture strip, and each handler updates a field, mirrors it into
 * `tc` and redraws. Preview loops frames "1" to "3" in an AnimationDrawable, while save and send
 * render the same frames in an AsyncTask and write them through createGif to a file under
 * HelperUI.folder_save on external storage. The fields survive recreation through
 * onSaveInstanceState and onCreate, and banner and interstitial ads load in onCreate.
 */
package app.dranoto.text.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.dranoto.text.Adapter.CustomOptionAdapter;
import app.dranoto.text.Classs.AnimatedGifEncoder;
import app.dranoto.text.Classs.BitmapEncoder;
import app.dranoto.text.Classs.CustomOption;
import app.dranoto.text.Classs.GridItem;
import app.dranoto.text.Classs.HelperUI;
import app.dranoto.text.Classs.HorizontalListView;
import app.dranoto.text.Classs.TextComp;
import app.dranoto.text.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends Activity {

    private static final String TAG = "PhoneWindow";

    private ImageButton textbtn, backgroundbtn, delaybtn, savebtn, previewbtn, sendbtn;
    private HorizontalListView listView;
    private ImageView iv;
    /**
     * Render settings handed to every BitmapEncoder call. Each handler below sets an activity
     * field and then the matching `tc` field. Only the activity fields are saved across
     * recreation, so the two must be kept in step.
     */
    private TextComp tc;
    private BaseAdapter textureAdapter;
    /**
     * Starts as white. The transparent item in the background menu stores 0 here.
     */
    private int colorBackground = Color.parseColor("#ffffff");
    /**
     * 0 means no stroke: the remove-stroke menu item stores 0, and setColorStroke treats 0 as
     * unset.
     */
    private int colorStroke = 0;
    /**
     * Milliseconds each frame shows, used by the preview AnimationDrawable and by the GIF encoder.
     * The delay dialog's seek bar limits it to 0..1300. It is not part of `tc` and does not affect
     * the still image.
     */
    private int delayFrame = 210;
    /**
     * Holds the title of the entry picked in the font list, so the font titles also serve as the
     * values given to `tc.font`.
     */
    private String font = "ChelaOne";
    private int sizeFont = 46;
    /**
     * textureGlitter is compared case-insensitively with GridItem.text when a texture is tapped.
     */
    private String textGlitter = "GLITTER" , textureGlitter = "01";

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Bundle keys, one for each field written in onSaveInstanceState and read back in onCreate.
     */
    private static final String id_textGlitter = "text glitter", id_textureGlitter = "texture Glitter",
            id_font = "font", id_sizeFont = "size font",
            id_colorBackground = "color background", id_colorStroke = "color stroke",
            id_delayFrame = "delay";


    /**
     * The views must be looked up before the init methods run, because each init attaches a
     * listener to one of them. Nothing is drawn here; the first draw comes from onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //load admob ad
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //load interstitial ad
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial is shown as soon as it finishes loading. onAdClosed is empty, and the
        // only load request in this class is the one made from onCreate.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {

            }
        });

        // Starts the load that later triggers onAdLoaded above.
        requestNewInterstitial();

        iv = (ImageView) findViewById(R.id.imageView);
        listView = (HorizontalListView) findViewById(R.id.horizontalLV);
        textbtn = (ImageButton) findViewById(R.id.textBtn);
        backgroundbtn = (ImageButton) findViewById(R.id.backgroundBtn);
        delaybtn = (ImageButton) findViewById(R.id.delayBtn);
        previewbtn = (ImageButton) findViewById(R.id.previewBtn);
        savebtn = (ImageButton) findViewById(R.id.saveBtn);
        sendbtn = (ImageButton) findViewById(R.id.sendBtn);

        initSaveBtn();
        // The texture adapter is built once here from the "glitter/thumb" assets and then reused
        // each time the texture strip is opened.
        textureAdapter = createTextureAdapter();
        // The texture strip stays hidden until the texture menu item opens it. Back press and the
        // other menus hide it again.
        listView.setVisibility(ListView.GONE);
        initTextBtn();
        initPreviewBtn();
        initDelayBtn();
        initBackgroundBtn();
        initSendBtn();

        tc = new TextComp();

        // savedInstanceState is null on first launch, so the field defaults stay. On recreation
        // all seven saved values replace them.
        if (savedInstanceState != null) {
            textGlitter = savedInstanceState.getString(id_textGlitter);
            textureGlitter = savedInstanceState.getString(id_textureGlitter);
            font = savedInstanceState.getString(id_font);
            colorBackground = savedInstanceState.getInt(id_colorBackground);
            colorStroke = savedInstanceState.getInt(id_colorStroke);
            sizeFont = savedInstanceState.getInt(id_sizeFont);
            delayFrame = savedInstanceState.getInt(id_delayFrame);
        }

        // Copies the restored or default values into `tc` before onResume draws. delayFrame is
        // left out because it is read directly when frames are animated or encoded.
        tc.text = textGlitter;
        tc.texture = textureGlitter;
        tc.font = font;
        tc.colorBackground = colorBackground;
        tc.colorStroke = colorStroke;
        tc.sizeFont = sizeFont;

    }

    /**
     * Builds a new request for each load of the interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Saves the seven fields rather than `tc`, because onCreate rebuilds `tc` from them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(id_textGlitter, textGlitter);
        outState.putString(id_textureGlitter, textureGlitter);
        outState.putString(id_font, font);
        outState.putInt(id_sizeFont, sizeFont);
        outState.putInt(id_colorBackground, colorBackground);
        outState.putInt(id_colorStroke, colorStroke);
        outState.putInt(id_delayFrame, delayFrame);
    }

    /**
     * Redraws on every resume, including the first start, since onCreate does not draw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateIV();
    }

    private void initTextBtn(){
        textbtn.setOnClickListener(new TextMenuClickListener());
    }

    /**
     * Builds the six text options, all with the pen icon. Their order fixes the `which` index
     * handled in TextMenuItemListener, so a reorder here must be matched there.
     */
    class TextMenuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Hides the texture strip so it does not stay open behind this menu.
            listView.setVisibility(ListView.GONE);

            ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
            CustomOption co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.edit_text);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.text_size);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.font_type);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.font_texture);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.color_stroke);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.pen);
            co.title = getResources().getString(R.string.remove_color_stroke);
            list_co.add(co);

            CustomOptionAdapter adapter = new CustomOptionAdapter(MainActivity.this.getApplicationContext(), list_co);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Text Menu");
            builder.setAdapter(adapter, new TextMenuItemListener());
            builder.create().show();
        }

        class TextMenuItemListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` follows the list order: 1 size, 2 font, 3 texture strip, 4 stroke color,
                // 5 remove stroke. 0, the edit-text item, falls to default along with any other
                // index.
                switch (which){
                    case 1:
                        setTextSizeDialog();
                        break;
                    case 2:
                        setListFontDialog();
                        break;
                    case 3:
                        setTextureAdapter();
                        break;
                    case 4:
                        setColorStroke();
                        break;
                    case 5:
                        // Stores 0, the "no stroke" value, then redraws without a stroke.
                        colorStroke = 0;
                        tc.colorStroke = colorStroke;
                        updateIV();
                        break;
                    default:
                        setTextEditDialog();
                        break;
                }
            }
        }
    }

    /**
     * Opens a dialog prefilled with the current text, with the cursor at its end. The input is
     * trimmed, so "   " becomes "" and only shows a warning while the dialog stays open. Any other
     * input replaces the text, redraws and closes the dialog.
     */
    private void setTextEditDialog() {
        final Dialog text_dialog = new Dialog(MainActivity.this);
        text_dialog.setContentView(R.layout.text_dialog_layout);
        final EditText et = (EditText) text_dialog.findViewById(R.id.inputET);
        Button btn = (Button) text_dialog.findViewById(R.id.okTextBtn);
        et.setText(textGlitter);
        et.setSelection(textGlitter.length());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text_input = et.getText().toString().trim();
                if(text_input.length() == 0)
                    HelperUI.setWarningMessage(getResources().getString(R.string.warning_text_empty), MainActivity.this);
                else{
                    textGlitter = text_input;
                    tc.text = textGlitter;
                    updateIV();
                    text_dialog.dismiss();
                }
            }
        });
        text_dialog.show();
    }

    private void setTextSizeDialog(){
        // HelperUI.TextSizeDialog receives `tc` and calls back into the overridden updateText with
        // the chosen size.
        new SizeFontDialog().openMainDialog(MainActivity.this, tc);
    }

    class SizeFontDialog extends HelperUI.TextSizeDialog {
        @Override
        public void updateText(int font_size){
            // Stores the size in both places and redraws. The size is saved across recreation
            // through sizeFont.
            sizeFont = font_size;
            tc.sizeFont = sizeFont;
            updateIV();
        }
    }

    /**
     * Shows the fonts from HelperUI.getListFont. The tapped entry's title becomes the font name,
     * and the dialog closes on selection because it is built with setAdapter.
     */
    private void setListFontDialog() {
        final ArrayList<CustomOption> list_font = HelperUI.getListFont(MainActivity.this);
        final CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_font);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.font_type);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                font = list_font.get(which).title.toString();
                tc.font = font;
                updateIV();
            }
        });
        builder.create().show();
    }

    private void setTextureAdapter() {
        // Re-attaches the shared adapter and listener each time the texture item is chosen. The
        // strip then stays open until back press or another menu hides it.
        listView.setAdapter(textureAdapter);
        listView.setVisibility(ListView.VISIBLE);
        listView.setOnItemClickListener(new TextureItemClickListener());
    }

    class TextureItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            GridItem item = (GridItem) textureAdapter.getItem(position);
            // Tapping the texture that is already selected does no work, which avoids a redraw
            // when nothing changed.
            if (!item.text.equalsIgnoreCase(textureGlitter)) {
                textureGlitter = item.text;
                tc.texture = textureGlitter;
                updateIV();
            }
        }
    }

    private void setColorStroke() {
        // A stored 0 means no stroke, so the picker opens at white instead. Otherwise it starts
        // from the current stroke color.
        int initialColor = colorStroke == 0 ? Color.WHITE : colorStroke;
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialColor, new StrokeColorListener());
        dialog.show();
    }

    class StrokeColorListener implements  AmbilWarnaDialog.OnAmbilWarnaListener {

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {}

        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            colorStroke = color;
            tc.colorStroke = colorStroke;
            updateIV();
        }
    }
    
    private void initPreviewBtn() {
        previewbtn.setOnClickListener(new PreviewClickListener());
    }

    class PreviewClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Builds a looping animation of frames "1", "2" and "3", each shown for delayFrame ms.
            // With the default 210 ms, one cycle lasts 630 ms.
            final AnimationDrawable animDrawable = new AnimationDrawable();
            animDrawable.setOneShot(false);

            // The Handler is created on the main thread. Its message runs animDrawable.start() in
            // a later pass of the main message loop, after this click handler has returned and the
            // dialog has been shown.
            Handler startAnimation = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    animDrawable.start();
                }
            };

            // All three frames are rendered on the main thread on each preview click, using the
            // current `tc` settings.
            animDrawable.addFrame(new BitmapDrawable(getResources(), BitmapEncoder.createGlitterText(getApplicationContext(), tc, "1")), delayFrame);
            animDrawable.addFrame(new BitmapDrawable(getResources(), BitmapEncoder.createGlitterText(getApplicationContext(), tc, "2")), delayFrame);
            animDrawable.addFrame(new BitmapDrawable(getResources(), BitmapEncoder.createGlitterText(getApplicationContext(), tc, "3")), delayFrame);
            final Dialog preview_dialog = new Dialog(MainActivity.this);
            preview_dialog.setContentView(R.layout.preview_gif);
            ImageView imageView = (ImageView) preview_dialog.findViewById(R.id.gifView);
            imageView.setBackgroundDrawable(animDrawable);
            Button btn = (Button) preview_dialog.findViewById(R.id.closePreviewBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview_dialog.dismiss();
                }
            });
            preview_dialog.show();
            // Widens the dialog to the full screen width, with its height fitted to the content.
            // It is called after show.
            preview_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            startAnimation.sendMessage(new Message());
        }
    }

    private void initBackgroundBtn() {
        backgroundbtn.setOnClickListener(new BackgroundMenuClickListener());
    }

    /**
     * Builds the two background options. Their order fixes the indices in
     * BackgroundMenuItemListener: 0 solid color, 1 transparent.
     */
    class BackgroundMenuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            listView.setVisibility(ListView.GONE);

            ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
            CustomOption co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_color);
            co.title = getResources().getString(R.string.solid_color);
            list_co.add(co);
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_transparent);
            co.title = getResources().getString(R.string.transparent);
            list_co.add(co);

            CustomOptionAdapter adapter = new CustomOptionAdapter(MainActivity.this.getApplicationContext(), list_co);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.background);
            builder.setAdapter(adapter, new BackgroundMenuItemListener());
            builder.create().show();
        }

        class BackgroundMenuItemListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 1:
                        // Transparent is stored as color value 0 and redrawn at once.
                        colorBackground = 0;
                        tc.colorBackground = colorBackground;
                        updateIV();
                        break;
                    default:
                        // The solid-color item (index 0, and any other index) opens the picker at
                        // the current background color.
                        new AmbilWarnaDialog(MainActivity.this, colorBackground, new BackgroundColorListener()).show();
                        break;
                }
            }

            class BackgroundColorListener implements  AmbilWarnaDialog.OnAmbilWarnaListener {

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {}

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    colorBackground = color;
                    tc.colorBackground = colorBackground;
                    updateIV();
                }
            }
        }
    }

    private void initSendBtn() {
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //send gif
                new SendGifTask().execute();
            }

            // Shows a progress dialog, writes a 300-size GIF on a background thread, then opens a
            // share chooser on the main thread. `berhasil` carries the result from doInBackground
            // to onPostExecute.
            class SendGifTask extends AsyncTask<Void, Void, Void> {

                ProgressDialog pd;
                File fileSend;
                boolean berhasil = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd = new ProgressDialog(MainActivity.this);
                    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pd.setMessage(getResources().getString(R.string.please_wait));
                    pd.setIndeterminate(true);
                    pd.setCancelable(true);
                    pd.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // If the sleep is interrupted, the GIF is skipped and `berhasil` stays
                        // false, which leads to the failure message.
                        Thread.sleep(300);
                        // Creates the save folder under external storage when it is missing. The
                        // result of mkdir is not checked here; a failed write surfaces through
                        // createGif instead.
                        File dir = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);

                        if (!dir.exists())
                        dir.mkdir();
                        else {
                            if (!dir.isDirectory())
                            dir.mkdir();
                        }
                        // The file name is the current time in milliseconds, so each send writes a
                        // new file to the same folder that save uses.
                        fileSend = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + Long.toString(System.currentTimeMillis()) + ".gif");
                        // Size 300 makes createGif encode the frames as rendered, without
                        // resizing.
                        berhasil = createGif(fileSend, 300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    pd.dismiss();
                    // The share chooser opens only when the file was written; a failure closes the
                    // progress dialog with a message.
                    if (berhasil) {
                        Intent share_intent = new Intent(Intent.ACTION_SEND);
                        share_intent.setType("image/*");
                        // The intent shares a file: URI to the GIF just written.
                        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSend));
                        startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.send_gif))); //dialog chooser
                    }
                    else
                        HelperUI.setWarningMessage(getResources().getString(R.string.creation_failed), MainActivity.this);
                }
            }
        });
    }

    private void initSaveBtn() {
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the texture strip before the save dialog opens.
                listView.setVisibility(ListView.GONE);
                final Dialog save_dialog = new Dialog(MainActivity.this);
                save_dialog.setTitle("sd card/" + HelperUI.folder_save);
                save_dialog.setContentView(R.layout.text_input_dialog);
                final Button btn = (Button)save_dialog.findViewById(R.id.applyBtn);
                final RadioButton bbm_rb = (RadioButton)save_dialog.findViewById(R.id.bbmRadiosize);
                final RadioButton custom_rb = (RadioButton)save_dialog.findViewById(R.id.customRadiosize);
                // The first option is preselected, and it maps to a fixed 180 px in the save task.
                bbm_rb.setChecked(true);
                // The custom label carries its own size, which starts at 300. The save task and
                // the size dialog both read the number back from this text.
                custom_rb.setText(getResources().getString(R.string.custom) + " 300px");
                custom_rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the second space-separated word and strips "px": "<custom> 300px"
                        // becomes "300". This works only while the R.string.custom text contains
                        // no space.
                        setCustomSizeGifDialog(custom_rb.getText().toString().split(" ")[1].replace("px", ""), custom_rb);
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name is built from a fixed prefix plus the current
                        // milliseconds.
                        final String file_name = "glittergif_" + Long.toString(System.currentTimeMillis());
                        if (file_name.length() == 0)
                            HelperUI.setWarningMessage(getResources().getString(R.string.warning_file_name), MainActivity.this);
                        else{
                            new AsyncTask<Void, Void, Void>(){
                                ProgressDialog pd;
                                boolean berhasil = false;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The size dialog is dismissed before the progress dialog
                                    // shows, so only one of them is on screen at a time.
                                    save_dialog.dismiss();
                                    pd = new ProgressDialog(MainActivity.this);
                                    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    pd.setMessage(getResources().getString(R.string.please_wait));
                                    pd.setIndeterminate(true);
                                    pd.setCancelable(true);
                                    pd.show();
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // An interruption here is caught below and leaves
                                        // `berhasil` false.
                                        Thread.sleep(200);

                                        File dir = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);

                                        if (!dir.exists())
                                            dir.mkdir();
                                        else
                                        {
                                            if (!dir.isDirectory())
                                                dir.mkdir();
                                        }

                                        File f = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save+"/"+file_name+".gif");
                                        int size_gif;
                                        // 180 is the fixed size for the first option; otherwise
                                        // the number is parsed from the custom label. A
                                        // non-numeric or zero entry throws, and leaves berhasil
                                        // false.
                                        if(bbm_rb.isChecked())
                                            size_gif = 180;
                                        else
                                            size_gif = Integer.parseInt(custom_rb.getText().toString().split(" ")[1].replace("px", ""));

                                        // The media-scan broadcast is sent only after a successful
                                        // write, so the gallery can index the new file.
                                        berhasil = createGif(f, size_gif);
                                        if (berhasil) {
                                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                                            mediaScanIntent.setData(Uri.fromFile(f));
                                            sendBroadcast(mediaScanIntent);
                                        }
                                    } catch (InterruptedException | IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    if(pd != null)
                                        pd.dismiss();
                                    // On success, an alert is built with an OK button that cancels
                                    // it. On failure, the warning message shows instead.
                                    if(berhasil){

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(R.string.success);
                                        builder.setMessage(getResources().getString(R.string.creation_success));
                                        builder.setCancelable(true);
                                        builder.setIcon(R.drawable.right);
                                        builder.setPositiveButton("OK", new SuccessOkListener());
                                        builder.setOnCancelListener(new SuccessCancelListener());

                                        AlertDialog dialog_sukses = builder.create();
                                        if(!pd.isShowing())
                                            dialog_sukses.show();
                                    }
                                    else
                                        HelperUI.setWarningMessage(getResources().getString(R.string.creation_failed), MainActivity.this);
                                }

                                class SuccessCancelListener implements DialogInterface.OnCancelListener {
                                    @Override
                                    public void onCancel(DialogInterface dialog) { }
                                }

                                class SuccessOkListener implements DialogInterface.OnClickListener {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                                }
                            }.execute();

                        }

                    }
                });
                save_dialog.show();
                save_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Opens a dialog prefilled with the current number and the cursor at its end. An empty entry
     * warns and keeps the dialog open. Any other text is written back into the radio label as
     * "<custom> Npx" without a numeric check, so a bad entry only fails later, when the save task
     * parses it.
     */
    private void setCustomSizeGifDialog(String size, final RadioButton rb){
        final Dialog size_dialog = new Dialog(MainActivity.this);
        size_dialog.setContentView(R.layout.font_size_layout);
        final EditText size_et = (EditText) size_dialog.findViewById(R.id.fontSizeET);
        Button btn = (Button) size_dialog.findViewById(R.id.fontSizeBtn);
        size_et.setText(size);
        size_et.setSelection(size.length());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text_size = size_et.getText().toString().trim();
                if(text_size.length() == 0)
                    HelperUI.setWarningMessage(getResources().getString(R.string.warning_text_size), MainActivity.this);
                else {
                    rb.setText(getResources().getString(R.string.custom)+" "+text_size+"px");
                    size_dialog.dismiss();
                }
            }
        });
        size_dialog.show();
    }

    /**
     * Renders frames "1" to "3" from `tc`, scales them when needed, and encodes them into memory.
     * It then writes the bytes to `file`. It returns true only when the file write finishes; an
     * IOException, including FileNotFoundException, is logged and returns false.
     */
    private boolean createGif(File file, int size_gif){
        boolean berhasil = false;
        try {
            AnimatedGifEncoder e = new AnimatedGifEncoder();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.start(bos);
            // Repeat count 0 and quality 1 go to the encoder. The per-frame delay comes from
            // delayFrame, the same value the preview uses.
            e.setRepeat(0);
            e.setQuality(1);
            e.setDelay(delayFrame);    //time in ms
            // setTransparent is given 0, the same value the transparent background option stores
            // in colorBackground.
            e.setTransparent(0);

            Bitmap bm1 = BitmapEncoder.createGlitterText(getApplicationContext(), tc, "1");
            Bitmap bm2 = BitmapEncoder.createGlitterText(getApplicationContext(), tc, "2");
            Bitmap bm3 = BitmapEncoder.createGlitterText(getApplicationContext(), tc, "3");

            // A size of 300 keeps the frames as rendered. Any other size scales each frame to a
            // square, so 180 gives three 180×180 frames.
            if(size_gif != 300){
                Bitmap bm1_resized = BitmapEncoder.getResizedBitmap(bm1, size_gif, size_gif);
                Bitmap bm2_resized = BitmapEncoder.getResizedBitmap(bm2, size_gif, size_gif);
                Bitmap bm3_resized = BitmapEncoder.getResizedBitmap(bm3, size_gif, size_gif);
                e.addFrame(bm1_resized);
                e.addFrame(bm2_resized);
                e.addFrame(bm3_resized);
            }
            else{
                e.addFrame(bm1);
                e.addFrame(bm2);
                e.addFrame(bm3);
            }

            // finish must run before toByteArray so that the encoder's closing data is in the
            // buffer. The whole GIF is held in memory before any byte reaches the file.
            e.finish();
            FileOutputStream outStream = new FileOutputStream(file);
            // The finally block closes the file stream even when the write throws. The IOException
            // still reaches the outer catch and the method returns false.
            try {
                outStream.write(bos.toByteArray());
            } finally {
                outStream.close();
            }

            // Frees the three rendered frames after encoding. This is skipped if an exception was
            // thrown earlier.
            if(bm1 != null && !bm1.isRecycled())
                bm1.recycle();
            if(bm2 != null && !bm2.isRecycled())
                bm2.recycle();
            if(bm3 != null && !bm3.isRecycled())
                bm3.recycle();

            berhasil = true;

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return berhasil;
    }

    /**
     * Loads the texture thumbnails from the "glitter/thumb" assets once, when the activity is
     * created. The returned adapter indexes that fixed list by position.
     */
    private BaseAdapter createTextureAdapter() {
        final ArrayList<GridItem> list_item = BitmapEncoder.getListItemAsset(MainActivity.this.getApplicationContext(), "glitter/thumb");

        return new BaseAdapter() {

            @Override
            public int getCount() {
                return list_item.size();
            }

            @Override
            public Object getItem(int position) {
                return list_item.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every item has id 0, so TextureItemClickListener looks items up by position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated for each call, and convertView is replaced rather than
                // reused.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);


                ImageView img = (ImageView) convertView.findViewById(R.id.itemImageView);
                img.setImageBitmap(list_item.get(position).gbr);

                return convertView;
            }

        };
    }

    private void initDelayBtn() {
        delaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog delay_dialog = new Dialog(MainActivity.this);
                delay_dialog.setContentView(R.layout.seekbar_dialog);
                final SeekBar seekbar = (SeekBar) delay_dialog.findViewById(R.id.seekbar);
                Button btn = (Button) delay_dialog.findViewById(R.id.seekBtn);
                // The seek bar limits the delay to 0..1300 ms and starts at the current delay. OK
                // stores the progress as is, with no redraw, because the delay only affects the
                // preview and the GIF.
                seekbar.setMax(1300);
                seekbar.setProgress(delayFrame);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delayFrame = seekbar.getProgress();
                        delay_dialog.dismiss();
                    }
                });
                delay_dialog.show();
                delay_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    private void updateIV(){
        // The still image always shows frame "1". The animation only appears in the preview and in
        // the written GIF.
        iv.setImageBitmap(BitmapEncoder.createGlitterText(getApplicationContext(), tc, "1"));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open texture strip. Only when the strip is hidden does it fall
        // through to the normal back behavior.
        if(listView.getVisibility() == ListView.VISIBLE)
            listView.setVisibility(ListView.GONE);
        else
            super.onBackPressed();
    }
}
