/*
 * Shows saved shopping lists, each a camera photo stored as a row in SQLite, as a carousel. The
 * note at index 0 of notesList fills the main image, index 1 the right preview and the last index
 * the left preview. Swipes or preview taps rotate the list in memory and redraw it. Adding a list
 * runs from the camera to onActivityResult, then a title dialog, then DatabaseSaverAsyncTask,
 * which rewrites the photo, inserts the row and starts DatabaseLoaderAsyncTask, the same loader
 * onResume uses. The settings preferences carry the pending image path, the new_photo flag and
 * last_edited id that set the load order, and the launch counters that decide whether a back press
 * shows a remove-ads, rate or other-apps prompt instead of closing.
 */
package com.rennenia.smartshoppinglist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.smartshoppinglist.billing.BillingHelper;
import com.rennenia.smartshoppinglist.db.DbReaderWriter;
import com.rennenia.smartshoppinglist.db.NotesReaderDbHelper;
import com.rennenia.smartshoppinglist.helpers.BitmapHelper;
import com.rennenia.smartshoppinglist.models.NoteModel;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own listener: onClick dispatches by view id, and onTouch turns horizontal drags on
 * the three carousel images into list rotations.
 */
public class MainActivity extends Activity implements OnClickListener, OnTouchListener {

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private final static int CAMERA_REQUEST = 1834;
	private Button addBtn;
	
	/* Polacznie sie z facebook i google plus */
	private Button fbBtn, gplusBtn, aboutBtn;

	/**
	 * Profile pages opened by the social buttons in onClick through an ACTION_VIEW intent.
	 */
	private final static String EXA_FB = "http://www.social.example/publisher";
	private final static String EXA_GPLUS = "https://plus.social.example/publisher";

	private ImageView addImg;

	private LinearLayout mainImagesLayout, leftImageLayout, rightImageLayout,
			mainImgBottomLayout;
	private TextView dateTv, titleTv;
	private RelativeLayout mainImageLayout;
	private ImageView mainLeftImg, mainImg, mainRightImg, addNewListImg;
	private Button editBtn, deleteBtn, shopBtn, shareBtn, otherAppsBtn;

	private View topLine, leftLine, rightLine;

	/**
	 * These three are replaced on every openDatabase call; closeDatabase closes only db.
	 */
	private NotesReaderDbHelper dbHelper;

	private SQLiteDatabase db;

	/**
	 * Holds only the most recently shown progress dialog, which hideProgressDialog dismisses.
	 */
	private Dialog progressDialog;

	/**
	 * Path of the photo file requested from the camera; after the result it is only logged,
	 * because the path is read back from preferences.
	 */
	private String timestampPicture;

	private DbReaderWriter dbReaderWriter;

	/**
	 * Note currently in the main image; set by updateMainImage and used by editNote and delete.
	 */
	private NoteModel mainNote;

	/**
	 * Raw screen x of the last ACTION_DOWN, the origin for the 20 pixel drag threshold.
	 */
	private int touchStartX;
	/**
	 * Assigned by the loader on its background thread, then read and reordered on the UI thread by
	 * the swipes, putLastEdited and onSaveInstanceState.
	 */
	private ArrayList<NoteModel> notesList;
	/**
	 * Set once a drag passes 20 pixels and cleared in moveAction; while set, a click on the main
	 * image does not open the editor.
	 */
	private boolean movePerformed;
	/**
	 * Id of the note opened for editing, -1 otherwise; set in editNote and reset after a save or
	 * delete.
	 */
	private long indexToSwap;
	/**
	 * Shared by both flows: while true, onResume skips the reload and back presses do not advance
	 * the launch counters.
	 */
	private boolean dialogShown;
	private RelativeLayout ads;

	/* Sprawdzanie czy utywlizator kupil bez reklam */
	private BillingHelper billingHelper;
	/**
	 * Request code handed to BillingHelper with the product id, key and preferences name.
	 */
	private static final int MARKET_REQUEST = 10008;
	private final static String SKU_WIDGET_REMOVE_ADS = "com.rennenia.smartshoppinglist.adblock";
	/**
	 * Preferences file that holds every key used here; its name is also passed to BillingHelper.
	 */
	private static final String PREFS_NAME = "settings";
	
	/**
	 * Restored from the list_size key that onSaveInstanceState writes.
	 */
	private int listSize;
	
	private boolean newPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only restores state and binds views; the notes are loaded by onResume, which always
		// follows.
		Log.d("ShoppingList", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("list_size")) {
				listSize = savedInstanceState.getInt("list_size");
			}
		}
		newPhoto = false;
		initWidgets();
		// -1 means no note is open for editing.
		indexToSwap = -1L;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// notesList stays null until the first load completes, so the size is saved only after
		// that.
		if (notesList != null) {
			outState.putInt("list_size", notesList.size());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ties the analytics session to visibility; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new BillingHelper is built on each resume, so the ad and purchase state is re-checked
		// every time the screen returns.
		initBilling();
		
		if (!dialogShown) {
			new DatabaseLoaderAsyncTask().execute();
		}
	}

	/**
	 * Runs before onResume. Setting dialogShown first makes that onResume skip reloading the list
	 * while the title dialog is open. The save task clears the flag and reloads afterwards;
	 * cancelling the dialog only clears it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			dialogShown = true;
			getImageFromCamera(data);
		}
	}

	@Override
	public void onBackPressed() {
		// A purchased app closes normally; otherwise each back press taken while no prompt is up
		// advances all three counters before they are checked.
		if (!billingHelper.checkIfAppPurchased()) {
			if (!dialogShown) {
				addToLauchAppsCounter();
				addToLauchCounter();
				addToLauchBuyCounter();
			}
			// Checks run in a fixed order: remove-ads first, then rate only while that counter is
			// active, then other apps; only when none fires does the activity finish.
			if (checkLaunchBuyCounter()) {
				dialogShown = true;
				showRemoveAdsDialog(this);
			} else if (checkIfLaunchCounterActive()) {
				if (checkLaunchCounter()) {
					dialogShown = true;
					showRateDialog(this);
				} else if (checkLaunchAppsCounter()) {
					dialogShown = true;
					showAppsDialog(this);
				} else {
					finish();
				}
			} else if (checkLaunchAppsCounter()) {
				dialogShown = true;
				showAppsDialog(this);
			} else {
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// billingHelper is created in onResume, so it is null if the activity is destroyed before
		// any resume.
		if (billingHelper != null) {
			billingHelper.unbindFromGooglePlay();
		}
		super.onDestroy();
	}

	private void initWidgets() {
		mainImagesLayout = (LinearLayout) findViewById(R.id.main_images_layout);
		addNewListImg = (ImageView) findViewById(R.id.main_add_new_list_img);
		gplusBtn = (Button) findViewById(R.id.main_gplus_btn);
		gplusBtn.setOnClickListener(this);
		fbBtn = (Button) findViewById(R.id.main_fb_btn);
		fbBtn.setOnClickListener(this);
		aboutBtn = (Button) findViewById(R.id.main_about_btn);
		aboutBtn.setOnClickListener(this);
		shopBtn = (Button) findViewById(R.id.main_shop_btn);
		shopBtn.setOnClickListener(this);
		shareBtn = (Button) findViewById(R.id.main_share_btn);
		shareBtn.setOnClickListener(this);
		otherAppsBtn = (Button) findViewById(R.id.main_other_apps_btn);
		otherAppsBtn.setOnClickListener(this);

		addBtn = (Button) findViewById(R.id.main_add_btn);
		addBtn.setOnClickListener(this);
		addImg = (ImageView) findViewById(R.id.main_add_img);
		addImg.setOnClickListener(this);

		mainImageLayout = (RelativeLayout) findViewById(R.id.main_image_layout);

		leftImageLayout = (LinearLayout) findViewById(R.id.main_left_image_layout);
		rightImageLayout = (LinearLayout) findViewById(R.id.main_right_image_layout);

		mainLeftImg = (ImageView) findViewById(R.id.main_left_image_img);
		mainLeftImg.setOnClickListener(this);
		mainLeftImg.setOnTouchListener(this);
		mainRightImg = (ImageView) findViewById(R.id.main_right_image_img);
		mainRightImg.setOnClickListener(this);
		mainRightImg.setOnTouchListener(this);
		mainImg = (ImageView) findViewById(R.id.main_image_img);
		mainImg.setOnClickListener(this);
		mainImg.setOnTouchListener(this);

		editBtn = (Button) findViewById(R.id.main_image_edit_btn);
		editBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.main_image_delete_btn);
		deleteBtn.setOnClickListener(this);

		dateTv = (TextView) findViewById(R.id.main_image_date_tv);
		titleTv = (TextView) findViewById(R.id.main_image_list_name_tv);

		topLine = findViewById(R.id.main_image_top_line);
		leftLine = findViewById(R.id.main_image_left_line);
		rightLine = findViewById(R.id.main_image_right_line);

		mainImgBottomLayout = (LinearLayout) findViewById(R.id.main_image_bottom_layout);
	}

	private boolean checkConnectivity() {
		// Returns true only for an active, connected network; otherwise it shows a toast, so every
		// offline resume shows the error.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			Toast.makeText(this, getResources().getString(R.string.conn_error),
					Toast.LENGTH_LONG).show();
			return false;
		}

	}

	private void initBilling() {

		// The public key string comes from resources and is passed to the helper with the product
		// id and request code.
		String base64 = getResources().getString(R.string.rsa_key);
		/* UWAGA TUTAJ SA WPISYWANE NAZWY ID PRODUKTOW ORAZ RANDOM REQUEST */
		billingHelper = new BillingHelper(this, SKU_WIDGET_REMOVE_ADS,
				MARKET_REQUEST, base64, PREFS_NAME, "ShoppingList");
		// The billing service is bound only when online, but the ad view is set up either way and
		// removed when a purchase is recorded.
		if (checkConnectivity()) {
			billingHelper.initGooglePlayBillingService();
		}
		ads = (RelativeLayout) billingHelper.initAds(R.id.ads);
		if (billingHelper.checkIfAppPurchased()) {
			billingHelper.removeAds(ads);
		}
	}

	/*************************************************************************************************
	 * OBSLUGA RATE APP I BUY APP
	 **************************************************************/

	/*************************************************************************************************
	 * DODAWANIE DO LICZNIKOW
	 *********************************************/
	private void addToLauchCounter() {
		// Counts back presses for the rate prompt; it starts from 0 and is reset by the rate
		// prompt's later and no buttons.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		int launchCounter = settings.getInt("launch_counter", 0);
		++launchCounter;
		editor.putInt("launch_counter", launchCounter);
		editor.commit();
	}

	private void addToLauchBuyCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Starts from 1, so on a fresh install the third counted back press makes it 4 and
		// triggers the remove-ads prompt.
		int launchBuyCounter = settings.getInt("launch_buy_counter", 1);
		++launchBuyCounter;
		editor.putInt("launch_buy_counter", launchBuyCounter);
		editor.commit();
	}

	private void addToLauchAppsCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Starts from 2: fresh install, first back press gives 3, second gives 4, which shows the
		// apps prompt if the buy and rate checks did not fire first.
		int launchAppsCounter = settings.getInt("launch_apps_counter", 2);
		++launchAppsCounter;
		editor.putInt("launch_apps_counter", launchAppsCounter);
		editor.commit();
	}

	/*************************************************************************************************
	 * SPRAWDZANIE LICZNIKOW
	 *********************************************************/
	private boolean checkLaunchBuyCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Any value of 4 or more triggers the prompt, and it keeps doing so until a prompt button
		// resets the counter.
		int launchBuyCounter = settings.getInt("launch_buy_counter", 1);
		if (launchBuyCounter >= 4) {
			return true;
		}
		return false;
	}

	private boolean checkLaunchAppsCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int launchAppsCounter = settings.getInt("launch_apps_counter", 2);
		if (launchAppsCounter >= 4) {
			return true;
		}
		return false;
	}

	private boolean checkLaunchCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int launchCounter = settings.getInt("launch_counter", 0);
		// The threshold defaults to 4 and is changed by the rate prompt to 3 for later or 10 for
		// no.
		int launchCounterCount = settings.getInt("launch_counter_count", 4);
		if (launchCounter >= launchCounterCount) {
			return true;
		}
		return false;
	}

	private boolean checkIfLaunchCounterActive() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// True until the user chooses to rate; afterwards onBackPressed skips the rate check
		// entirely.
		return settings.getBoolean("counter_active", true);
	}

	/*************************************************************************************************
	 * USTAWIANIE WARTOSCI W LICZNIKACH
	 ***************************************/
	private void setLaunchCounterNotActive() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("counter_active", false);
		editor.commit();
	}

	private void setLaunchCounterToTen() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("launch_counter_count", 10);
		editor.commit();
	}

	private void setLaunchCounterToThree() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("launch_counter_count", 3);
		editor.commit();
	}

	/*************************************************************************************************
	 * DIALOGI
	 ****************************************************************************/
	private void showAppsDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		// A transparent background lets the layout draw its own frame; requestWindowFeature must
		// come before setContentView.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_apps_for_you_layout);
		Typeface tf = Typeface.createFromAsset(getAssets(), "vogueb.ttf");
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// One editor is shared by all button handlers; each commits its own change before leaving.
		final SharedPreferences.Editor edit = settings.edit();
		Button cow = (Button) dialog.findViewById(R.id.apps_dialog_cow_icon);
		cow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button resets the apps counter to 0, so the prompt returns only after four
				// more counted back presses; only the no button also closes the activity.
				edit.putInt("launch_apps_counter", 0);
				edit.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.rennenia.thermometer")));
				dialog.dismiss();
			}
		});

		Button kiss = (Button) dialog.findViewById(R.id.apps_dialog_kiss_icon);
		kiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.putInt("launch_apps_counter", 0);
				edit.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.rennenia.callback")));
				dialog.dismiss();
			}
		});

		Button no = (Button) dialog.findViewById(R.id.apps_dialog_no_button);
		no.setTypeface(tf);
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.putInt("launch_apps_counter", 0);
				edit.commit();
				dialog.dismiss();
				finish();
			}
		});

		Button yes = (Button) dialog.findViewById(R.id.apps_dialog_yes_button);
		yes.setTypeface(tf);
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.putInt("launch_apps_counter", 0);
				edit.commit();
				// Opens a store search for every app by this publisher name.
				String publisher = "Demo+Apps";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:" + publisher)));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showRateDialog(Context context) {
		// Same dialog setup as the apps prompt, with the rate layout.
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate_layout);
		Typeface tf = Typeface.createFromAsset(getAssets(), "vogueb.ttf");
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		final SharedPreferences.Editor edit = settings.edit();
		Button doRate = (Button) dialog.findViewById(R.id.rate_dialog_rate);
		doRate.setTypeface(tf);
		doRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens this app's store page and turns the rate prompt off for good; the apps
				// prompt stays reachable through the other branch in onBackPressed.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.rennenia.smartshoppinglist")));
				setLaunchCounterNotActive();
				dialog.dismiss();
				finish();
			}
		});

		Button doLater = (Button) dialog.findViewById(R.id.rate_dialog_later);
		doLater.setTypeface(tf);
		doLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Later resets the count and lowers the threshold to 3, so the prompt returns
				// after three more counted back presses.
				edit.putInt("launch_counter", 0);
				edit.commit();
				setLaunchCounterToThree();
				dialog.dismiss();
				finish();
			}
		});

		Button no = (Button) dialog.findViewById(R.id.rate_dialog_no);
		no.setTypeface(tf);
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No also resets the count but raises the threshold to 10.
				edit.putInt("launch_counter", 0);
				edit.commit();
				setLaunchCounterToTen();
				dialog.dismiss();
				finish();
			}

		});

		dialog.show();
	}

	private void showRemoveAdsDialog(Context context) {
		// Same dialog setup, with the buy layout.
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_buy_layout);
		Typeface tf = Typeface.createFromAsset(getAssets(), "vogueb.ttf");
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		final SharedPreferences.Editor edit = settings.edit();
		Button buy = (Button) dialog.findViewById(R.id.buy_dialog_buy);
		buy.setTypeface(tf);
		buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buying resets the counter and starts the purchase flow but keeps the activity
				// open; a failure to launch the flow shows a toast.
				if (billingHelper != null) {
					edit.putInt("launch_buy_counter", 0);
					edit.commit();
					dialog.dismiss();
					try {
						billingHelper.launchPurchaseFlow();
					} catch (Exception e) {
						Toast.makeText(
								MainActivity.this,
								getResources().getString(R.string.billing_error),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		Button close = (Button) dialog.findViewById(R.id.buy_dialog_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing resets the counter so the prompt returns after four more counted back
				// presses, then leaves the activity.
				edit.putInt("launch_buy_counter", 0);
				edit.commit();
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	private void runShop() {
		// The shop button starts the purchase flow directly, without touching the counters.
		try {
			billingHelper.launchPurchaseFlow();
		} catch (Exception e) {
			Toast.makeText(this,
					getResources().getString(R.string.billing_error),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void shareApp() {
		// Sends the share subject and text from resources through a chooser, so the user picks the
		// target app.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		Resources res = getResources();
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_title));
		sendIntent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_text));
		startActivity(Intent.createChooser(sendIntent, res.getString(R.string.how_to_share)));
	}

	// KONIEC OBSLUGI RATE APP I BUY APP
	// ***************************************************************************
	private void showAddNoteDialog(final String imagePath) {
		
		// Shown after the camera returns; the OK button saves, and cancelling only clears
		// dialogShown.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_set_title);

		Date curDate = new Date(System.currentTimeMillis());
		DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT,
				Locale.getDefault());
		final String formatedDate = dateFormat.format(curDate);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// list_no grows each time this dialog opens, even if it is then cancelled: a stored 4
		// becomes 5 and the title reads list, 5, from and the short local date.
		int listNo = settings.getInt("list_no", 0);
		++listNo;
		editor.putInt("list_no", listNo);
		editor.commit();

		String defaultTitle = "";
				
		if (notesList != null) {
			defaultTitle = getResources().getString(R.string.list) + " " + listNo + " " + getResources().getString(R.string.from) + " "
						+ formatedDate;
		} else {
			defaultTitle = getResources().getString(R.string.list) + " " + listNo
					+ " " + getResources().getString(R.string.from) + " " + formatedDate;
		}

		final EditText et = (EditText) dialog.findViewById(R.id.dialog_set_title_title_et);
		et.setText(defaultTitle);
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_set_title_ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Title and image path travel as one array, which the saver receives as params[0].
				Object[] arr = new Object[2];
				arr[0] = et.getText().toString();
				arr[1] = imagePath;

				Log.d("ShoppingList", "showAddNoteDialog image path: " + imagePath);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				// Flags the coming reload: the loader then uses the plain getNotes order and
				// records the first note as last edited.
				editor.putInt("new_photo", 1);
				editor.commit();
				new DatabaseSaverAsyncTask().execute(arr);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				// No note is saved, so the save task will not clear the flag.
				dialogShown = false;
			}
		});
		dialog.show();
	}

	private void putLastEdited() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the id of the note at index 0; the loader calls this only while new_photo is 1.
		editor.putLong("last_edited", notesList.get(0).getId());
		editor.commit();
	}

	private ArrayList<NoteModel> loadImages() {
		// Runs on the loader's background thread; the connection opened here is closed by
		// initImages back on the UI thread.
		openDatabase();
		ArrayList<NoteModel> result = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		long lastUsedId = settings.getLong("last_edited", -1);

		int newPhotoValue = settings.getInt("new_photo", 0);
		
		// A pending new photo takes plain getNotes; otherwise a stored last_edited id is passed to
		// getSortedNotes, and -1 falls back to getNotes.
		if (newPhotoValue == 1) {
			result = dbReaderWriter.getNotes();
		} else {
			if (lastUsedId != -1) {
				result = dbReaderWriter.getSortedNotes(lastUsedId);
			} else {
				result = dbReaderWriter.getNotes();
			}
		}
		return result;
	}

	private Bitmap getCombinedBitmap(int height, int width, NoteModel noteModel) throws IOException {
		Bitmap result = null;
		// A non-empty drawing path selects the combined image file; otherwise the original photo
		// is decoded.
		if (noteModel.getDrawingImagePath() != null && !noteModel.getDrawingImagePath().equals("")) {
			File file = new File(noteModel.getCombinedImagePath());
			result = decodeSampledBitmapFromFile(file.getAbsolutePath(),
					height, width);
		} else {
			File file = new File(noteModel.getImagePath());
			result = decodeSampledBitmapFromFile(file.getAbsolutePath(),
					height, width);
		}
		return result;
	}

	private void initImages(ArrayList<NoteModel> notesList) throws IOException {
		// A null or empty list shows the add-new-list placeholder instead of the carousel.
		if (notesList != null) {
			if (notesList.size() > 0) {
				updateMainImage(notesList.get(0));
			} else {
				initAddNewListLayout();
			}
			if (notesList.size() > 1) {
				// Previews use the view's current size; a view not yet laid out reports 0, which
				// leaves the decode unsampled.
				int height = mainRightImg.getHeight();
				int width = mainRightImg.getWidth();
				if (Build.VERSION.SDK_INT >= 16) {
					mainRightImg.setBackground(new BitmapDrawable(getResources(),
							getCombinedBitmap(height, width, notesList.get(1))));
				} else {
					mainRightImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
							getCombinedBitmap(height, width, notesList.get(1))));
				}
			}
			if (notesList.size() > 2) {
				int height = mainLeftImg.getHeight();
				int width = mainLeftImg.getWidth();
				if (Build.VERSION.SDK_INT >= 16) {
					// The left preview shows the last note, the one swipeNotesLeft brings to the
					// front.
					mainLeftImg.setBackground(new BitmapDrawable(getResources(),
							getCombinedBitmap(height, width, notesList.get(notesList.size() - 1))));
				}  else {
					mainLeftImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
							getCombinedBitmap(height, width, notesList.get(notesList.size() - 1))));
				}
			}

			// Previews appear only when there are enough notes: one note hides both, two show only
			// the right one.
			if (notesList.size() == 1) {
				mainRightImg.setVisibility(View.GONE);
				mainLeftImg.setVisibility(View.GONE);
			} else if (notesList.size() == 2) {
				mainRightImg.setVisibility(View.VISIBLE);
				mainLeftImg.setVisibility(View.GONE);
			} else if (notesList.size() > 2) {
				mainRightImg.setVisibility(View.VISIBLE);
				mainLeftImg.setVisibility(View.VISIBLE);
			}

		} else {
			initAddNewListLayout();
		}

		// Closes the connection opened by loadImages.
		closeDatabase();
	}

	private void updateMainImage(NoteModel noteModel) throws IOException {
		// Switches from the empty layout back to the carousel and shows the frame lines and bottom
		// bar.
		mainImg.setVisibility(View.VISIBLE);
		addImg.setVisibility(View.VISIBLE);
		addNewListImg.setVisibility(View.GONE);
		showHighlightFromImage();

		// Edit and delete act on whatever note is shown here.
		mainNote = noteModel;
		int height = mainImg.getHeight();
		int width = mainImg.getWidth();
			if (Build.VERSION.SDK_INT >= 16) {
				mainImg.setBackground(new BitmapDrawable(getResources(),
						getCombinedBitmap(height, width, noteModel)));
			} else {
				mainImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
						getCombinedBitmap(height, width, noteModel)));
			}
		dateTv.setText(noteModel.getDate());
		titleTv.setText(noteModel.getTitle());
	}

	private void openDatabase() {
		// Each call builds a new helper and writable database; getWritableDatabase may create or
		// upgrade the schema first.
		dbHelper = new NotesReaderDbHelper(this);
		db = dbHelper.getWritableDatabase();
		dbReaderWriter = new DbReaderWriter(db);
	}

	private void closeDatabase() {
		db.close();
	}

	private void saveNoteToDatabase(String title, String imagePath) throws IOException {
		// Runs on the saver's background thread; an IOException is caught there, which also closes
		// the database.
		openDatabase();
		Log.d("ShoppingList", "saveNoteToDatabase image path: " + imagePath);
		Date curDate = new Date(System.currentTimeMillis());
		DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT,
				Locale.getDefault());
		final String formatedDate = dateFormat.format(curDate);

		Bitmap bitmap = null;
		// The photo is decoded at roughly screen size before processing.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		bitmap = decodeSampledBitmapFromFile(imagePath, height, width);

		// BitmapHelper also receives the path along with the bitmap.
		Bitmap converted = BitmapHelper.getAdjustedBitmapWithGrayScale(bitmap, imagePath);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 100 overwrites the original file, so the inserted row points to the
		// processed image at the same path.
		converted.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		File file = new File(imagePath);
		FileOutputStream fileoutputstream = new FileOutputStream(file);
		try {
			fileoutputstream.write(stream.toByteArray());
			fileoutputstream.flush();
		} finally {
			fileoutputstream.close();
		}

		// The current time in milliseconds, as text, serves as the new note's id.
		String id = System.currentTimeMillis() + "";
		dbReaderWriter.insertNote(id, title, formatedDate, imagePath);
		closeDatabase();
	}

	private void editNote() {
		// Remembers the note being edited; onResume reloads the list when the editor returns.
		indexToSwap = mainNote.getId();
		Intent intent = new Intent(this, NoteActivity.class);
		intent.putExtra("id", mainNote.getId());
		startActivity(intent);
	}

	private void delete() {
		openDatabase();
		// Runs on the deleter's background thread.
		indexToSwap = -1L;
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		long lastUsedId = settings.getLong("last_edited", -1);
		// Drops last_edited if it points at the deleted note, so the next load falls back to
		// getNotes.
		if (lastUsedId == mainNote.getId()) {
			editor.putLong("last_edited", -1);
			editor.commit();
		}
		
		dbReaderWriter.deleteNote(mainNote);
		closeDatabase();
	}

	private void showDeleteNoteDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_are_you_sure);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_are_you_sure_text);
		title.setText(getResources().getString(R.string.are_you_sure_delete));
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_are_you_sure_yes_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_are_you_sure_no_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog closes before the deleter shows its own progress dialog.
				dialog.dismiss();
				new DatabaseDeleterAsyncTask().execute();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private void deleteNote() {
		showDeleteNoteDialog();
	}

	/*************************************************************************************************
	 * OBSLUGA ASYNCTASKOW
	 ******************************************************************/

	/* Ladowanie listy notatek */
	private class DatabaseLoaderAsyncTask extends
			AsyncTask<Void, Void, ArrayList<NoteModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getResources().getString(R.string.loading_notes));
		}

		@Override
		protected ArrayList<NoteModel> doInBackground(Void... params) {
			// Also stored in the field, which putLastEdited and the swipes read later.
			notesList = loadImages();
			return notesList;
		}

		@Override
		protected void onPostExecute(ArrayList<NoteModel> result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Images are set only after the progress dialog is gone, on the UI thread.
			try {
				initImages(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			
			int newPhotoValue = settings.getInt("new_photo", 0);
			
			// The new_photo flag is consumed once: the first note is recorded as last edited, then
			// the flag is cleared.
			if (newPhotoValue == 1) {
				putLastEdited();
				editor.putInt("new_photo", 0);
				editor.commit();
			}
		
		}

	}

	/* Dodawanie listy notatek do bazy */
	private class DatabaseSaverAsyncTask extends AsyncTask<Object[], Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The title dialog has led to a save, so later resumes may reload again.
			dialogShown = false;
			showProgressDialog(getResources().getString(R.string.saving_note));
		}

		@Override
		protected Void doInBackground(Object[]... params) {
			try {
				// params[0] is the two-element array built by the title dialog: title, then path.
				saveNoteToDatabase((String) params[0][0], (String) params[0][1]);
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing was inserted: the reload must not mark a note as the new one.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("new_photo", 0);
				editor.commit();
				closeDatabase();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Clears any edit marker and reloads so the new note appears.
			indexToSwap = -1;

			new DatabaseLoaderAsyncTask().execute();
		}

	}

	/* Usuwanie listy notatek z bazy */
	private class DatabaseDeleterAsyncTask extends AsyncTask<Object[], Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the flag, as the saver does, before any further resume.
			dialogShown = false;
			showProgressDialog(getResources().getString(R.string.deleting_note));
		}

		@Override
		protected Void doInBackground(Object[]... params) {
			delete();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Reloads after the delete so the carousel and previews match the database.
			new DatabaseLoaderAsyncTask().execute();
		}
	}

	private void initAddNewListLayout() {
		// Empty state: hides the main image, add icon and frame, and makes the placeholder open
		// the camera.
		hideHighlightFromImage();
		addNewListImg.setVisibility(View.VISIBLE);
		addNewListImg.setOnClickListener(this);
		addImg.setVisibility(View.GONE);
		mainImg.setVisibility(View.GONE);
	}

	private void showHighlightFromImage() {
		// The frame lines and bottom bar that surround the main image.
		topLine.setVisibility(View.VISIBLE);
		leftLine.setVisibility(View.VISIBLE);
		rightLine.setVisibility(View.VISIBLE);
		mainImgBottomLayout.setVisibility(View.VISIBLE);
	}

	private void hideHighlightFromImage() {
		topLine.setVisibility(View.GONE);
		leftLine.setVisibility(View.GONE);
		rightLine.setVisibility(View.GONE);
		mainImgBottomLayout.setVisibility(View.GONE);
	}

	private void getImageFromCamera(Intent data) {
		// Reached from onActivityResult with dialogShown already set.
		Log.d("ShoppingList", "getImageFromCamera timestamp picture: "
				+ timestampPicture);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Preferences survive if the activity is recreated while the camera is open, so the path
		// is read from them; an empty string means no path was stored.
		String path = settings.getString("image_path", "");
		Log.d("ShoppingList", "getImageFromCamera prefs path: " + path);
		showAddNoteDialog(path);
	}

	private Bitmap decodeSampledBitmapFromFile(String file, int height, int width) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode reads only the size into options and
		// returns no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		// Raw height and width of image
		final int outHeight = options.outHeight;
		final int outWidth = options.outWidth;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 1 means full resolution.
		int inSampleSize = 1;

		// A zero target size, as for a side image that has not been laid out yet, leaves that
		// side unsampled.
		if (outHeight > height && height > 0) {
			// Calculate ratio of height to requested height
			final int heightRatio = Math.round((float) outHeight
					/ (float) height);
			inSampleSize = heightRatio;
		}

		// Use the width ratio instead if the sampled width is still too large
		int outWidth2 = outWidth / inSampleSize;
		// Example: a 4000 by 3000 image for an 800 by 480 target gives a height ratio of 5; 3000 /
		// 5 = 600 is still over 480, so round(3000 / 480) = 6 is used.
		if (outWidth2 > width && width > 0) {
			final int widthRatio = Math
					.round((float) outWidth / (float) width);
			inSampleSize = widthRatio;
		}
		// Decode bitmap with inSampleSize set
		options.inSampleSize = inSampleSize;
		// The second decode returns the pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	private void openCameraForPhoto() {
		// Each photo gets a new file named by the current time in milliseconds, in a files folder
		// on external storage created on first use.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageFilePath = "";

		String fDir = Environment.getExternalStorageDirectory()
				+ File.separator + "Android" + File.separator
				+ "com.rennenia.smartshoppinglist" + File.separator
				+ "files" + File.separator;

		File folder = new File(fDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File imageFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Android" + File.separator
				+ "com.rennenia.smartshoppinglist" + File.separator
				+ "files" + File.separator + System.currentTimeMillis()
				+ ".jpg");
		imageFilePath = imageFile.getAbsolutePath();
		timestampPicture = imageFilePath;
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The path is committed before the camera opens so getImageFromCamera can read it back.
		editor.putString("image_path", timestampPicture);
		editor.commit();
		
		intent.putExtra("image_path", timestampPicture);
		Log.d("ShoppingList", "openCameraForPhoto file path: "
				+ timestampPicture);
		// EXTRA_OUTPUT asks the camera app to write the full image to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		intent.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	private void showProgressDialog(String title) {
		// Each call creates a new dialog and replaces the field, so a later hide dismisses only
		// the newest one.
		progressDialog = new Dialog(MainActivity.this);
		progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.dialog_progress);
		TextView progressTitle = (TextView) progressDialog.findViewById(R.id.dialog_progress_text);
		progressTitle.setText(title);
		progressDialog.show();
	}

	private void hideProgressDialog() {
		progressDialog.dismiss();
	}

	private void swipeNotesRight() {
		// Rotates left by adjacent swaps: [A, B, C] becomes [B, A, C], then [B, C, A], so the
		// right preview's note becomes the main one.
		if (notesList.size() > 2) {
			for (int i = 0; i < notesList.size(); i++) {
				if (i > 0) {
					NoteModel noteModel = notesList.get(i);
					
					notesList.set(i, notesList.get(i - 1));
					notesList.set(i - 1, noteModel);
				}
			}
		} else if (notesList.size() == 2) {
			// With two notes, both swipe directions simply swap them.
			NoteModel noteModel = notesList.get(1);

			notesList.set(1, notesList.get(0));
			notesList.set(0, noteModel);
			
		} else {
			// A list of one note, or none, stays as it is and is not redrawn.
			return;
		}
		try {
			// Redraws from the in-memory list only; the database is not reread.
			initImages(notesList);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void swipeNotesLeft() {
		// Rotates right from the end: [A, B, C] becomes [A, C, B], then [C, A, B], so the left
		// preview's note becomes the main one.
		if (notesList.size() > 2) {
			for (int i = notesList.size() - 1; i >= 0; i--) {
				if (i < notesList.size() - 1) {
					NoteModel noteModel = notesList.get(i);
					
					notesList.set(i, notesList.get(i + 1));
					notesList.set(i + 1, noteModel);
				}
			}
		} else if (notesList.size() == 2) {
			NoteModel noteModel = notesList.get(1);
			
			notesList.set(1, notesList.get(0));
			notesList.set(0, noteModel);
			
		} else {
			return;
		}
		try {
			initImages(notesList);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void moveAction(int endX, int endY) {
		// Example: down at x 100 and up at x 130 is past 100 + 20, so the previous note comes to
		// the front; up at 70 is below 80 and moves forward instead.
		movePerformed = false;
		if (touchStartX + 20 < endX) {
			swipeNotesLeft();
		} else if (touchStartX - 20 > endX){
			swipeNotesRight();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventAction = event.getAction();
		// Raw screen coordinates keep the measure steady even if the view moves under the finger.
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();
		switch (eventAction) {
			
		case MotionEvent.ACTION_DOWN:
			touchStartX = X;
			break;
	
		case MotionEvent.ACTION_MOVE:
			if (touchStartX + 20 < X || touchStartX - 20 > X) {
				movePerformed = true;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Returning true consumes the release after a drag, so the view's click does not fire
			// as well.
			if (movePerformed) {
				moveAction(X, Y);
				return true;
			}
			break;
	
		default:
			break;
		}
		// Returning false lets ordinary taps reach onClick.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_add_btn:
			openCameraForPhoto();
			break;

		case R.id.main_add_new_list_img:
			openCameraForPhoto();
			break;

		// Tapping a preview rotates the list toward that preview's note.
		case R.id.main_left_image_img:
			swipeNotesLeft();
			break;

		case R.id.main_image_img:
			// The check covers a drag whose release was not handled by onTouch.
			if (!movePerformed) {
				editNote();
			}
			break;

		case R.id.main_image_edit_btn:
			editNote();
			break;

		case R.id.main_image_delete_btn:
			deleteNote();
			break;

		case R.id.main_add_img:
			openCameraForPhoto();
			break;

		case R.id.main_right_image_img:
			swipeNotesRight();
			break;

		case R.id.main_gplus_btn:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EXA_GPLUS)));
			break;

		case R.id.main_fb_btn:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EXA_FB)));
			break;
		case R.id.main_about_btn:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
			
		case R.id.main_shop_btn:
			runShop();
			break;
			
		case R.id.main_share_btn:
			shareApp();
			break;
			
		case R.id.main_other_apps_btn:
			String publisher = "Demo+Apps";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:" + publisher)));
			break;
		}
	}
}
