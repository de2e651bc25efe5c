/*
 * Drives NoteActivity on a list inserted through the base class. It covers loading the photo
 * behind a progress dialog, the how-it-works dialog, and drawing and erasing on the layer above
 * the photo. It also covers saving on back after a confirmation, reopening a stored drawing, and
 * sharing. The list's row id travels in the "id" extra. Saves are checked through the row's image
 * paths and the red pixels found in the written JPEG files.
 */
package com.rennenia.smartshoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.smartshoppinglist.models.NoteModel;
import com.rennenia.smartshoppinglist.views.DrawingView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class NoteActivityTest extends AppTestBase {

	/**
	 * Builds the activity with the row id and then idles, so the photo load and the dialogs it
	 * opens have finished.
	 */
	NoteActivity open(long id) {
		Intent intent = new Intent(app, NoteActivity.class).putExtra("id", id);
		NoteActivity n = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
		idle();
		return n;
	}

	/**
	 * The drawing layer is the second child of the note layout.
	 */
	static View drawing(NoteActivity n) {
		return ((ViewGroup) n.findViewById(R.id.note_note_layout)).getChildAt(1);
	}

	static int centre(View v) {
		Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Draws a stroke through (60, 60) and saves the list through back and yes. */
	NoteActivity drawAndSave(long id) {
		NoteActivity n = open(id);
		// The stroke from (20, 20) to (100, 100) passes through (60, 60), the point later tests
		// read back.
		drag(drawing(n), 20, 20, 100, 100);
		n.onBackPressed();
		click(dialog(), R.id.dialog_are_you_sure_yes_btn);
		return n;
	}

	/**
	 * setup() without idle() keeps the load queued, so the progress dialog can be read before
	 * idle() closes it. Opening also stores the id in last_edited.
	 */
	@Test
	public void openShowsPhotoUnderDrawingLayerAndHowItWorks() throws Exception {
		long id = insertList("A", Color.BLUE);
		NoteActivity n = Robolectric.buildActivity(NoteActivity.class, new Intent(app, NoteActivity.class).putExtra("id", id)).setup().get();
		Dialog progress = dialog();
		assertEquals("Loading list…", text(progress, R.id.dialog_progress_text));
		idle();
		assertFalse(progress.isShowing());
		assertTrue(Color.blue(centre(n.findViewById(R.id.note_note_img))) > 200);
		assertTrue(drawing(n) instanceof DrawingView);
		assertEquals(id, prefs().getLong("last_edited", -1));
		Dialog how = dialog();
		assertTrue(how.isShowing());
		click(how, R.id.dialog_how_work_ok_btn);
		assertFalse(how.isShowing());
	}

	/**
	 * Even when the photo file is missing, the progress dialog must not stay showing.
	 */
	@Test
	public void listWhosePhotoIsGoneDoesNotStayLoading() throws Exception {
		long id = insertList("A", Color.BLUE);
		new File(db().getNoteWithId(id).getImagePath()).delete();
		open(id);
		assertFalse(dialog().isShowing());
	}

	/**
	 * Dismissing without OK lets the dialog come back on the next open. After OK, the latest
	 * dialog on a third open is no longer the how-it-works one.
	 */
	@Test
	public void howItWorksShowsUntilItsOkIsTapped() throws Exception {
		long id = insertList("A", Color.BLUE);
		open(id);
		dialog().dismiss();
		open(id);
		click(dialog(), R.id.dialog_how_work_ok_btn);
		open(id);
		assertNull(dialog().findViewById(R.id.dialog_how_work_ok_btn));
	}

	/**
	 * In eraser mode the eraser button's centre turns blue and the stroke point gets alpha 0.
	 * Tapping again returns to red drawing.
	 */
	@Test
	public void drawAndErase() throws Exception {
		NoteActivity n = open(insertList("A", Color.BLUE));
		View layer = drawing(n);
		drag(layer, 20, 20, 100, 100);
		assertTrue(isRed(snapshot(layer).getPixel(60, 60)));
		click(n, R.id.note_eraser_btn);
		assertTrue(Color.blue(centre(n.findViewById(R.id.note_eraser_btn))) > 150);
		drag(layer, 20, 20, 100, 100);
		assertEquals(0, Color.alpha(snapshot(layer).getPixel(60, 60)));
		click(n, R.id.note_eraser_btn);
		assertTrue(Color.red(centre(n.findViewById(R.id.note_eraser_btn))) > 150);
		drag(layer, 20, 20, 100, 100);
		assertTrue(isRed(snapshot(layer).getPixel(60, 60)));
	}

	/**
	 * No keeps the activity open and the row unchanged. Yes finishes and writes canvas_A.jpg and
	 * combined_A.jpg into the files folder, then stores both paths. The main screen then shows the
	 * combined image for A, which comes first because A is now last_edited.
	 */
	@Test
	public void backSavesDrawingAfterAreYouSure() throws Exception {
		long a = insertList("A", Color.BLUE);
		insertList("B", Color.GREEN);
		NoteActivity n = open(a);
		drag(drawing(n), 20, 20, 100, 100);
		n.onBackPressed();
		assertEquals("Save the list and go back?", text(dialog(), R.id.dialog_are_you_sure_text));
		click(dialog(), R.id.dialog_are_you_sure_no_btn);
		assertFalse(n.isFinishing());
		assertNull(db().getNoteWithId(a).getDrawingImagePath());
		n.onBackPressed();
		click(dialog(), R.id.dialog_are_you_sure_yes_btn);
		assertTrue(n.isFinishing());

		String files = Environment.getExternalStorageDirectory() + FILES;
		NoteModel saved = db().getNoteWithId(a);
		assertEquals(files + "canvas_A.jpg", saved.getDrawingImagePath());
		assertEquals(files + "combined_A.jpg", saved.getCombinedImagePath());
		assertTrue(isRed(BitmapFactory.decodeFile(saved.getDrawingImagePath()).getPixel(60, 60)));
		assertTrue(hasRed(BitmapFactory.decodeFile(saved.getCombinedImagePath())));

		MainActivity m = startMain();
		assertEquals("A", text(m, R.id.main_image_list_name_tv));
		assertTrue(hasRed(((BitmapDrawable) m.findViewById(R.id.main_image_img).getBackground()).getBitmap()));
	}

	/**
	 * A failure writing either file must leave the activity open, the dialog closed and the
	 * drawing path unset. Each round blocks one file and removes the blocking folder afterwards.
	 */
	@Test
	public void saveThatCannotWriteItsImagesKeepsTheListOpenAndItsRow() throws Exception {
		long a = insertList("A", Color.BLUE);
		for (String name : new String[] {"canvas_A.jpg", "combined_A.jpg"}) {
			// A folder in the image file's place makes writing it fail.
			File blocked = new File(Environment.getExternalStorageDirectory() + FILES + name);
			blocked.mkdirs();
			NoteActivity n = drawAndSave(a);
			assertFalse(n.isFinishing());
			assertFalse(dialog().isShowing());
			assertNull(db().getNoteWithId(a).getDrawingImagePath());
			blocked.delete();
		}
	}

	/**
	 * The saved drawing comes back scaled onto the layer, so (60, 60) is red again. The second
	 * open repeats the check with that path blocked.
	 */
	@Test
	public void reopeningShowsTheStoredDrawing() throws Exception {
		long a = insertList("A", Color.BLUE);
		drawAndSave(a);
		NoteActivity n = open(a);
		assertTrue(isRed(snapshot(drawing(n)).getPixel(60, 60)));
		// A folder in place of the old fixed scratch file on storage makes that file unwritable.
		File scratch = new File("/mnt/sdcard/sample/temp.txt");
		scratch.delete();
		scratch.mkdirs();
		try {
			n = open(a);
			assertTrue(isRed(snapshot(drawing(n)).getPixel(60, 60)));
		} finally {
			// Deletes the blocking folder and each emptied parent up to /mnt.
			for (File f = scratch; !f.getPath().equals("/mnt"); f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	/**
	 * share_note.jpg is written at the top of external storage, holding the photo with the stroke.
	 * It goes out as the stream of an image/jpeg send whose subject is the list title.
	 */
	@Test
	public void shareWritesPhotoWithDrawingAndOpensChooser() throws Exception {
		NoteActivity n = open(insertList("A", Color.BLUE));
		drag(drawing(n), 20, 20, 100, 100);
		click(n, R.id.note_share_btn);
		File shared = new File(Environment.getExternalStorageDirectory(), "share_note.jpg");
		assertTrue(hasRed(BitmapFactory.decodeFile(shared.getPath())));
		Intent chooser = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("A", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
