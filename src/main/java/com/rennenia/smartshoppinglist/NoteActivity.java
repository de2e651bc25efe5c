/*
 * Shows one saved note, a photo with a drawing layer that can be edited, and saves or shares it.
 * The note is loaded by its "id" extra on a background task that reads the row and decodes both
 * images. That task leaves the database open, and setImageBackground or the else branch closes it
 * afterwards on the UI thread. Saving writes the drawing as its own file, then a combined
 * photo-plus-drawing JPEG, stores both paths in the model and updates the row. Sharing does the
 * same, then writes one more JPEG for the share intent. The loader, saver and sharer tasks all use
 * one progress dialog field.
 */
package com.rennenia.smartshoppinglist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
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
import com.rennenia.smartshoppinglist.models.NoteModel;
import com.rennenia.smartshoppinglist.views.DrawingView;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles the eraser and share buttons through its own onClick, and asks for confirmation when the
 * user presses back.
 */
public class NoteActivity extends Activity implements OnClickListener{
    
    /**
     * Chooses the wording and the action of the confirmation dialog: BACK and SAVE both save and
     * then close, and CLEAR wipes the drawing.
     */
    public enum DialogCase{
	BACK, SAVE, CLEAR
    }

    // for billing
    private static final String SKU_WIDGET_REMOVE_ADS = "com.rennenia.smartshoppinglist.adblock";
    /**
     * Request code handed to BillingHelper for the purchase flow.
     */
    private static final int MARKET_REQUEST = 10008;
    private BillingHelper billingHelper;

    private ImageView noteImg;
    private DrawingView drawingView;
    /**
     * Which tool the drawing view uses: true is the eraser, false is the pen. It starts false.
     */
    private boolean eraser;
    private Button eraseBtn;
    private RelativeLayout noteLayout;

    private NotesReaderDbHelper dbHelper;
    private SQLiteDatabase db;
    private DbReaderWriter dbReaderWriter;
    private NoteModel model;

    private Button shareBtn;

    /**
     * Row id of the note being shown, read from the intent before the loader task starts.
     */
    private long imageId;

    private RelativeLayout ads;
    
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_note);

	getBundleData();

	initWidgets();
	// getBundleData and initWidgets must run first, because the task reads imageId and its
	// onPostExecute uses noteImg and noteLayout.
	new DatabaseLoaderAsyncTask().execute(imageId);
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Runs on every resume, so a new BillingHelper replaces the field each time, and the ads view
	// is looked up again.
	initBilling();
    }

    @Override
    protected void onStart() {
	super.onStart();
	EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
	// billingHelper is null only when the activity is destroyed before its first onResume.
	if (billingHelper != null) {
	    billingHelper.unbindFromGooglePlay();
	}
	super.onDestroy();
    }

    private void getBundleData() {
	Intent intent = getIntent();
	// getExtras() must not be null, so the starting intent has to carry extras. If the "id" key is
	// missing, getLong returns 0.
	imageId = intent.getExtras().getLong("id");
    }

    private void initWidgets() {
	noteImg = (ImageView) findViewById(R.id.note_note_img);
	noteLayout = (RelativeLayout) findViewById(R.id.note_note_layout);
	eraseBtn = (Button) findViewById(R.id.note_eraser_btn);
	eraseBtn.setOnClickListener(this);
	shareBtn = (Button) findViewById(R.id.note_share_btn);
	shareBtn.setOnClickListener(this);
    }

    /**
     * Returns false and shows a long toast when there is no active network, or the active one is
     * not connected.
     */
    private boolean checkConnectivity() {
	boolean result = true;

	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	if (networkInfo == null || !networkInfo.isConnected()) {
	    Toast.makeText(this, getResources().getString(R.string.conn_error),
		    Toast.LENGTH_LONG).show();

	    result = false;
	}

	return result;
    }

    private void initBilling() {
	String publicKey = getResources().getString(R.string.rsa_key);
	billingHelper = new BillingHelper(this, SKU_WIDGET_REMOVE_ADS,
		MARKET_REQUEST, publicKey, "settings",
		"ShoppingList");

	// The billing service is started only when online. initAds and the purchase check below still
	// run when offline.
	if (checkConnectivity()) {
	    billingHelper.initGooglePlayBillingService();
	}

	ads = (RelativeLayout) billingHelper.initAds(R.id.ads);

	if (billingHelper.checkIfAppPurchased()) {
	    billingHelper.removeAds(ads);
	}
    }

    /**
     * Stores the id of the note just opened under "last_edited" in the "settings" preferences.
     * model must already be loaded.
     */
    private void putLastEdited() {
	SharedPreferences prefs = getSharedPreferences(
		"settings", MODE_PRIVATE);

	SharedPreferences.Editor editor = prefs.edit();
	editor.putLong("last_edited", model.getId());
	editor.commit();
    }

    private boolean checkIfFirstLaunch() {
	SharedPreferences prefs = getSharedPreferences(
		"settings", MODE_PRIVATE);
	// Defaults to true, so the help dialog shows until its OK button has stored false.
	return prefs.getBoolean("first_launch", true);
    }

    private void setFirstLaunchFalse() {
	SharedPreferences prefs = getSharedPreferences(
		"settings", MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putBoolean("first_launch", false);
	editor.commit();
    }

    private void showHowItWorksDialog() {
	final Dialog dialog = new Dialog(this);
	// A transparent background lets the layout's own shape show. The no-title feature has to be
	// requested before setContentView.
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_how_does_it_work);

	Button ok = (Button) dialog.findViewById(R.id.dialog_how_work_ok_btn);
	ok.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		setFirstLaunchFalse();
		dialog.dismiss();
	    }
	});

	dialog.show();
    }

    /**
     * Slide helpers that take a LinearLayout and a Button. Each slide is 400 ms, and one of the
     * two views is shown when it starts and the other hidden when it ends.
     */
    public static class Animations {

	public static void doSlideLeft(Context context, LinearLayout layout,
		Button button) {
	    Animation animation = setLayoutAnimSlideLeft(context, layout,
		    button);
	    layout.startAnimation(animation);
	}

	public static void doSlideRight(Context context, LinearLayout layout,
		Button button) {
	    Animation animation = setLayoutAnimSlideRight(context, layout,
		    button);
	    layout.startAnimation(animation);
	}

	private static Animation setLayoutAnimSlideLeft(Context context,
		final LinearLayout layout, final Button button) {
	    AnimationSet set = new AnimationSet(true);
	    // X moves from one parent width to the right back to zero, so the layout slides in from
	    // the right edge. It is made visible at the start and the button is hidden at the end.
	    Animation animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF,
		    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		    Animation.RELATIVE_TO_SELF, 0.0f);
	    animation.setDuration(400);
	    animation.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		    layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
		    button.setVisibility(View.GONE);
		}
	    });
	    set.addAnimation(animation);
	    return animation;
	}

	private static Animation setLayoutAnimSlideRight(Context context,
		final LinearLayout layout, final Button button) {
	    AnimationSet set = new AnimationSet(true);
	    // X moves from zero to one width of the layout, so the layout slides out to the right. The
	    // button appears at the start and the layout is hidden at the end.
	    Animation animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF,
		    1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		    Animation.RELATIVE_TO_SELF, 0.0f);
	    animation.setDuration(400);
	    animation.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		    button.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
		    layout.setVisibility(View.GONE);
		}
	    });
	    set.addAnimation(animation);
	    return animation;
	}

    }

    /**
     * Decodes the file twice: first only its bounds, then the pixels with a sample size. For a
     * 3000x4000 image and 1080x1920 required, height gives round(4000/1920)=2, and 3000/2=1500 is
     * still above 1080, so the size becomes round(3000/1080)=3.
     */
    private Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
	    int reqHeight) {
	final BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(path, options);

	// Calculate inSampleSize
	int height = options.outHeight;
	Log.d("ShoppingList", "options.outHeight == " + height);
	Log.d("ShoppingList", "reqheight == " + reqHeight);
	int width = options.outWidth;
	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	int inSampleSize = 1;

	// The width check below replaces this value rather than taking the larger of the two.
	if (height > reqHeight) {
	    inSampleSize = Math.round((float) height / (float) reqHeight);
	}

	int expectedWidth = width / inSampleSize;

	if (expectedWidth > reqWidth) {
	    inSampleSize = Math.round((float) width / (float) reqWidth);
	}
	options.inSampleSize = inSampleSize;

	// Decode bitmap with inSampleSize set
	options.inJustDecodeBounds = false;

	return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uses the screen size in pixels as the target size for decoding. The base flag does not
     * change the result.
     */
    private Bitmap getBitmapFromFile(String path, boolean base)
	    throws IOException {
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int height = metrics.heightPixels;
	int width = metrics.widthPixels;
	Log.d("ShoppingList", "getBitmapFromFile path is " + path);
	Bitmap result = null;
	File file = new File(path);
	if (base) {
	    result = decodeSampledBitmapFromFile(file.getPath(), width, height);
	} else {
	    result = decodeSampledBitmapFromFile(file.getPath(), width, height);
	}

	return result;
    }

    /**
     * Copies the pixels through a memory-mapped file in the cache dir into a new ARGB_8888 bitmap
     * that can be changed, so the drawing view can edit it.
     */
    private Bitmap getMutableBitmap(Bitmap source) throws IOException {
	String path = new File(getCacheDir(), "temp.txt").getPath();

	File file = new File(path);
	file.getParentFile().mkdirs();
	RandomAccessFile f = new RandomAccessFile(file, "rw");

	int w = source.getWidth();
	int h = source.getHeight();

	FileChannel channel = f.getChannel();
	// Maps 4 bytes per pixel. For 1080x1920 that is 8,294,400 bytes, which matches the ARGB_8888
	// config the decoder is asked for.
	MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0,
		w * h * 4);

	source.copyPixelsToBuffer(map);

	// The source is recycled here, so callers must not use it after this call.
	source.recycle();

	// Create a new mutable bitmap and read out from the memory mapped file
	Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	// Rewinds the buffer, because copyPixelsToBuffer left its position at the end.
	map.position(0);
	bitmap.copyPixelsFromBuffer(map);

	channel.close();
	f.close();
	return bitmap;
    }

    /**
     * Creates a new DrawingView on each call. The saved drawing is painted onto it only when the
     * note has a drawing path. drawingImg is null when that file failed to decode.
     */
    private void initDrawingView(Bitmap drawingImg) {
	drawingView = new DrawingView(this);
	// Index 1 places the view above the layout's first child, so it draws over whatever that child
	// shows.
	noteLayout.addView(drawingView, 1);
	if (model.getDrawingImagePath() != null
		&& !model.getDrawingImagePath().equals("")) {
	    if (Build.VERSION.SDK_INT >= 16) {
		drawingView.drawBitmapOnCanvas(drawingImg);
	    } else {
		drawingView.drawBitmapOnCanvas(drawingImg);
	    }
	}
    }

    /**
     * Yes runs the action for dialogCase and then dismisses. No only dismisses.
     */
    private void showAreYouSureDialog(final DialogCase dialogCase) {
	final Dialog dialog = new Dialog(this);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_are_you_sure);
	TextView text = (TextView) dialog
		.findViewById(R.id.dialog_are_you_sure_text);

	switch (dialogCase) {
	case BACK:
	    text.setText(getResources().getString(R.string.are_you_sure_quit));
	    break;
	case SAVE:
	    text.setText(getResources().getString(R.string.are_you_sure_save));
	    break;
	case CLEAR:
	    text.setText(getResources().getString(R.string.are_you_sure_clear));
	    break;
	}

	Button yes = (Button) dialog
		.findViewById(R.id.dialog_are_you_sure_yes_btn);
	Button no = (Button) dialog
		.findViewById(R.id.dialog_are_you_sure_no_btn);

	yes.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switch (dialogCase) {
		case BACK:
		    new DatabaseSaverAsyncTask().execute();
		    break;
		case SAVE:
		    new DatabaseSaverAsyncTask().execute();
		    break;
		case CLEAR:
		    clearDrawings();
		    break;
		}
		dialog.dismiss();
	    }
	});

	no.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});

	dialog.show();
    }

    /**
     * Opens a writable database and wraps it in a new DbReaderWriter. Every caller must pair this
     * with closeDatabase.
     */
    private void openDatabase() {
	dbHelper = new NotesReaderDbHelper(this);
	db = dbHelper.getWritableDatabase();
	dbReaderWriter = new DbReaderWriter(db);
    }

    private void closeDatabase() {
	db.close();
    }

    /**
     * Runs on the loader's worker thread and leaves the database open for setImageBackground to
     * close.
     */
    private void initImage(long id) {
	openDatabase();
	model = dbReaderWriter.getNoteWithId(id);
    }

    @SuppressWarnings("deprecation")
    private void setImageBackground(Bitmap bitmap) throws IOException {
	if (Build.VERSION.SDK_INT >= 16) {
	    noteImg.setBackground(new BitmapDrawable(getResources(), bitmap));
	} else {
	    noteImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
		    bitmap));
	}

	// This close belongs to the open made in initImage, so it must come after the loader's
	// background work.
	closeDatabase();
    }

    /**
     * Opens, updates and closes the database within the one call. The updated row count is only
     * logged.
     */
    private void saveNote() {
	openDatabase();
	int updated = dbReaderWriter.updateNote(model);

	Log.d("ShoppingList", "Updated + " + updated);

	closeDatabase();
    }

    /**
     * Draws the base image first and the drawing on top. The drawing is scaled to the base
     * bitmap's size, so the result has the base's dimensions.
     */
    private Bitmap getCombinedBitmap(int height, int width, NoteModel model)
	    throws IOException {
	Bitmap[] imgs = new Bitmap[2];

	File fileBase = new File(model.getImagePath());
	Bitmap baseBitmap = decodeSampledBitmapFromFile(
		fileBase.getAbsolutePath(), width, height);
	File fileDrawing = new File(model.getDrawingImagePath());
	Bitmap drawingBitmap = decodeSampledBitmapFromFile(
		fileDrawing.getAbsolutePath(), width, height);
	// The last argument false turns off filtering when the bitmap is scaled.
	drawingBitmap = Bitmap.createScaledBitmap(drawingBitmap,
		baseBitmap.getWidth(), baseBitmap.getHeight(), false);

	imgs[0] = baseBitmap;
	imgs[1] = drawingBitmap;

	Bitmap bmOverlay = Bitmap.createBitmap(imgs[0].getWidth(),
		imgs[0].getHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bmOverlay);
	Paint paint = new Paint();
	for (int i = 0; i < imgs.length; i++) {

	    canvas.drawBitmap(imgs[i], 0, 0, paint);
	}

	return bmOverlay;
    }

    /**
     * Refreshes the drawing and combined files first, then recombines the images from the model's
     * paths into a JPEG at quality 100 for sharing.
     */
    private File prepareNote() throws IOException {
	updateModelWithDrawingImg();

	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int height = metrics.heightPixels;
	int width = metrics.widthPixels;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	getCombinedBitmap(height, width, model).compress(CompressFormat.JPEG,
		100, baos);
	// Goes to the root of external storage, and each share overwrites the same share_note.jpg.
	File file = new File(Environment.getExternalStorageDirectory()
		+ File.separator + "share_note.jpg");
	FileOutputStream fos = new FileOutputStream(file);
	try {
	    fos.write(baos.toByteArray());
	    fos.flush();
	} finally {
	    fos.close();
	}

	return file;
    }

    private void shareNote(File file) throws IOException {
	Intent share = new Intent();
	share.setAction(Intent.ACTION_SEND);
	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	share.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
	share.putExtra(Intent.EXTRA_TEXT,
		getResources().getString(R.string.share_note_body));
	share.setType("image/jpeg");
	// Lets the app that receives the share read the file URI. The chooser title comes from
	// how_to_share.
	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	startActivity(Intent.createChooser(share,
		getResources().getString(R.string.how_to_share)));
    }

    /**
     * Makes the view's background transparent before clearing its canvas.
     */
    private void clearDrawings() {
	drawingView.setBackgroundColor(Color.TRANSPARENT);
	drawingView.clearCanvas();
    }
    
    /**
     * Writes two files next to each other in the app's external files folder: canvas_ plus the
     * image's file name, and combined_ plus that name. Their paths are put into the model but not
     * saved to the database here.
     */
    private void updateModelWithDrawingImg() throws IOException{
	String imagePath = model.getImagePath();
	
	// If the path has no separator, lastIndexOf gives -1 and the whole path becomes the name. For
	// example, ".../files/photo1.jpg" becomes "photo1.jpg".
	int lastSeparator = imagePath.lastIndexOf(File.separator);
	String addedSubstring = imagePath.substring(lastSeparator + 1,
		imagePath.length());
	
	String drawingImageName = "canvas_" + addedSubstring;
	
	File file = new File (Environment.getExternalStorageDirectory()
		+ File.separator + "Android" + File.separator
		+ "com.rennenia.smartshoppinglist" + File.separator
		+ "files" + File.separator
		+ drawingImageName);

	FileOutputStream out = null;

	try {
	    out = new FileOutputStream(file);
	    Bitmap drawingBitmap = getBitmapFromView(drawingView);
	    // PNG keeps the drawing's transparent pixels, so the base image shows through when the two
	    // are combined.
	    drawingBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    out.flush();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    throw e;
	} catch (IOException e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    if (out != null) {
		out.close();
	    }
	}

	// This is set only when writing the file above succeeded. It must be set before
	// getCombinedBitmap, which reads this path from the model.
	model.setDrawingImagePath(file.getPath());
	
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int height = metrics.heightPixels;
	int width = metrics.widthPixels;
	
	// Reads both the base image and the drawing file just written, through the paths on the model.
	Bitmap combinedBitmap = getCombinedBitmap(height, width, model);
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	combinedBitmap.compress(CompressFormat.JPEG, 100, baos);
	String combinedImageName = "combined_" + addedSubstring;
	
	File file1 = new File (Environment.getExternalStorageDirectory()
		+ File.separator + "Android" + File.separator
		+ "com.rennenia.smartshoppinglist" + File.separator
		+ "files" + File.separator
		+ combinedImageName);
	
	// This write is outside the catch blocks above, so its IOException goes straight to the
	// caller.
	FileOutputStream fos = new FileOutputStream(file1);
	try {
	    fos.write(baos.toByteArray());
	    fos.flush();
	} finally {
	    fos.close();
	}

	model.setCombinedImagePath(file1.getPath());
    }

    /**
     * Renders the view's current look into a new ARGB_8888 bitmap of the same size. The view must
     * already be laid out, or its width and height are 0.
     */
    private Bitmap getBitmapFromView(View view) {
	// Define a bitmap with the same size as the view
	Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
		view.getHeight(), Bitmap.Config.ARGB_8888);
	// Bind a canvas to it
	Canvas canvas = new Canvas(returnedBitmap);
	// Get the view's background
	Drawable bgDrawable = view.getBackground();
	if (bgDrawable != null) {
	    // has background drawable, then draw it on the canvas
	    bgDrawable.draw(canvas);
	} else {
	    // does not have background drawable, then fill the canvas with
	    // transparent color
	    canvas.drawColor(Color.TRANSPARENT);
	}
	// draw the view on the canvas
	view.draw(canvas);
	// return the bitmap
	return returnedBitmap;
    }

    /**
     * OK stores the typed title and today's date in short locale style, then saves through the
     * saver task, which closes the activity if it succeeds.
     */
    private void showChangeTitleDialog() {
	final Dialog dialog = new Dialog(this);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_set_title);

	final EditText et = (EditText) dialog
		.findViewById(R.id.dialog_set_title_title_et);
	Button okBtn = (Button) dialog.findViewById(R.id.dialog_set_title_ok_btn);
	okBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		model.setTitle(et.getText().toString());
		Date date = new Date(System.currentTimeMillis());
		String result = SimpleDateFormat.getDateInstance(DateFormat.SHORT,
			Locale.getDefault()).format(date);
		model.setDate(result);
		new DatabaseSaverAsyncTask().execute();
		dialog.dismiss();
	    }
	});

	dialog.show();
    }
    
    /**
     * Creates a new dialog on each call and keeps only the latest one in progressDialog, which
     * hideProgressDialog dismisses.
     */
    private void showProgressDialog(String text) {
	progressDialog = new Dialog(this);
	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	progressDialog.setContentView(R.layout.dialog_progress);

	TextView tv = (TextView) progressDialog.findViewById(R.id.dialog_progress_text);
	tv.setText(text);

	progressDialog.show();
    }

    private void hideProgressDialog() {
	progressDialog.dismiss();
    }

    /**
     * Returns the base bitmap and the drawing bitmap at index 0 and 1. Either one is null if
     * reading failed, and the drawing is also null when the note has none.
     */
    private class DatabaseLoaderAsyncTask extends AsyncTask<Long, Void, Bitmap[]> {
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    showProgressDialog(getResources().getString(R.string.loading_note));
	}

	@Override
	protected Bitmap[] doInBackground(Long... params) {
	    // Runs the database query off the UI thread and sets model, which the image reads below
	    // depend on.
	    initImage(params[0]);
	    
	    Bitmap bitmap = null;
	    Bitmap drawingBitmap = null;

	    try {
		bitmap = getBitmapFromFile(model.getImagePath(), true);
		if (model.getDrawingImagePath() != null
			&& !model.getDrawingImagePath().equals("")) {
		    // The drawing is made mutable so the drawing view can keep drawing on it.
		    drawingBitmap = getMutableBitmap(
			    getBitmapFromFile(model.getDrawingImagePath(), false));
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    return new Bitmap[] {bitmap, drawingBitmap};
	}
	
	@Override
	protected void onPostExecute(Bitmap[] result) {
	    super.onPostExecute(result);
	    // The drawing view, last_edited and the first-launch dialog are set up only when the base
	    // image decoded. The progress dialog is hidden either way.
	    if (result[0] != null) {
		try {
		    setImageBackground(result[0]);
		    initDrawingView(result[1]);
		    putLastEdited();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		hideProgressDialog();

		if (checkIfFirstLaunch()) {
		    showHowItWorksDialog();
		}
	    } else {
		// setImageBackground did not run to close the database that initImage opened.
		closeDatabase();
		hideProgressDialog();
	    }
	}
	
    }

    /**
     * Writes the drawing files, updates the row, then closes the activity. When the files can't be
     * written, the row is left as it was and the activity stays open.
     */
    private class DatabaseSaverAsyncTask extends AsyncTask<Void, Void, Boolean> {
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    showProgressDialog(getResources().getString(R.string.saving_note));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	    // If the drawing or combined file cannot be written, it returns before saveNote, so the
	    // row keeps its old paths.
	    try {
		updateModelWithDrawingImg();
	    } catch (IOException e) {
		e.printStackTrace();
		return false;
	    }
	    // Stores the model, which now includes the new drawing and combined image paths.
	    saveNote();
	    
	    return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	    super.onPostExecute(result);
	    hideProgressDialog();
	    if (result) {
		finish();
	    }
	}
	
    }
    
    /**
     * Builds the share JPEG in the background, then opens the chooser on the UI thread. Nothing is
     * shared if preparing it failed.
     */
    private class NoteSharerAsyncTask extends AsyncTask<Void, Void, File> {

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    showProgressDialog(getResources().getString(R.string.preparing_note));
	}

	@Override
	protected File doInBackground(Void... params) {
	    File f = null;
	    try {
		f = prepareNote();
	    } catch (IOException e1) {
		e1.printStackTrace();
	    }
	    return f;
	}
	
	@Override
	protected void onPostExecute(File result) {
	    super.onPostExecute(result);
	    hideProgressDialog();
	    // The result is null when prepareNote threw an exception.
	    if (result != null) {
		try {
		    shareNote(result);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	
    }
    
    @Override
    public void onBackPressed() {
	showAreYouSureDialog(DialogCase.BACK);
    }

    @Override
    public void onClick(View v) {
	// Any other view id is ignored.
	switch (v.getId()) {
	case R.id.note_eraser_btn:
	    changeToEraseOrDrawing();
	    break;
	case R.id.note_share_btn:
	    new NoteSharerAsyncTask().execute();
	    break;
	}
    }

    /**
     * Switches the tool, and the button then shows the icon for the other mode: a pencil while
     * erasing, an eraser while drawing.
     */
    private void changeToEraseOrDrawing() {
	if (eraser) {
	    eraser = false;
	    drawingView.switchToNormal();
	    eraseBtn.setBackgroundResource(R.drawable.erase);
	} else {
	    eraser = true;
	    drawingView.switchToEraser();
	    eraseBtn.setBackgroundResource(R.drawable.pencil);
	}
    }
}
