/*
 * Builds an editor screen for animated "stripe" text: the user sets the text, size, font, two
 * stripe colours, a background colour, a texture and a frame delay, and can preview, save or share
 * the result as a GIF. Every setting lives twice, once in an activity field that is saved to and
 * restored from the instance Bundle, and once in the shared TextComp object that BitmapEncoder
 * reads when it renders. Each editor dialog updates both copies and then calls updateIV to redraw
 * the still preview. Preview, save and send all build one frame per asset file in the
 * "stripe/<texture>" folder. Save and send encode those frames into a GIF through createGif on an
 * AsyncTask.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

public class StripeActivity extends Activity{

	/**
	 * Bundle keys for each editable setting; id_colorStripe1 and id_colorStripe2 also tell
	 * setColorDialog which colour to change.
	 */
	private static final String id_textStripe = "stripe text";
	private static final String id_font = "font";
	private static final String id_textSize = "text size";
	private static final String id_colorBackground = "color background";
	private static final String id_colorStripe1 = "color stripe 1";
	private static final String id_colorStripe2 = "color stripe 2";
	private static final String id_delayFrame = "delay frame";
	private static final String id_texture = "texture";

	/**
	 * Defaults used on a fresh start. delayFrame is the frame duration passed both to
	 * AnimationDrawable.addFrame, which takes milliseconds, and to the GIF encoder's setDelay.
	 */
	private int colorBackground = Color.LTGRAY, colorStripe1 = Color.BLACK,
			colorStripe2 = Color.WHITE, delayFrame = 210;
	private String font = "AMCAP";
	private int textSize = 75 ;
	private String textStripe = "STRIPE TEXT";
	private String texture = "01";
	private ImageView iv;
	private HorizontalListView listView;
	private ImageButton textbtn, backgroundbtn, delaybtn, previewbtn,
			savebtn, sendbtn;
	/**
	 * Render model read by BitmapEncoder; it must be kept in step with the fields above, or the
	 * preview and saved GIF will show stale values.
	 */
	private TextComp tc;
	/**
	 * Built once in onCreate and reused each time the texture strip is opened.
	 */
	private BaseAdapter textureAdapter;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Fixes the orientation to portrait, so rotation never recreates the activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//ads
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);		
		//Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// The interstitial is shown as soon as it finishes loading, so the load started in
		// onCreate results in an ad appearing shortly after the screen opens.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
			@Override
			public void onAdClosed() {
			}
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

		// The texture strip starts hidden; only the texture menu option shows it, and the other
		// toolbar buttons hide it again.
		listView.setVisibility(View.GONE);
		initTextBtn();
		initBackgroundBtn();
		initDelayBtn();
		initPreviewBtn();
		initSaveBtn();
		initSendBtn();
		textureAdapter = createTextureAdapter();
		tc = new TextComp();

		// Restores the fields only when the activity is recreated; on a first launch the declared
		// defaults stay in place.
		if (savedInstanceState != null) {
			textStripe = savedInstanceState.getString(id_textStripe);
			font = savedInstanceState.getString(id_font);
			textSize = savedInstanceState.getInt(id_textSize);
			colorBackground = savedInstanceState.getInt(id_colorBackground);
			colorStripe1 = savedInstanceState.getInt(id_colorStripe1);
			colorStripe2 = savedInstanceState.getInt(id_colorStripe2);
			delayFrame = savedInstanceState.getInt(id_delayFrame);
			texture = savedInstanceState.getString(id_texture);
		}

		// Copies the fields into tc only after the restore, so tc reflects restored values. The
		// first drawing happens in onResume, which runs after onCreate.
		tc.text = textStripe;
		tc.texture = texture;
		tc.font = font;
		tc.sizeFont = textSize;
		tc.colorBackground = colorBackground;
		tc.colorStripe1 = colorStripe1;
		tc.colorStripe2 = colorStripe2;
		
		
	}

	// for interstitial ad
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(id_textStripe, textStripe);
		outState.putString(id_font, font);
		outState.putInt(id_textSize, textSize);
		outState.putInt(id_colorBackground, colorBackground);
		outState.putInt(id_colorStripe1, colorStripe1);
		outState.putInt(id_colorStripe2, colorStripe2);
		outState.putInt(id_delayFrame, delayFrame);
		outState.putString(id_texture, texture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateIV();
	}

	private void initTextBtn() {
		textbtn.setOnClickListener(new TextBtn());
	}

	/**
	 * Opens a menu of six text options; the order they are added in is the index that EditField
	 * switches on.
	 */
	class TextBtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			listView.setVisibility(View.GONE);
			ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
			CustomOption co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this, R.drawable.pen);
			co.title = getResources().getString(R.string.edit_text);
			list_co.add(co);

			co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this,R.drawable.pen);
			co.title = getResources().getString(R.string.text_size);
			list_co.add(co);

			co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this,R.drawable.pen);
			co.title = getResources().getString(R.string.font_type);
			list_co.add(co);

			co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this,R.drawable.pen);
			co.title = getResources().getString(R.string.color_stripe1);
			list_co.add(co);

			co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this, R.drawable.pen);
			co.title = getResources().getString(R.string.color_stripe2);
			list_co.add(co);

			co = new CustomOption();
			co.icon = ContextCompat.getDrawable(StripeActivity.this, R.drawable.pen);
			co.title = getResources().getString(R.string.font_texture);
			list_co.add(co);
			
			CustomOptionAdapter adapter = new CustomOptionAdapter(
					getApplicationContext(), list_co);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					StripeActivity.this);
			builder.setTitle("Text Menu");
			builder.setAdapter(adapter, new EditField());
			AlertDialog d = builder.create();
			d.show();
		}

		class EditField implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row position in list_co: 0 edit text (handled by default), 1 size,
				// 2 font, 3 stripe colour 1, 4 stripe colour 2, 5 texture. Reordering the list
				// without updating these cases would open the wrong editor.
				switch (which) {
				case 1:
					setTextSizeDialog();
					break;
				case 2:
					setListFontDialog();
					break;
				case 3:
					setColorDialog(colorStripe1, id_colorStripe1);
					break;
				case 4:
					setColorDialog(colorStripe2, id_colorStripe2);
					break;
				case 5:
					setTextureAdapter();
					break;
				default:
					setTextEditDialog();
					break;
				}
			}
		}
	}

	private void setTextEditDialog() {
		final Dialog text_dialog = new Dialog(this);
		text_dialog.setContentView(R.layout.text_dialog_layout);
		final EditText et = (EditText) text_dialog.findViewById(R.id.inputET);
		Button btn = (Button) text_dialog.findViewById(R.id.okTextBtn);

		et.setText(textStripe);
		// Places the cursor at the end of the current text.
		et.setSelection(textStripe.length());
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so text made only of spaces counts as empty and triggers the
				// warning; the dialog then stays open.
				String text_input = et.getText().toString().trim();
				if (text_input.length() == 0)
					HelperUI.setWarningMessage(getResources().getString(
							R.string.warning_text_empty), StripeActivity.this);
				else {
					textStripe = text_input;
					tc.text = textStripe;
					updateIV();
					text_dialog.dismiss();
				}
			}
		});
		text_dialog.show();
		// Widens the dialog to the full screen width; it is applied after show(), once the dialog
		// has a window.
		final android.view.WindowManager.LayoutParams params = text_dialog
				.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		text_dialog.getWindow().setLayout(params.width, params.height);
	}

	// ============ set text size ===========================
	class SetTextSize extends HelperUI.TextSizeDialog {

		@Override
		public void updateText(int font_size) {
			textSize = font_size;
			tc.sizeFont = textSize;
			updateIV();
		}

	}

	private void setTextSizeDialog() {
		new SetTextSize().openMainDialog(this, tc);
	}

	private void setListFontDialog() {
		final ArrayList<CustomOption> list_font = HelperUI
				.getListFont(StripeActivity.this);
		CustomOptionAdapter adapter = new CustomOptionAdapter(
				getApplicationContext(), list_font);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				StripeActivity.this);
		builder.setTitle(R.string.font_type);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen row's title is used directly as the font name stored in font and
				// tc.font.
				font = list_font.get(which).title.toString();
				tc.font = font;
				updateIV();
			}
		});
		builder.create().show();
	}

	/**
	 * colorSelect is the colour the picker opens with. idColor picks the target: the two stripe
	 * ids set their stripe colour, and any other id, such as id_colorBackground, sets the
	 * background. Cancelling changes nothing.
	 */
	private void setColorDialog(int colorSelect, final String idColor) {
		AmbilWarnaDialog colorDialog = new AmbilWarnaDialog(this, colorSelect,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						if (idColor.equalsIgnoreCase(id_colorStripe1)) {
							colorStripe1 = color;
							tc.colorStripe1 = colorStripe1;
						} else if (idColor.equalsIgnoreCase(id_colorStripe2)) {
							colorStripe2 = color;
							tc.colorStripe2 = colorStripe2;
						} else {
							colorBackground = color;
							tc.colorBackground = colorBackground;
						}
						updateIV();
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		colorDialog.show();
	}

	// ============== set background color ===========
	private void initBackgroundBtn() {
		backgroundbtn.setOnClickListener(new BgButton());
	}

	class BgButton implements OnClickListener {

		@Override
		public void onClick(View v) {
			listView.setVisibility(View.GONE);
			setColorDialog(colorBackground, id_colorBackground);
		}
	}

	// ================== set text animation time ================
	private void initDelayBtn() {
		delaybtn.setOnClickListener(new SetGifTime());
	}

	class SetGifTime implements OnClickListener {

		@Override
		public void onClick(View v) {
			final Dialog delay_dialog = new Dialog(StripeActivity.this);
			delay_dialog.setContentView(R.layout.seekbar_dialog);
			final SeekBar seekbar = (SeekBar) delay_dialog
					.findViewById(R.id.seekbar);
			Button btn = (Button) delay_dialog.findViewById(R.id.seekBtn);

			// The seek bar covers 0 to 1300, so the delay can be set anywhere in that range,
			// including 0. The value is stored only when the button is pressed, and nothing is
			// redrawn because the still preview has no timing.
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
		}
	}

	// ============================ show preview gif =============================
	private void initPreviewBtn() {
		previewbtn.setOnClickListener(new ShowPreview());
	}

	class ShowPreview implements OnClickListener {

		@Override
		public void onClick(View v) {
			// create animation
			final AnimationDrawable animDrawable = new AnimationDrawable();
			animDrawable.setOneShot(false);
			// This Handler is created on the UI thread, so the message sent at the end is handled
			// on a later pass of the main loop, after the dialog has been shown, and start() then
			// runs on the attached drawable.
			Handler startAnimation = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					animDrawable.start();
				}
			};

			// add frame gif to animation drawable
			try {
				// If listing the folder throws, the error is only printed and the preview shows
				// whatever frames were added before the failure.
				String[] files_texture = getAssets().list(
						"stripe/" + tc.texture);
				for (String file_texture : files_texture) {
					animDrawable
							.addFrame(new BitmapDrawable(getResources(),
									BitmapEncoder.createStripeTextAnimation(
											getApplicationContext(), tc,
											file_texture)), delayFrame);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// show preview gif
			final Dialog preview_dialog = new Dialog(StripeActivity.this);
			preview_dialog.setContentView(R.layout.preview_gif);
			ImageView gifView = (ImageView) preview_dialog
					.findViewById(R.id.gifView);

			// The animation is set as the view's background, not its image, and is started later
			// by the Handler message.
			gifView.setBackgroundDrawable(animDrawable);
			Button closePreviewBtn = (Button) preview_dialog
					.findViewById(R.id.closePreviewBtn);
			closePreviewBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					preview_dialog.dismiss();
				}
			});

			preview_dialog.show();
			final android.view.WindowManager.LayoutParams params = preview_dialog
					.getWindow().getAttributes();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			preview_dialog.getWindow().setLayout(params.width, params.height);
			startAnimation.sendMessage(new Message());
		}
	}

	// ================== saving button ==========================
	private void initSaveBtn() {
		savebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
				final Dialog save_dialog = new Dialog(StripeActivity.this);
				// The dialog title shows the folder, under external storage, where the GIF will be
				// written.
				save_dialog.setTitle("sd card/" + HelperUI.folder_save);
				save_dialog.setContentView(R.layout.text_input_dialog);

				Button btn = (Button) save_dialog.findViewById(R.id.applyBtn);
				final RadioButton bbm_rb = (RadioButton) save_dialog
						.findViewById(R.id.bbmRadiosize);
				final RadioButton custom_rb = (RadioButton) save_dialog
						.findViewById(R.id.customRadiosize);

				bbm_rb.setText(getResources().getString(R.string.dp_bbm_250));
				// Defaults to the 250 px size; the custom button label carries its own size,
				// starting at 300 px.
				bbm_rb.setChecked(true);

				custom_rb.setText(getResources().getString(R.string.custom)
						+ " 300px");
				custom_rb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String rb_text = custom_rb.getText().toString();
						// Reads the size back from the button label: "Custom 300px" splits to
						// "300px", and removing "px" leaves "300". This depends on the label being
						// exactly the word, one space, then the number with "px".
						String size = rb_text.split(" ")[1].replace("px", "");
						setCustomSizeGifDialog(size, custom_rb);
					}
				});

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name is "text_gif_" plus the current time in milliseconds, so each
						// save gets a new file.
						String file_name = "text_gif_"
								+ Long.toString(System.currentTimeMillis());
						if (file_name.length() == 0)
							getResources().getString(R.string.warning_file_name);
						else {
							new AsyncTask<Void, Void, Void>() {
								ProgressDialog pd;
								boolean berhasil = false;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The size dialog is closed before work starts, but bbm_rb and
									// custom_rb are still read in the background step.
									save_dialog.dismiss();
									pd = new ProgressDialog(StripeActivity.this);
									pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
									pd.setMessage(getResources().getString(
											R.string.please_wait));
									pd.setIndeterminate(true);
									pd.setCancelable(true);
									pd.show();
								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										// Pauses 300 ms before building the GIF. The folder is
										// created with mkdir when it is absent or when a
										// non-directory has that name.
										Thread.sleep(300);
										final File dir = new File(
												Environment
														.getExternalStorageDirectory(),
												HelperUI.folder_save);
										if (!dir.exists())
											dir.mkdir();
										else if (!dir.isDirectory())
											dir.mkdir();

										File f = new File(Environment
												.getExternalStorageDirectory(),
												HelperUI.folder_save
														+ "/" + file_name + ".gif");
										// 250 unless the custom size is chosen. A label such as
										// "Custom 12ab" makes parseInt throw
										// NumberFormatException, a subclass of
										// IllegalArgumentException, which is caught below, leaving
										// berhasil false so the failure message appears.
										int size_gif = 250;
										if (!bbm_rb.isChecked())
											size_gif = Integer.parseInt(custom_rb
													.getText().toString()
													.split(" ")[1]
													.replace("px", ""));
										berhasil = createGif(f, size_gif);
										if (berhasil) {
											// Asks the media scanner to index the new file so
											// gallery apps can list it.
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
										AlertDialog.Builder builder = new AlertDialog.Builder(
												StripeActivity.this);
										builder
												.setTitle(R.string.success);
										builder
												.setMessage(getResources()
														.getString(
																R.string.creation_success));
										builder.setCancelable(true);
										builder.setIcon(R.drawable.right);
										builder.setPositiveButton("OK",
												new SucessDialog());
										final AlertDialog dialog_sukses = builder
												.create();
										// The success dialog is shown only if the progress dialog
										// is no longer showing.
										if (!pd.isShowing())
											dialog_sukses.show();
									} else
										HelperUI.setWarningMessage(
												getResources().getString(
														R.string.creation_failed),
												StripeActivity.this);
								}

								class SucessDialog implements
										DialogInterface.OnClickListener {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}
							}.execute();
						}
					}
				});
				save_dialog.show();
				final android.view.WindowManager.LayoutParams params = save_dialog
						.getWindow().getAttributes();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				save_dialog.getWindow().setLayout(params.width, params.height);
			}
		});
	}

	// ========================== saving and send button ============
	private void initSendBtn() {
		sendbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveGif().execute();
			}

			// Always renders at 300 px, so createGif adds the frames without resizing. The file is
			// named after the current time only, and the share sheet opens only if encoding
			// succeeded.
			class SaveGif extends AsyncTask<Void, Void, Void> {
				ProgressDialog pd;
				boolean berhasil = false;
				File fileSend;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(StripeActivity.this);
					pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pd.setMessage(getResources().getString(
							R.string.please_wait));
					pd.setIndeterminate(true);
					pd.setCancelable(true);
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(300);
						final File dir = new File(Environment
								.getExternalStorageDirectory(),
								HelperUI.folder_save);
						if (!dir.exists())
							dir.mkdir();
						else
							if (!dir.isDirectory())
								dir.mkdir();

						// Stored in a field so onPostExecute can build the share Uri from the same
						// file.
						fileSend = new File(Environment
								.getExternalStorageDirectory(),
								HelperUI.folder_save
										+ "/"
										+ Long.toString(System
												.currentTimeMillis()) + ".gif");
						// Only InterruptedException is caught here; failures inside createGif are
						// reported through its false return.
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
					if (berhasil) {
						Intent share_intent = new Intent(
								Intent.ACTION_SEND);
						share_intent.setType("image/*");
						share_intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(fileSend));
						startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.send_gif)));
					} else {
						HelperUI.setWarningMessage(
								getResources().getString(
										R.string.creation_failed),
								StripeActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Edits the custom GIF size. size pre-fills the field, and on OK the number is written back
	 * into rb's label as "<custom> <n>px", which the save flow parses later. Empty input shows a
	 * warning and keeps the dialog open. Non-numeric text is not checked here; it fails later at
	 * parse time.
	 */
	private void setCustomSizeGifDialog(String size, final RadioButton rb) {
		final Dialog size_dialog = new Dialog(this);
		size_dialog.setContentView(R.layout.font_size_layout);
		size_dialog.setTitle(R.string.custom_size);
		final EditText size_et = (EditText) size_dialog
				.findViewById(R.id.fontSizeET);
		Button btn = (Button) size_dialog.findViewById(R.id.fontSizeBtn);
		size_et.setText(size);
		size_et.setSelection(size.length());
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text_size = size_et.getText().toString().trim();
				if (text_size.length() == 0)
					HelperUI
							.setWarningMessage(getResources().getString(
									R.string.warning_text_size),
									StripeActivity.this);
				else {
					rb.setText(getResources().getString(R.string.custom) + " "
							+ text_size + "px");
					size_dialog.dismiss();
				}
			}
		});
		size_dialog.show();
	}

	/**
	 * Returns true only when every frame was encoded and the whole GIF was written to f. The
	 * encoder writes into memory first, so f is opened only after encoder.finish(); an asset
	 * listing failure therefore leaves no file behind. IO errors are printed and give false.
	 */
	private boolean createGif(File f, int size_gif) {
		boolean berhasil = false;

		try {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			encoder.start(bos);
			encoder.setRepeat(0);
			// Quality 1 and the current delayFrame apply to every frame.
			encoder.setQuality(1);
			encoder.setDelay(delayFrame);

			Bitmap bm_gif = null, bm_resize = null;
			// One frame per file in the texture's asset folder, in the order list() returns them.
			String[] files_texture = getAssets().list("stripe/" + tc.texture);
			for (String file_texture : files_texture) {
				bm_gif = BitmapEncoder.createStripeTextAnimation(
						StripeActivity.this, tc, file_texture);
				// Frames are rendered at a fixed size and resized only when another size is asked
				// for; for example, 250 gives 250x250 frames, while 300 uses each frame as
				// rendered.
				if (size_gif != 300) {
					bm_resize = BitmapEncoder.getResizedBitmap(bm_gif, size_gif, size_gif);
					encoder.addFrame(bm_resize);
				} else
					encoder.addFrame(bm_gif);
			}
			encoder.finish();

			FileOutputStream outStream = new FileOutputStream(f);
			try {
				outStream.write(bos.toByteArray());
			} finally {
				outStream.close();
			}
			// Only the bitmaps from the final loop pass are still referenced here, so those are
			// the ones recycled.
			if (bm_gif != null) {
				if (!bm_gif.isRecycled())
					bm_gif.recycle();
			}
			if (bm_resize != null) {
				if (!bm_resize.isRecycled())
					bm_resize.recycle();
			}
			berhasil = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return berhasil;
	}

	/**
	 * Items come from the "stripe/category" asset folder. Each GridItem supplies a thumbnail (gbr)
	 * for its cell and a text that is used as the texture folder name on click.
	 */
	private BaseAdapter createTextureAdapter() {
		final ArrayList<GridItem> list_item = BitmapEncoder.getListItemAsset(getApplicationContext(), "stripe/category");

		return new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View v = inflater.inflate(R.layout.viewitem, null);
				ImageView img = (ImageView) v
						.findViewById(R.id.itemImageView);
				img.setImageBitmap(list_item.get(position).gbr);
				return v;
			}

			@Override
			public long getItemId(int position) {
				// Every item reports id 0; the click handler uses position, not id.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return list_item.get(position);
			}

			@Override
			public int getCount() {
				return list_item.size();
			}

		};
	}

	private void setTextureAdapter() {
		listView.setAdapter(textureAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				GridItem item = ((GridItem) textureAdapter.getItem(position));
				// Picking the texture already in use does nothing, which avoids a needless redraw.
				// The match ignores case, so "01" and a differently cased name that equals it are
				// treated as the same.
				if (!item.text.equalsIgnoreCase(texture)) {
					texture = item.text;
					tc.texture = texture;
					updateIV();
				}
			}
		});
	}

	/**
	 * Draws the still preview from the frame named "1.png" in the current texture, using every
	 * setting in tc; every setter above calls this after changing tc.
	 */
	private void updateIV() {
		iv.setImageBitmap(BitmapEncoder.createStripeTextAnimation(
				getApplicationContext(), tc, "1.png"));
	}

}
