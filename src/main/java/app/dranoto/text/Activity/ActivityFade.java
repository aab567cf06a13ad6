/*
 * Builds an animated fading-text GIF on a portrait editor screen that keeps the text, font, size,
 * text color, background color and frame delay both in its own fields and in one TextComp, which
 * BitmapEncoder renders at levels 15, 40, 75 and 100. The text and background buttons open dialogs
 * whose results write a field and the matching tc member, then call updateIV to redraw the still
 * image at level 100. The preview button plays the cycle 15, 40, 75, 100, 75, 40 in an
 * AnimationDrawable, and createGif encodes the same cycle with AnimatedGifEncoder into a file
 * under HelperUI.folder_save on external storage. Saving and sharing both run createGif in an
 * AsyncTask and report the result on the UI thread, while onSaveInstanceState carries the editor
 * values across recreation.
 */
package app.dranoto.text.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.dranoto.text.Adapter.CustomOptionAdapter;
import app.dranoto.text.Classs.AnimatedGifEncoder;
import app.dranoto.text.Classs.BitmapEncoder;
import app.dranoto.text.Classs.CustomOption;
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

public class ActivityFade extends Activity {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; each key must keep the
     * same type on both sides, putString with getString and putInt with getInt.
     */
    private static final String id_textFade = "text fade";
    private static final String id_font = "font";
    private static final String id_colorText = "color text";
    private static final String id_colorBackground = "color background";
    private static final String id_sizeFont = "size font";
    private static final String id_delayFrame = "delay frame";

    private ImageView iv;
    private HorizontalListView listView;

    private ImageButton textbtn;
    private ImageButton backgroundbtn;
    private ImageButton delaybtn;
    private ImageButton previewbtn;
    private ImageButton savebtn;
    private ImageButton sendbtn;

    /**
     * These defaults apply on a first start, and onCreate overwrites them from the saved Bundle on
     * recreation. The fields mirror tc so they can be saved, and every dialog that changes one of
     * them also writes tc.
     */
    private int colorBackground = Color.parseColor("#FFFFFF");
    private int colorText = Color.RED;
    /**
     * Milliseconds per frame for the preview and the GIF, set from the seekbar in the range
     * 0..1300; it is not part of tc, so changing it needs no redraw of the still image.
     */
    private int delayFrame = 210;

    /**
     * The single render description handed to BitmapEncoder; it is created fresh in onCreate and
     * filled from the fields after any restore.
     */
    private TextComp tc;

    private String font = "AMCAP";
    private int sizeFont = 46;
    private String textFade = "FADE";

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // Showing from onAdLoaded displays the interstitial as soon as the request made by
        // requestNewInterstitial completes; onAdClosed loads nothing, so at most one interstitial
        // appears per onCreate.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            public void onAdClosed() {

            }
        });

        // The request is made after the listener is attached, so the onAdLoaded above handles this
        // load.
        requestNewInterstitial();

        iv = (ImageView) findViewById(R.id.imageView);
        listView = (HorizontalListView) findViewById(R.id.horizontalLV);

        textbtn = (ImageButton) findViewById(R.id.textBtn);
        backgroundbtn = (ImageButton) findViewById(R.id.backgroundBtn);
        delaybtn = (ImageButton) findViewById(R.id.delayBtn);
        previewbtn = (ImageButton) findViewById(R.id.previewBtn);
        savebtn = (ImageButton) findViewById(R.id.saveBtn);
        sendbtn = (ImageButton) findViewById(R.id.sendBtn);

        // The horizontal list starts hidden, and nothing in this class makes it visible again.
        listView.setVisibility(View.GONE);

        initTextBtn();
        initBackgroundBtn();
        initDelayBtn();
        initPreviewBtn();
        initSaveBtn();
        initSendBtn();

        // tc has to exist before the restore block, because its members are copied from the fields
        // right after it.
        tc = new TextComp();

        // Restored values replace the defaults; a fresh start keeps them, e.g. text FADE, size 46,
        // red on white and a 210 ms delay.
        if (savedInstanceState != null) {
            textFade = savedInstanceState.getString(id_textFade);
            font = savedInstanceState.getString(id_font);
            colorText = savedInstanceState.getInt(id_colorText);
            colorBackground = savedInstanceState.getInt(id_colorBackground);
            sizeFont = savedInstanceState.getInt(id_sizeFont);
            delayFrame = savedInstanceState.getInt(id_delayFrame);
        }

        // Copying after the restore makes tc match the fields in both cases; the first bitmap is
        // drawn later by onResume, which runs after onCreate.
        tc.text = textFade;
        tc.font = font;
        tc.colorText = colorText;
        tc.colorBackground = colorBackground;
        tc.sizeFont = sizeFont;

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the six editor values under the keys onCreate reads; tc itself is not saved,
        // because it is rebuilt from these values.
        super.onSaveInstanceState(outState);
        outState.putString(id_textFade, textFade);
        outState.putString(id_font, font);
        outState.putInt(id_colorText, colorText);
        outState.putInt(id_colorBackground, colorBackground);
        outState.putInt(id_sizeFont, sizeFont);
        outState.putInt(id_delayFrame, delayFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, including the first, so the image reflects restored values.
        updateIV();
    }

    private void initTextBtn() {
        textbtn.setOnClickListener(new TextBtn());
    }

    /**
     * Opens a dialog for the text itself, prefilled with the current text and the cursor at its
     * end. Input is trimmed, and an all-blank entry shows a warning and leaves the dialog open,
     * while a non-empty one updates textFade and tc, redraws and closes.
     */
    private void setTextEditDialog() {

        final Dialog text_dialog = new Dialog(this);
        text_dialog.setContentView(R.layout.text_dialog_layout);

        final EditText et = (EditText) text_dialog.findViewById(R.id.inputET);
        Button btn = (Button) text_dialog.findViewById(R.id.okTextBtn);

        et.setText(textFade);
        et.setSelection(textFade.length());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String text_input = et.getText().toString().trim();

                if (text_input.length() == 0) {
                    HelperUI.setWarningMessage(getResources().getString(R.string.warning_text_empty), ActivityFade.this);
                } else {
                    textFade = text_input;
                    tc.text = textFade;
                    updateIV();
                    text_dialog.dismiss();
                }
            }
        });

        text_dialog.show();
        text_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Text menu: builds four options in a fixed order, and EditField maps their positions to
     * actions.
     */
    class TextBtn implements View.OnClickListener {
        public void onClick(View v) {

            final ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();

            CustomOption co = new CustomOption();
            co.icon = ContextCompat.getDrawable(ActivityFade.this, R.drawable.pen);
            co.title = getResources().getString(R.string.edit_text);
            list_co.add(co);

            CustomOption co1 = new CustomOption();
            co1.icon = ContextCompat.getDrawable(ActivityFade.this, R.drawable.pen);
            co1.title = getResources().getString(R.string.text_size);
            list_co.add(co1);

            CustomOption co2 = new CustomOption();
            co2.icon = ContextCompat.getDrawable(ActivityFade.this, R.drawable.pen);
            co2.title = getResources().getString(R.string.font_type);
            list_co.add(co2);

            CustomOption co3 = new CustomOption();
            co3.icon = ContextCompat.getDrawable(ActivityFade.this, R.drawable.pen);
            co3.title = getResources().getString(R.string.color_text);
            list_co.add(co3);

            CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_co);

            AlertDialog.Builder b = new AlertDialog.Builder(ActivityFade.this);
            // The adapter's row positions are the which values that EditField switches on.
            b.setAdapter(adapter, new EditField());
            b.setTitle("Text Menu");
            b.create().show();


        }
        class EditField implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Positions follow list_co: 1 is size, 2 is font and 3 is text color, while 0 or
                // any other value falls to the default and opens the text editor. Adding or
                // reordering options in onClick means changing these cases to match.
                switch (which) {
                    case 1:
                        setTextSizeDialog();
                        break;
                    case 2:
                        setListFontDialog();
                        break;
                    case 3:
                        // Passing id_colorText makes setColorDialog write the text color, with the
                        // current text color as the picker's starting value.
                        setColorDialog(colorText, id_colorText);
                        break;
                    default:
                        setTextEditDialog();
                }
            }
        }
    }

    private void setTextSizeDialog() {
        // The dialog is handed tc; the chosen size comes back through SetTextSize.updateText.
        new SetTextSize().openMainDialog(ActivityFade.this, tc);
    }

    class SetTextSize extends HelperUI.TextSizeDialog {
        /**
         * updateText is the hook this subclass supplies to HelperUI.TextSizeDialog; it stores the
         * size both in the field, for saved state, and in tc, for rendering, then redraws.
         */
        public void updateText(int font_size) {
            sizeFont = font_size;
            tc.sizeFont = sizeFont;
            updateIV();
        }
    }

    /**
     * Font picker: the tapped row's title is stored as-is as the font name in both the field and
     * tc; list_font is final so the click listener can index it by position.
     */
    private void setListFontDialog() {

        final ArrayList<CustomOption> list_font = HelperUI.getListFont(ActivityFade.this);

        CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_font);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.font_type);
        b.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                font = list_font.get(which).title.toString();
                tc.font = font;
                updateIV();
            }
        });

        b.create().show();

    }

    /**
     * Shared color picker for text and background. idColor selects the target by a
     * case-insensitive comparison with id_colorText, and any other id writes the background.
     * Cancelling leaves both colors unchanged and skips the redraw.
     */
    private void setColorDialog(int colorSelect, final String idColor) {

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, colorSelect, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            public void onOk(AmbilWarnaDialog dialog, int color) {

                if (idColor.equalsIgnoreCase(id_colorText)) {
                    colorText = color;
                    tc.colorText = colorText;
                } else {
                    colorBackground = color;
                    tc.colorBackground = colorBackground;
                }

                updateIV();
            }

            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });
        dialog.show();

    }

    class BgButton implements View.OnClickListener {
        public void onClick(View v) {
            setColorDialog(colorBackground, id_colorBackground);
        }
    }

    private void initBackgroundBtn() {
        backgroundbtn.setOnClickListener(new BgButton());
    }

    class SetGifTime implements View.OnClickListener {
        /**
         * Delay dialog: the seekbar runs from 0 to 1300 and starts at the current delay, e.g. 210,
         * and OK copies the progress into delayFrame. The value is read only when a preview or GIF
         * is built, so no redraw follows, and a delay of 0 is accepted.
         */
        public void onClick(View v) {

            final Dialog delay_dialog = new Dialog(ActivityFade.this);
            delay_dialog.setContentView(R.layout.seekbar_dialog);

            final SeekBar seekbar = (SeekBar) delay_dialog.findViewById(R.id.seekbar);
            Button btn = (Button) delay_dialog.findViewById(R.id.seekBtn);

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
        }
    }

    private void initDelayBtn() {
        delaybtn.setOnClickListener(new SetGifTime());
    }

    class ShowPreview implements View.OnClickListener {

        /**
         * Plays the fade cycle in a dialog with the same frames and timings that createGif writes.
         */
        public void onClick(View v) {

            final AnimationDrawable animDrawable = new AnimationDrawable();
            // Looping is on, so after the last frame 2 the drawable returns to frame 1.
            animDrawable.setOneShot(false);

            // frame 1
            final Bitmap b1 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 15);
            final Drawable frame1 = new BitmapDrawable(getResources(), b1);
            animDrawable.addFrame(frame1, delayFrame);

            // frame 2
            final Bitmap b2 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 40);
            final Drawable frame2 = new BitmapDrawable(getResources(), b2);
            animDrawable.addFrame(frame2, delayFrame);

            // frame 3
            final Bitmap b3 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 75);
            final Drawable frame3 = new BitmapDrawable(getResources(), b3);
            animDrawable.addFrame(frame3, delayFrame);

            // frame 4, held longer
            final Bitmap b4 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 100);
            final Drawable frame4 = new BitmapDrawable(getResources(), b4);
            // The fully opaque frame stays up 250 ms longer; with the default 210 ms delay one
            // loop lasts 5 x 210 + 460 = 1510 ms.
            animDrawable.addFrame(frame4, delayFrame + 250);

            // frame 3
            animDrawable.addFrame(frame3, delayFrame);

            // frame 2
            animDrawable.addFrame(frame2, delayFrame);

            final Dialog preview_dialog = new Dialog(ActivityFade.this);
            preview_dialog.setContentView(R.layout.preview_gif);

            final ImageView imageView = (ImageView) preview_dialog.findViewById(R.id.gifView);
            imageView.setBackgroundDrawable(animDrawable);

            Button btn = (Button) preview_dialog.findViewById(R.id.closePreviewBtn);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview_dialog.dismiss();
                }
            });

            preview_dialog.show();
            preview_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // A Handler created here posts to the main thread's queue, so start() runs after this
            // click callback returns and the dialog has been shown, not inside onClick.
            final Handler startAnimation = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    animDrawable.start();
                }
            };

            startAnimation.sendMessage(new Message());
        }
    }

    private void initPreviewBtn() {
        previewbtn.setOnClickListener(new ShowPreview());
    }

    private void initSaveBtn() {
        // Save dialog: a radio pair picks the output size, either 250 px for the first option or
        // the pixel count written in the second option's label, which starts at 300.
        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog save_dialog = new Dialog(ActivityFade.this);
                save_dialog.setTitle("sd card/" + HelperUI.folder_save);

                save_dialog.setContentView(R.layout.text_input_dialog);

                Button btn = (Button) save_dialog.findViewById(R.id.applyBtn);

                final RadioButton bbm_rb = (RadioButton) save_dialog.findViewById(R.id.bbmRadiosize);
                final RadioButton custom_rb = (RadioButton) save_dialog.findViewById(R.id.customRadiosize);

                bbm_rb.setText(getResources().getString(R.string.dp_bbm_250));
                bbm_rb.setChecked(true);

                // The label format is the custom string, one space, then digits and px. Both the
                // save task and setCustomSizeGifDialog split the label on spaces and take token 1,
                // so the custom string itself must contain no space.
                custom_rb.setText(getResources().getString(R.string.custom) + " " + "300px");
                custom_rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the option opens the size editor prefilled with the number from
                        // its label, e.g. 300 from the initial label.
                        setCustomSizeGifDialog(custom_rb.getText().toString().split(" ")[1].replace("px", ""), custom_rb);
                    }
                });


                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The current time in milliseconds makes each saved name distinct.
                        final String file_name = "text_gif_" + Long.toString(System.currentTimeMillis());

                        if (file_name.length() == 0) {
                            getResources().getString(R.string.warning_file_name);
                        } else {

                            // Encoding runs on a background thread, while onPreExecute and
                            // onPostExecute run on the UI thread, where the dialogs are handled.
                            new AsyncTask<Void, Void, Void>() {

                                ProgressDialog pd;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    save_dialog.dismiss();
                                    pd = new ProgressDialog(ActivityFade.this);
                                    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    pd.setMessage(getResources().getString(R.string.please_wait));
                                    pd.setIndeterminate(true);
                                    pd.setCancelable(true);
                                    pd.show();
                                }

                                // Set only by doInBackground and read in onPostExecute; it stays
                                // false if anything in the try throws before createGif returns.
                                boolean berhasil = false;

                                @Override
                                protected Void doInBackground(Void... params) {

                                    try {
                                        Thread.sleep(300);
                                        File dir=new File(Environment.getExternalStorageDirectory(),
                                                HelperUI.folder_save);

                                        // The result of mkdir is not checked; if the folder cannot
                                        // be made, opening the file in createGif throws
                                        // FileNotFoundException and the save reports failure.
                                        if(!dir.exists()){
                                            dir.mkdir();
                                        }else{
                                            if(!dir.isDirectory())
                                                dir.mkdir();
                                        }

                                        File f=new File(Environment.getExternalStorageDirectory(),HelperUI.folder_save + "/" + file_name + ".gif");

                                        int size_gif;
                                        // The first option always means 250 px; otherwise the size
                                        // is read back out of the custom label.
                                        if(bbm_rb.isChecked()){
                                            size_gif = 250;
                                        }
                                        else{
                                            // The token after the space, minus "px", must be plain
                                            // digits other than 0; else berhasil stays false.
                                            size_gif = Integer.parseInt(custom_rb.getText().toString().split(" ")[1].replace("px", ""));
                                        }

                                        // createGif returns false on a file error, while a failed
                                        // parse of the custom size throws NumberFormatException,
                                        // which is an IllegalArgumentException and is caught
                                        // below.
                                        berhasil = createGif(f, size_gif);

                                        // Only a written file is announced to the media scanner,
                                        // so galleries can list it.
                                        if(berhasil){
                                            Intent mediaScanIntent = new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri contentUri = Uri.fromFile(f);
                                            mediaScanIntent.setData(contentUri);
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

                                    if(berhasil){
                                        AlertDialog.Builder baru = new AlertDialog.Builder(ActivityFade.this);
                                        baru.setTitle(R.string.success);
                                        baru.setMessage(getResources().getString(R.string.creation_success));
                                        baru.setCancelable(true);
                                        baru.setIcon(R.drawable.right);
                                        baru.setPositiveButton("OK", new SucessDialog());
                                        AlertDialog dialog_sukses = baru.create();
                                        // The success dialog shows only once the progress dialog
                                        // is gone; onPostExecute dismissed it just above.
                                        if(!pd.isShowing()){
                                            dialog_sukses.show();
                                        }
                                    }
                                    else{
                                        HelperUI.setWarningMessage(getResources().getString(R.string.creation_failed), ActivityFade.this);
                                    }
                                }

                                class SucessDialog implements DialogInterface.OnClickListener{
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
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
     * Encodes the six-frame fade into memory, then writes it to f in one call, returning true
     * unless opening or writing the file throws. A size_gif of 300 uses the rendered bitmaps
     * directly, and any other value first resizes all four to size_gif by size_gif, e.g. 250 for
     * the first save option.
     */
    private boolean createGif(File f, int size_gif){

        boolean result = true;

        try {

            AnimatedGifEncoder e = new AnimatedGifEncoder();
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            e.start(bos);
            e.setRepeat(0); // animation forever
            e.setQuality(1);
            // Frames 1 to 3 use delayFrame, and the delay is raised just before frame 4 and
            // restored right after it, which matches the preview's timing.
            e.setDelay(delayFrame);

            Bitmap bm1 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 15);
            Bitmap bm2 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 40);
            Bitmap bm3 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 75);
            Bitmap bm4 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 100);

            if(size_gif != 300){
                Bitmap bm1_resized = BitmapEncoder.getResizedBitmap(bm1, size_gif, size_gif);
                Bitmap bm2_resized = BitmapEncoder.getResizedBitmap(bm2, size_gif, size_gif);
                Bitmap bm3_resized = BitmapEncoder.getResizedBitmap(bm3, size_gif, size_gif);
                Bitmap bm4_resized = BitmapEncoder.getResizedBitmap(bm4, size_gif, size_gif);

                // Frames 3 and 2 reuse the resized bitmaps, so four resizes serve all six frames.
                e.addFrame(bm1_resized);
                e.addFrame(bm2_resized);
                e.addFrame(bm3_resized);
                e.setDelay(delayFrame + 250);
                e.addFrame(bm4_resized);
                e.setDelay(delayFrame);
                e.addFrame(bm3_resized);
                e.addFrame(bm2_resized);
            }
            else{

                e.addFrame(bm1);
                e.addFrame(bm2);
                e.addFrame(bm3);
                // fully opaque frame is held longer
                e.setDelay(delayFrame + 250);
                e.addFrame(bm4);
                e.setDelay(delayFrame);
                e.addFrame(bm3);

                e.addFrame(bm2);
            }

            // The file is opened only after finish, so the encoding step never touches the disk.
            e.finish();

            FileOutputStream outStream = new FileOutputStream(f);
            // The finally closes the stream even when write throws; that IOException then reaches
            // the catch below and the result becomes false.
            try {
                outStream.write(bos.toByteArray());
            } finally {
                outStream.close();
            }

            // The rendered bitmaps are recycled only after the bytes are written, when no frame
            // needs them any more; each check skips a null or already-freed bitmap.
            if (bm1 != null && !bm1.isRecycled()) {
                bm1.recycle();
            }

            if (bm2 != null && !bm2.isRecycled()) {
                bm2.recycle();
            }

            if (bm3 != null && !bm3.isRecycled()) {
                bm3.recycle();
            }

            if (bm4 != null && !bm4.isRecycled()) {
                bm4.recycle();
            }

        } catch (FileNotFoundException e1) {
            result = false;
            e1.printStackTrace();
        } catch (IOException e1) {
            result = false;
            e1.printStackTrace();
        }

        return result;


    }

    private void initSendBtn() {
        // Share button: builds a 300 px GIF in the save folder named only by the timestamp, then
        // opens a chooser to send it.
        sendbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareGifTask().execute();
            }

            class ShareGifTask extends AsyncTask<Void, Void, Void>{

                ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd = new ProgressDialog(ActivityFade.this);
                    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pd.setMessage(getResources().getString(R.string.please_wait));
                    pd.setIndeterminate(true);
                    pd.setCancelable(true);
                    pd.show();
                }

                boolean berhasil = false;
                File fileSend;

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        Thread.sleep(300);

                        File dir=new File(Environment.getExternalStorageDirectory(),
                                HelperUI.folder_save);

                        if(!dir.exists()){
                            dir.mkdir();
                        }else{
                            if(!dir.isDirectory())
                                dir.mkdir();
                        }

                        fileSend = new File(
                                Environment.getExternalStorageDirectory(),
                                HelperUI.folder_save
                                        + "/"
                                        + Long.toString(System
                                        .currentTimeMillis()) + ".gif");

                        // A size of 300 skips resizing in createGif; only InterruptedException is
                        // caught here, so berhasil stays false if the sleep is interrupted.
                        berhasil = createGif(fileSend, 300);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // The progress dialog is closed before either the chooser or the warning
                    // appears.
                    pd.dismiss();
                    if(berhasil){

                        Intent share_intent = new Intent(Intent.ACTION_SEND);

                        share_intent.setType("image/*");
                        // The GIF goes out as a file Uri in EXTRA_STREAM with a generic image
                        // type.
                        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSend));

                        startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.send_gif)));

                    }
                    else{
                        HelperUI.setWarningMessage(getResources().getString(R.string.creation_failed), ActivityFade.this);
                    }

                }

            }

        });
    }

    /**
     * Edits the custom size, where size is the number without px and prefills the field with the
     * cursor at its end. A blank entry warns and keeps the dialog open. Any other trimmed text
     * goes back into rb's label as the custom string, a space, the text and px, which the save
     * task parses later, so non-numeric text fails only at save time.
     */
    private void setCustomSizeGifDialog(String size, final RadioButton rb){

        final Dialog size_dialog = new Dialog(ActivityFade.this);
        size_dialog.setContentView(R.layout.font_size_layout);
        size_dialog.setTitle(R.string.custom_size);

        final EditText size_et = (EditText) size_dialog.findViewById(R.id.fontSizeET);
        Button btn = (Button) size_dialog.findViewById(R.id.fontSizeBtn);

        size_et.setText(size);
        size_et.setSelection(size.length());

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final String text_size = size_et.getText().toString().trim();

                if (text_size.length() == 0) {
                    HelperUI.setWarningMessage(getResources().getString(R.string.warning_text_size), ActivityFade.this);
                } else {

                    rb.setText(getResources().getString(R.string.custom) + " " + text_size + "px");
                    size_dialog.dismiss();
                }
            }

        });

        size_dialog.show();
    }

    /**
     * Renders tc at level 100, the same strength as the GIF's held frame, and shows it as the
     * still image; every dialog that changes tc calls this afterwards.
     */
    private void updateIV() {
        iv.setImageBitmap(BitmapEncoder.createTransparentText(getApplicationContext(), tc, 100));
    }
}
