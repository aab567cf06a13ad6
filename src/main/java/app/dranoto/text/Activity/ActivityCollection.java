/*
 * Lists the .gif files in the save folder on external storage as a grid, and opens a tapped one in
 * a full preview layer from which it can be shared, passed to a set-as chooser or deleted. The
 * list is read once in onCreate and handed to GridViewGlideAdapter; a tap stores the file name in
 * gifSelected and makes collectionRL visible. The visibility of collectionRL is the shared state:
 * the action buttons do nothing while it is gone, and back either hides it or leaves the activity.
 * A banner and an interstitial ad are requested at start-up, and the interstitial shows itself as
 * soon as it loads.
 */
package app.dranoto.text.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.dranoto.text.Adapter.GridViewGlideAdapter;
import app.dranoto.text.Classs.HelperUI;
import app.dranoto.text.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class ActivityCollection extends Activity{
    private ImageView colIV;
    private RelativeLayout collectionRL;

    private GridView gridView;
    private GridViewGlideAdapter gridAdapter;

    private ArrayList<String> listGif;
    private ImageButton backbtn,setasbtn,sharebtn,delbtn;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Bare file name, not a path, relative to the save folder; null until the first grid tap, and
     * not cleared when the preview is hidden.
     */
    private String gifSelected;//the picked gif

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read before the adapter is built on this same list, so a grid position n maps to
        // listGif.get(n) in onItemClick.
        listGif = getListGif();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //inter ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing from onAdLoaded means the interstitial appears as soon as the request
                // made by requestNewInterstitial completes.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            @Override
            public void onAdClosed() {
            }
        });
        // Called only after setAdListener, so onAdLoaded is registered before this load can
        // finish.
        requestNewInterstitial();
        //Grid view
        gridView = (GridView) findViewById(R.id.gridView);
        gridAdapter = new GridViewGlideAdapter(this, R.layout.grid_item_layout, listGif);
        gridView.setAdapter(gridAdapter);

        collectionRL = (RelativeLayout)findViewById(R.id.collectionLayoutView);
        colIV = (ImageView)findViewById(R.id.collectionIV);
        backbtn = (ImageButton)findViewById(R.id.backColBtn);
        setasbtn = (ImageButton)findViewById(R.id.setAsColBtn);
        sharebtn = (ImageButton)findViewById(R.id.shareColBtn);
        delbtn = (ImageButton)findViewById(R.id.delcolBtn);

        // Every button listener checks the preview's visibility itself, so the buttons can be
        // wired once here regardless of state.
        gridView.setOnItemClickListener(new ItemClickListener());
        backbtn.setOnClickListener(new BackClickListener());
        setasbtn.setOnClickListener(new SetAsClickListener());
        sharebtn.setOnClickListener(new ShareClickListener());
        delbtn.setOnClickListener(new DeleteClickListener());
    }

    //request interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void shareGif(String gifName) {
        // Each method rebuilds the path from the bare name the same way getListGif scanned it, so
        // HelperUI.folder_save must name the folder the grid was filled from.
        File f_share = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + gifName);

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("image/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f_share));
        // The chooser title joins the localized share label, a space and the file name.
        startActivity(Intent.createChooser(share_intent ,getResources().getString(R.string.share)+ " "+gifName));
    }

    private void setAs(String gifName) {
        File f_set = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + gifName);
        // The MIME type is set both on the intent and in a "mimeType" extra.
        Intent set_intent = new Intent(Intent.ACTION_ATTACH_DATA);
        set_intent.addCategory(Intent.CATEGORY_DEFAULT);
        set_intent.setDataAndType(Uri.fromFile(f_set), "image/*");
        set_intent.putExtra("mimeType", "image/*");
        startActivity(Intent.createChooser(set_intent, getResources().getString(R.string.set_as)));
    }

    /**
     * The file is removed only from the positive button; on success its name leaves the grid and
     * the preview closes, since it would show a file that no longer exists, while on failure the
     * grid and preview stay as they were.
     */
    private void delGif(final String gifName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.del)+" "+gifName+"?");
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                File f_del_gif = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + gifName);
                if (f_del_gif.delete()) {
                    // Removing by name refreshes the grid without rescanning the folder.
                    gridAdapter.remove(gifName);
                    collectionRL.setVisibility(View.GONE);//hide the preview after del
                    Toast.makeText(ActivityCollection.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityCollection.this, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns bare file names, so every caller prefixes the save folder. A missing folder is
     * created, so a fresh install yields an empty list rather than an error, and when listFiles
     * returns null, which it does for a path that is not a readable directory, the list is empty
     * too.
     */
    private ArrayList<String> getListGif() {
        ArrayList<String> list_gif = new ArrayList<>();

        File f_GIF = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);

        if (!f_GIF.exists()) {
            f_GIF.mkdir();
        } else if (!f_GIF.isDirectory()) {
            f_GIF.mkdir();
        }

        File[] files = f_GIF.listFiles();
        if (files == null) {
            return list_gif;
        }

        for (int i = 0; i < files.length; i++) {
            // Lower-casing makes the match case-insensitive: "A.GIF" and "b.gif" pass, "c.png"
            // does not; other files are ignored and left in place.
            if(files[i].getName().toLowerCase().endsWith(".gif")) {
                list_gif.add(files[i].getName());
            }
        }
        return list_gif;
    }

    //show the picked gif in the preview
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)  {
            // A tap while the preview is open is ignored, so gifSelected cannot change under an
            // open preview.
            if (collectionRL.getVisibility()==View.GONE) {
                gifSelected = listGif.get(position);
                File f = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + gifSelected);
                // Glide loads the file asynchronously and shows the loading drawable until the
                // image is ready.
                Glide.with(ActivityCollection.this).load(f).placeholder(ContextCompat.getDrawable(ActivityCollection.this, R.drawable.loading)).into(colIV);
                collectionRL.setVisibility(View.VISIBLE);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Hides the preview only; the activity stays open, unlike a second back press.
            if (collectionRL.getVisibility()==View.VISIBLE) {
                collectionRL.setVisibility(View.GONE);
            }
        }
    }

    class SetAsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts on whatever file is in the preview, which is always the last tapped item.
            if (collectionRL.getVisibility()==View.VISIBLE) {
                setAs(gifSelected);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (collectionRL.getVisibility()==View.VISIBLE) {
                shareGif(gifSelected);
            }
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Like the other buttons this one acts only while the preview is open; gifSelected is
            // null until a grid item has been tapped.
            if (collectionRL.getVisibility()==View.VISIBLE) {
                delGif(gifSelected);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first; only a press with the preview hidden finishes the
        // activity.
        if (collectionRL.getVisibility() == View.VISIBLE) {
            collectionRL.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
