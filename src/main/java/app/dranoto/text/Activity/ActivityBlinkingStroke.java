/*
 * Builds a four-frame blinking-text animation from one shared text style, then previews it or
 * encodes it as a GIF to save or share. onCreate wires the toolbar buttons, restores text, font,
 * colours, size and delay from the saved Bundle, and copies the style values into the shared
 * TextComp tc. The text, size, font and colour dialogs update both their field and tc, then call
 * updateIV to redraw the still image. The preview and createGif derive the same four frames by
 * cloning tc and swapping stroke and fill colours. Save and send run createGif on an AsyncTask and
 * report back on the UI thread with a dialog, a warning or a share chooser.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

public class ActivityBlinkingStroke extends Activity {
	
	/**
	 * Bundle keys used by onSaveInstanceState and onCreate. Both methods must use the same key for
	 * each value, or a restored field comes back as null or 0.
	 */
	private static final String 
	id_textBlink = "stripe text",
	id_font = "font",
	id_colorText = "color text", 
	id_colorBackground = "color background",
	id_textSize = "text size", 
	id_delayFrame = "delay frame";
	/**
	 * delayFrame is in milliseconds.
	 */
	private int
	colorBackground = Color.BLACK, 
	colorText = Color.WHITE, 
	delayFrame = 450;
	/**
	 * Initial text and font. font holds the title of an entry from HelperUI.getListFont, which
	 * setListFontDialog assigns.
	 */
	private String 
	font = "Coolvetica", 
	text_gif = "Blinking Stroke";
	private ImageView 
	iv;
	
	private InterstitialAd mInterstitialAd;
    private AdView mAdView;
	
	private HorizontalListView 
	listView;
	private ImageButton 
	textbtn, 
	backgroundbtn, 
	delaybtn, 
	previewbtn, 
	savebtn, 
	sendbtn;
	/**
	 * Default font size. It is copied into tc.sizeFont and also saved and restored on its own.
	 */
	private int textSize = 78;
	
	/**
	 * Shared style for every rendered frame. The dialogs mutate it in place, and the preview and
	 * createGif clone it so the variant frames never alter it.
	 */
	private TextComp tc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Locks the activity to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Keeps the screen awake while the activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial is shown as soon as it finishes loading, so it appears right after the
        // request started below. onAdClosed does nothing, so no further ad is requested.
        mInterstitialAd.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() { 
        		if (mInterstitialAd.isLoaded()) { 
        			mInterstitialAd.show(); 
        		} 
        	}
        	
        	@Override
        	public void onAdClosed() { }
        });
        requestNewInterstitial();
		
		iv = (ImageView) findViewById(R.id.imageView);
		listView = (HorizontalListView) findViewById(R.id.horizontalLV);
		textbtn = (ImageButton) findViewById(R.id.textBtn);
		backgroundbtn = (ImageButton) findViewById(R.id.backgroundBtn);
		delaybtn = (ImageButton) findViewById(R.id.delayBtn);
		previewbtn = (ImageButton) findViewById(R.id.previewBtn);
		savebtn = (ImageButton) findViewById(R.id.saveBtn);
		sendbtn = (ImageButton) findViewById(R.id.sendBtn);
		listView.setVisibility(View.GONE);
		
		initTextBtn();
		initBackgroundBtn();
		initDelayBtn();
		initPreviewBtn();
		initSaveBtn();
		initSendBtn();
		
		// tc is created after the listeners are attached. This is fine because the listeners only
		// read tc when clicked, which happens after onCreate returns.
		tc = new TextComp();
		// With a saved Bundle, all six values overwrite the defaults. Without one, the field
		// initialisers stay in force. delayFrame is kept only in the field, never in tc.
		if(savedInstanceState != null) {
			text_gif = savedInstanceState.getString(id_textBlink);
			font = savedInstanceState.getString(id_font);
			colorText = savedInstanceState.getInt(id_colorText);
			colorBackground = savedInstanceState.getInt(id_colorBackground);
			textSize = savedInstanceState.getInt(id_textSize);
			delayFrame = savedInstanceState.getInt(id_delayFrame);
		}
		
		// Copies the current values into tc so that the first updateIV in onResume draws the
		// restored style.
		tc.text = text_gif;
		tc.font = font;
		tc.colorText = colorText;
		tc.colorBackground = colorBackground;
		tc.sizeFont = textSize;
	}
	
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same six values that onCreate reads back, under matching keys.
		outState.putString(id_textBlink, text_gif);
		outState.putString(id_font, font);
		outState.putInt(id_colorText, colorText);
		outState.putInt(id_colorBackground, colorBackground);
		outState.putInt(id_textSize, textSize);
		outState.putInt(id_delayFrame, delayFrame);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first still image is drawn here.
		updateIV();
	}
	
	private void initTextBtn() {
		textbtn.setOnClickListener(new TextBtn());
	}
	
	/**
	 * Builds the text menu. The four options are added in a fixed order, and that order is what
	 * EditField's indices depend on.
	 */
	class TextBtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
			CustomOption co1 = new CustomOption(); 
			co1.icon = ContextCompat.getDrawable(ActivityBlinkingStroke.this, R.drawable.pen);
			co1.title = getResources().getString(R.string.edit_text);
			list_co.add(co1);
			
			CustomOption co2 = new CustomOption(); 
			co2.icon = ContextCompat.getDrawable(ActivityBlinkingStroke.this, R.drawable.pen);
			co2.title = getResources().getString(R.string.text_size);
			list_co.add(co2);
			
			CustomOption co3 = new CustomOption(); 
			co3.icon = ContextCompat.getDrawable(ActivityBlinkingStroke.this, R.drawable.pen);
			co3.title = getResources().getString(R.string.font_type);
			list_co.add(co3);
			
			CustomOption co4 = new CustomOption(); 
			co4.icon = ContextCompat.getDrawable(ActivityBlinkingStroke.this, R.drawable.pen);
			co4.title = getResources().getString(R.string.color_text);
			list_co.add(co4);
			
			CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_co);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlinkingStroke.this);
			builder.setAdapter(adapter, new EditField());
			builder.setTitle("Text Menu");
			builder.create().show();
		}
		
		class EditField implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the position of the tapped option: 0 edits the text, 1 sets the size, 2
				// the font and 3 the text colour. 0 and any other index fall to the default
				// branch.
				switch (which) {
				case 1: 
					setTextSizeDialog();
					break;
				case 2: 
					setListFontDialog();
					break;
				case 3:
					// Passing id_colorText makes setColorDialog write to the text colour instead
					// of the background.
					setColorDialog(colorText, id_colorText);
					break;
				default: 
					setTextEditDialog();
					break;
				}
			}
		}
	}
	
	/**
	 * Edits the text in a dialog that is pre-filled with the current text and has the cursor at
	 * the end. The input is trimmed, so "  Hi " is stored as "Hi". Input that is empty or only
	 * spaces shows a warning and leaves the dialog open.
	 */
	private void setTextEditDialog() {
		final Dialog text_dialog = new Dialog(ActivityBlinkingStroke.this);
		text_dialog.setContentView(R.layout.text_dialog_layout);
		final EditText et = (EditText) text_dialog.findViewById(R.id.inputET);
		Button btn = (Button) text_dialog.findViewById(R.id.okTextBtn);

		et.setText(text_gif);
		et.setSelection(text_gif.length());
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text_input = et.getText().toString().trim();
				if(text_input.length() == 0) {
					HelperUI.setWarningMessage(
							getResources().getString(R.string.warning_text_empty),
							ActivityBlinkingStroke.this);
				} else {
					text_gif = text_input;
					tc.text = text_gif;
					updateIV();
					text_dialog.dismiss();
				}
			}
		});
		text_dialog.show();
		// The width is applied after show(), so the dialog spans the screen width.
		text_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	private void setTextSizeDialog() {
		new SetTextSize().openMainDialog(this, tc);
	}
	
	/**
	 * Receives the chosen size and stores it in both textSize and tc, then redraws.
	 */
	class SetTextSize extends HelperUI.TextSizeDialog {
		@Override
		public void updateText(int font_size) {
			textSize = font_size;
			tc.sizeFont = textSize;
			updateIV();
		}
	}
	
	/**
	 * The tapped option's title string becomes the font name itself, stored in both font and tc.
	 * The still image is then redrawn.
	 */
	private void setListFontDialog() {
		final ArrayList<CustomOption> list_font = HelperUI.getListFont(ActivityBlinkingStroke.this);
		CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_font);
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlinkingStroke.this);
		builder.setTitle(R.string.font_type);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				font = list_font.get(which).title.toString();
				tc.font = font;
				updateIV();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * colorSelect is the colour the picker opens with. idColor is compared case-insensitively with
	 * id_colorText, and any other key changes the background. Cancel leaves both colours
	 * unchanged.
	 */
	private void setColorDialog(int colorSelect, final String idColor) {
		AmbilWarnaDialog awd = new AmbilWarnaDialog(this, colorSelect, 
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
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

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {}
				});
		awd.show();
	}
	
	private void initBackgroundBtn() {
		backgroundbtn.setOnClickListener(new BgButton());
	}
	
	class BgButton implements OnClickListener {
		@Override
		public void onClick(View v) {
			setColorDialog(colorBackground, id_colorBackground);
		}
	}
	
	private void initDelayBtn() {
		delaybtn.setOnClickListener(new SetGifTime());
	}
	
	/**
	 * Delay picker whose slider runs from 0 to 1300 ms and starts at the current delayFrame.
	 * Confirming stores the slider value without a redraw, because the still image does not use
	 * the delay.
	 */
	class SetGifTime implements OnClickListener {
		@Override
		public void onClick(View v) {
			final Dialog delay_dialog = new Dialog(ActivityBlinkingStroke.this);
			delay_dialog.setContentView(R.layout.seekbar_dialog);
			final SeekBar seekbar = (SeekBar) delay_dialog.findViewById(R.id.seekbar);
			Button btn = (Button) delay_dialog.findViewById(R.id.seekBtn);
			seekbar.setMax(1300);
			seekbar.setProgress(delayFrame);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delayFrame = seekbar.getProgress();
					delay_dialog.dismiss();
				}
			});
			delay_dialog.show();
			delay_dialog.getWindow().setLayout(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void initPreviewBtn() {
		previewbtn.setOnClickListener(new ShowPreview());
	}
	
	class ShowPreview implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Looping animation made of the same four frames that createGif encodes. Each frame is
			// held for delayFrame ms.
			final AnimationDrawable animDrawable = new AnimationDrawable();
			animDrawable.setOneShot(false);
	        // starts the animation once the preview dialog has been shown
	        Handler previewHandler = new Handler() {
	        	@Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                animDrawable.start();
	            }
	        };
	        
			// Frame 1 renders tc as it is.
			animDrawable.addFrame(
					new BitmapDrawable(
							getResources(), 
							BitmapEncoder.createTransparentText(
									getApplicationContext(), tc, 100)),
					delayFrame);
			
			// Frame 2 is a clone with the stroke set to the text colour.
			TextComp tc2 = tc.cloneThis();
			tc2.colorStroke = colorText;
			animDrawable.addFrame(
					new BitmapDrawable(
							getResources(), 
							BitmapEncoder.createTransparentText(
									getApplicationContext(), tc2, 100)),
					delayFrame);
			
			// Frame 3 swaps the text and background colours. With the defaults, frames 1 and 2
			// show white on black and frame 3 black on white. The four frames together last 4 ×
			// 450 = 1800 ms.
			TextComp tc3 = tc.cloneThis();
			tc3.colorText = tc.colorBackground;
			tc3.colorBackground = tc.colorText;
			animDrawable.addFrame(
					new BitmapDrawable(
							getResources(), 
							BitmapEncoder.createTransparentText(
									getApplicationContext(), tc3, 100)),
					delayFrame);
			// Frame 4 reuses tc3 and adds a stroke in the original background colour. Frame 3 is
			// unchanged because its bitmap was already rendered.
			tc3.colorStroke = tc.colorBackground;
			animDrawable.addFrame(
					new BitmapDrawable(
							getResources(), 
							BitmapEncoder.createTransparentText(
									getApplicationContext(), tc3, 100)),
					delayFrame);
			
			final Dialog preview_dialog = new Dialog(ActivityBlinkingStroke.this);
			preview_dialog.setContentView(R.layout.preview_gif);
			ImageView iv = (ImageView) preview_dialog.findViewById(R.id.gifView);
			iv.setBackgroundDrawable(animDrawable);
			Button btn = (Button) preview_dialog.findViewById(R.id.closePreviewBtn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					preview_dialog.dismiss();
				}
			});
			preview_dialog.show();
			preview_dialog.getWindow().setLayout(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			// sendMessage queues the message on this thread's looper, so animDrawable.start() runs
			// only after this onClick has returned.
			previewHandler.sendMessage(new Message());
		}
	}
	
	private void initSaveBtn() {
		savebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save dialog offers a fixed 300 px option, checked by default, and a custom
				// option.
				final Dialog save_dialog = new Dialog(ActivityBlinkingStroke.this);
				save_dialog.setTitle("sd card/" + HelperUI.folder_save);
				save_dialog.setContentView(R.layout.text_input_dialog);

				Button btn = (Button) save_dialog.findViewById(R.id.applyBtn);
				final RadioButton 
				bbm_rb = (RadioButton) save_dialog.findViewById(R.id.bbmRadiosize), 
				custom_rb = (RadioButton) save_dialog.findViewById(R.id.customRadiosize);
				bbm_rb.setText(getResources().getString(R.string.dp_bbm_300));
				bbm_rb.setChecked(true);
				// The custom radio's label also stores the chosen size. Splitting it on spaces and
				// taking token 1, minus "px", gives the number. The custom string must therefore
				// be a single word.
				custom_rb.setText(getResources().getString(R.string.custom) + " 300px");
				custom_rb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String size = custom_rb.getText().toString().split(" ")[1].replace("px", "");
						setCustomSizeGifDialog(size, custom_rb);
					}
				});
				
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The file name comes from the current time in milliseconds, so separate
						// saves get distinct names.
						final String file_name = "text_gif_" + Long.toString(System.currentTimeMillis());
						if(file_name.length() == 0) {
							String message = getResources().getString(R.string.warning_file_name);
						} else {
							// onPreExecute runs on the UI thread: it closes the save dialog and
							// shows a progress dialog. doInBackground builds the file off the UI
							// thread, and onPostExecute reports the outcome.
							AsyncTask<Void, Void, Void> createGif = new AsyncTask<Void, Void, Void>() {
								ProgressDialog pd;
								boolean berhasil = false;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									save_dialog.dismiss();
									pd = new ProgressDialog(ActivityBlinkingStroke.this);
									pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
									pd.setMessage(
											getResources().getString(R.string.please_wait));
									pd.setIndeterminate(true);
									pd.setCancelable(true);
									pd.show();
								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(300);

										// Makes sure the save folder exists on external storage
										// before the GIF file is written inside it.
										File dir = new File(
												Environment.getExternalStorageDirectory(),
												HelperUI.folder_save);
										if (!dir.exists()) {
											dir.mkdir();
										} else if (!dir.isDirectory()) {
											dir.mkdir();
										}
										File f = new File(Environment.getExternalStorageDirectory(),
												HelperUI.folder_save + "/" + file_name + ".gif");
										// The preset option gives 300 px. Otherwise the size is
										// parsed from the custom label. A non-numeric label throws
										// NumberFormatException, which is an
										// IllegalArgumentException, so it is caught and berhasil
										// stays false.
										int size_gif = 300;
										if(bbm_rb.isChecked()) {
											size_gif = 300;
										} else {
											size_gif = Integer.parseInt(custom_rb.getText().toString().split(" ")[1].replace("px", ""));
										}
										berhasil = createGif(f, size_gif);

										// After a successful write, a media-scan broadcast lets
										// gallery apps find the new file.
										if (berhasil) {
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
									if (pd != null) {
										pd.dismiss();
									}
									if (berhasil) {
										AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlinkingStroke.this);
										builder.setTitle(R.string.success);
										builder.setMessage(
												getResources().getString(R.string.creation_success));
										builder.setCancelable(true);
										builder.setIcon(R.drawable.right);
										builder.setPositiveButton("OK", new SucessDialog());
										AlertDialog dialog_sukses = builder.create();
										if (!pd.isShowing()) {
											dialog_sukses.show();
										}
									} else {
										HelperUI.setWarningMessage(
												getResources().getString(R.string.creation_failed),
												ActivityBlinkingStroke.this);
									}
								}

								// The OK button just closes the success dialog.
								class SucessDialog implements DialogInterface.OnClickListener {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}
							};
							createGif.execute();
						}
					}
				});
				save_dialog.show();
				save_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		});
	}
	
	private void initSendBtn() {
		sendbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendGifTask sgt = new SendGifTask();
				sgt.execute();
			}
			
			// Same flow as the save task, but at a fixed 300 px and with a file named only by the
			// current time. On success it opens a chooser that shares the file's Uri as an image.
			class SendGifTask extends AsyncTask<Void, Void, Void> {
				ProgressDialog pd;
				File fileSend;
				boolean berhasil = false;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(ActivityBlinkingStroke.this);
					pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pd.setMessage(
							getResources().getString(R.string.please_wait));
					pd.setIndeterminate(true);
					pd.setCancelable(true);
					pd.show();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(300);
						File dir = new File(Environment.getExternalStorageDirectory(),
								HelperUI.folder_save);
						if (!dir.exists()) {
							dir.mkdir();
						} else if (!dir.isDirectory()) {
							dir.mkdir();
						}
						// Creates the file object in the same folder the save task uses.
						fileSend = new File(Environment.getExternalStorageDirectory(),
								HelperUI.folder_save + "/" 
								+ Long.toString(System.currentTimeMillis()) + ".gif");
						berhasil = createGif(fileSend, 300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// pd was created in onPreExecute, which always runs before this method.
					pd.dismiss();
					if(berhasil) {
						Intent share_intent = new Intent(Intent.ACTION_SEND);
						share_intent.setType("image/*");
						share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSend));
						startActivity(Intent.createChooser(
								share_intent, getResources().getString(R.string.send_gif)));
					} else {
						HelperUI.setWarningMessage(
								getResources().getString(R.string.creation_failed),
								ActivityBlinkingStroke.this);
					}
				}
			}
		});
	}
	
	/**
	 * Renders the same four frames as the preview, encodes them into an in-memory buffer, then
	 * writes the whole buffer to f. It returns true only after the write has finished. Any
	 * FileNotFoundException or IOException is printed, and false is returned.
	 */
	private boolean createGif(File f, int size_gif) {
		boolean result = false;
		Bitmap bm1 = null, bm2 = null, bm3 = null, bm4 = null,
				bm1_resized = null, bm2_resized = null, bm3_resized = null, bm4_resized = null;
		try {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			encoder.start(bos);
			encoder.setRepeat(0);
			encoder.setQuality(1);
			// All frames share one delay, delayFrame, so the GIF timing matches the preview.
			encoder.setDelay(delayFrame);
			
			bm1 = BitmapEncoder.createTransparentText(getApplicationContext(), tc, 100);
			TextComp tc2 = tc.cloneThis();
			tc2.colorStroke = tc.colorText;
			bm2 = BitmapEncoder.createTransparentText(getApplicationContext(), tc2, 100);
			// tc3 is the inverted-colour clone. It serves for frame 3, then gets a stroke for
			// frame 4, in the same order as the preview.
			TextComp tc3 = tc.cloneThis();
			tc3.colorBackground = tc.colorText;
			tc3.colorText = tc.colorBackground;
			bm3 = BitmapEncoder.createTransparentText(getApplicationContext(), tc3, 100);
			tc3.colorStroke = tc.colorBackground;
			bm4 = BitmapEncoder.createTransparentText(getApplicationContext(), tc3, 100);
			
			// At 300 the rendered bitmaps are encoded as they are. Any other size scales each
			// frame to a size_gif × size_gif square first, so 480 gives four 480 × 480 frames.
			if(size_gif != 300) {
				bm1_resized = BitmapEncoder.getResizedBitmap(bm1, size_gif, size_gif);
				bm2_resized = BitmapEncoder.getResizedBitmap(bm2, size_gif, size_gif);
				bm3_resized = BitmapEncoder.getResizedBitmap(bm3, size_gif, size_gif);
				bm4_resized = BitmapEncoder.getResizedBitmap(bm4, size_gif, size_gif);
				encoder.addFrame(bm1_resized);
				encoder.addFrame(bm2_resized);
				encoder.addFrame(bm3_resized);
				encoder.addFrame(bm4_resized);
			} else {
				encoder.addFrame(bm1);
				encoder.addFrame(bm2);
				encoder.addFrame(bm3);
				encoder.addFrame(bm4);
			}
			encoder.finish();
			// The encoder has finished writing to bos, so the full byte array is complete here.
			// finally closes the stream even if the write throws.
			FileOutputStream outStream = new FileOutputStream(f);
			try {
				outStream.write(bos.toByteArray());
			} finally {
				outStream.close();
			}
			result = true;
			
			// Once encoding and writing are done, the bitmaps are no longer needed, so each is
			// recycled to free its memory. The null checks skip the resized copies when none were
			// made.
			if(bm1 != null && !bm1.isRecycled()) {
				bm1.recycle();
			}
			if(bm2 != null && !bm2.isRecycled()) {
				bm2.recycle();
			}
			if(bm3 != null && !bm3.isRecycled()) {
				bm3.recycle();
			}
			if(bm4 != null && !bm4.isRecycled()) {
				bm4.recycle();
			}
			if(bm1_resized != null && !bm1_resized.isRecycled()) {
				bm1_resized.recycle();
			}
			if(bm2_resized != null && !bm2_resized.isRecycled()) {
				bm2_resized.recycle();
			}
			if(bm3_resized != null && !bm3_resized.isRecycled()) {
				bm3_resized.recycle();
			}
			if(bm4_resized != null && !bm4_resized.isRecycled()) {
				bm4_resized.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Edits the custom GIF size. The field is pre-filled with the current number, and the result
	 * is stored only in the radio button's label. Input is trimmed, and empty input shows a
	 * warning and keeps the dialog open. Entering 480 sets the label to the custom string followed
	 * by " 480px".
	 */
	private void setCustomSizeGifDialog(String size, final RadioButton rb) {
		final Dialog size_dialog = new Dialog(ActivityBlinkingStroke.this);
		size_dialog.setContentView(R.layout.font_size_layout);
		size_dialog.setTitle(R.string.custom_size);
		final EditText size_et = (EditText) size_dialog.findViewById(R.id.fontSizeET);
		Button btn = (Button) size_dialog.findViewById(R.id.fontSizeBtn);
		
		size_et.setText(size);
		size_et.setSelection(size.length());
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text_size = size_et.getText().toString().trim();
				if (text_size.length() == 0) {
					HelperUI.setWarningMessage(
							getResources().getString(R.string.warning_text_size),
							ActivityBlinkingStroke.this);
				} else {
					rb.setText(getResources().getString(R.string.custom) + " " + text_size + "px");
					size_dialog.dismiss();
				}
			}
		});
		size_dialog.show();
	}
	
	/**
	 * Redraws the main still image from tc, which is the same bitmap as the first animation frame.
	 */
	private void updateIV() {
		iv.setImageBitmap(
				BitmapEncoder.createTransparentText(getApplicationContext(), tc, 100));
	}
	
}
