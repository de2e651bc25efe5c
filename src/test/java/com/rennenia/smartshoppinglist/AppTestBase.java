/*
 * Gives the app's Robolectric tests helpers that drive activities, dialogs and the database as a
 * user and the device would. Work handed to AsyncTask is held in a deque and runs only inside
 * idle(). idle() takes turns draining the main looper and running queued tasks until both are
 * empty. The photo helpers write real JPEG files under external storage, with EXIF rotation if
 * asked for. The pixel helpers read drawn output back to look for the red stroke colour.
 */
package com.rennenia.smartshoppinglist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennenia.smartshoppinglist.db.DbReaderWriter;
import com.rennenia.smartshoppinglist.db.NotesReaderDbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

/** Shared setup: the app's own classes on real SQLite, real files and real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Folder under external storage that tests treat as the app's image folder. Expected file
	 * paths are built by appending names to it.
	 */
	static final String FILES = "/Android/com.rennenia.smartshoppinglist/files/";
	/**
	 * Tasks from the AsyncTask executor, kept in the order they were submitted. idle() polls them
	 * from the head.
	 */
	final ArrayDeque<Runnable> background = new ArrayDeque<Runnable>();
	Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask work waits until idle(), as on a device the screen is laid out before it ends.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/**
	 * A task may post work to the main looper, and looper work may start new tasks. So each task
	 * is followed by another drain, and the loop ends only when no task is left.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable r; (r = background.poll()) != null; ) {
			r.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("settings", 0);
	}

	/**
	 * Each call opens a new helper on the same database file, so reads see the rows the activity
	 * under test has written.
	 */
	DbReaderWriter db() {
		return new DbReaderWriter(new NotesReaderDbHelper(app).getWritableDatabase());
	}

	MainActivity startMain() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return m;
	}

	/**
	 * Returns the most recent dialog shown in the process, whichever activity showed it.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * performClick returns false when the view has no click listener, so an unwired button fails
	 * the assert. idle() then lets any background work the click started finish.
	 */
	void click(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
		assertTrue(v.performClick());
		idle();
	}

	static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Writes a 300 by 200 single-colour JPEG. With rotate90 the EXIF orientation is set to
	 * ROTATE_90, so code that honours EXIF should treat the image as 200 wide and 300 tall.
	 */
	static void writePhoto(String path, int color, boolean rotate90) throws Exception {
		new File(path).getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		if (rotate90) {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
			exif.saveAttributes();
		}
	}

	/** A list stored as the app stores it: a photo under its files folder and a row. */
	long insertList(String title, int color) throws Exception {
		// The date column gets "date " plus the title, which tests read back from the screen. The
		// note id is a nanosecond clock string, so repeated calls get different ids.
		String path = Environment.getExternalStorageDirectory() + FILES + title + ".jpg";
		writePhoto(path, color, false);
		return db().insertNote("" + System.nanoTime(), title, "date " + title, path);
	}

	/** Plays the camera: writes a photo at EXTRA_OUTPUT and returns RESULT_OK. */
	Intent camera(MainActivity m, boolean rotate90) throws Exception {
		// Presses add and takes the capture intent the activity started. It writes the photo at
		// the file URI that intent asks for, then delivers RESULT_OK with an empty data intent.
		m.findViewById(R.id.main_add_btn).performClick();
		Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
		writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.rgb(200, 40, 40), rotate90);
		shadowOf(m).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		return camera;
	}

	static Bitmap snapshot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * The thresholds still accept the red stroke after antialiasing and JPEG compression have
	 * blurred it. They reject grey and the blue or green test photos.
	 */
	static boolean isRed(int pixel) {
		return Color.alpha(pixel) > 200 && Color.red(pixel) > 180 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
	}

	static boolean hasRed(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (isRed(b.getPixel(x, y))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends down, one move and up. DrawingView draws a line from the down point to the move point,
	 * then a zero-length segment on up.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
