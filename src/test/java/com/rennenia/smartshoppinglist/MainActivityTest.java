/*
 * Drives MainActivity from the outside and checks the results in views, stored rows, preference
 * keys and the intents it started. It covers loading lists behind a progress dialog and the
 * carousel of main, left and right images with tap and swipe navigation. It also covers adding a
 * list from the camera through a title dialog, deleting with a confirmation, and the link and
 * share buttons. Finally it covers billing and ads, and the back-press prompts that count launches
 * in the "settings" preferences. Each test starts with its own empty database and preferences.
 */
package com.rennenia.smartshoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenia.smartshoppinglist.billing.BillingHelper;
import com.rennenia.smartshoppinglist.models.NoteModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends AppTestBase {

	/**
	 * Colour at the centre of the bitmap behind a view, which tells which single-colour test photo
	 * the view shows.
	 */
	static int centre(MainActivity m, int id) {
		Bitmap b = ((BitmapDrawable) m.findViewById(id).getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean visible(MainActivity m, int id) {
		return m.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Short date in the default locale, matching the date part of the default list title.
	 */
	static String today() {
		return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date());
	}

	Intent started(MainActivity m) {
		return shadowOf(m).getNextStartedActivity();
	}

	/**
	 * Rows go in as A, B, C, so C is newest and fills the main image, B the right image and A the
	 * left image.
	 */
	@Test
	public void openLoadsListsBehindProgressDialog() throws Exception {
		insertList("A", Color.RED);
		insertList("B", Color.GREEN);
		insertList("C", Color.BLUE);
		// setup() without idle() leaves the load queued, so the progress dialog is still showing
		// at this point.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog progress = dialog();
		assertEquals("Loading lists…", text(progress, R.id.dialog_progress_text));
		assertTrue(progress.isShowing());
		idle();
		assertFalse(progress.isShowing());
		assertEquals("C", text(m, R.id.main_image_list_name_tv));
		assertEquals("date C", text(m, R.id.main_image_date_tv));
		assertTrue(Color.blue(centre(m, R.id.main_image_img)) > 200);
		assertTrue(Color.green(centre(m, R.id.main_right_image_img)) > 200);
		assertTrue(Color.red(centre(m, R.id.main_left_image_img)) > 200);
		assertTrue(visible(m, R.id.main_left_image_img) && visible(m, R.id.main_right_image_img));
		assertFalse(visible(m, R.id.main_add_new_list_img));
	}

	/**
	 * With no rows the three image views are hidden, and the add-new image takes their place and
	 * starts the camera.
	 */
	@Test
	public void openWithNoListsShowsAddNewListImage() {
		MainActivity m = startMain();
		assertTrue(visible(m, R.id.main_add_new_list_img));
		assertFalse(visible(m, R.id.main_image_img));
		assertFalse(visible(m, R.id.main_right_image_img) || visible(m, R.id.main_left_image_img));
		click(m, R.id.main_add_new_list_img);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(m).getNextStartedActivityForResult().intent.getAction());
	}

	// BitmapHelper turns an EXIF-rotated photo upright and grey.
	@Test
	public void addListFromCameraStoresUprightGreyPhoto() throws Exception {
		// camera(m, true) tags the 300 by 200 red photo as rotated 90 degrees. The file at the
		// same path is expected to come back 200 wide and 300 tall. At the centre pixel, red,
		// green and blue within 8 of each other means grey, and red above 60 means the pixel is
		// not blank.
		MainActivity m = startMain();
		Intent camera = camera(m, true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + FILES));
		assertEquals(path, prefs().getString("image_path", null));
		EditText title = dialog().findViewById(R.id.dialog_set_title_title_et);
		assertEquals("List 1 from " + today(), title.getText().toString());
		click(dialog(), R.id.dialog_set_title_ok_btn);

		List<NoteModel> notes = db().getNotes();
		assertEquals(1, notes.size());
		assertEquals("List 1 from " + today(), notes.get(0).getTitle());
		assertEquals(path, notes.get(0).getImagePath());
		// last_edited holds the new row's id. deleteClearsLastEditedOnlyForItsOwnList shows that
		// list then opening first.
		assertEquals(notes.get(0).getId(), prefs().getLong("last_edited", -1));
		assertEquals("List 1 from " + today(), text(m, R.id.main_image_list_name_tv));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(200, saved.getWidth());
		assertEquals(300, saved.getHeight());
		int p = saved.getPixel(100, 150);
		assertTrue(Color.red(p) > 60 && Math.abs(Color.red(p) - Color.green(p)) < 8 && Math.abs(Color.red(p) - Color.blue(p)) < 8);
	}

	@Test
	public void photoWithoutExifKeepsItsShape() throws Exception {
		MainActivity m = startMain();
		String path = ((Uri) camera(m, false).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		click(dialog(), R.id.dialog_set_title_ok_btn);
		// Without an EXIF orientation the stored photo keeps its 300-pixel width.
		assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
	}

	/**
	 * The number in the default title counts camera results, not rows: the second dialog says 2
	 * though nothing was saved. A title emptied by the user is stored as the empty string.
	 */
	@Test
	public void defaultTitleNumberRisesOnEachDialogAndEmptyTitleIsStored() throws Exception {
		MainActivity m = startMain();
		camera(m, false);
		camera(m, false);
		EditText title = dialog().findViewById(R.id.dialog_set_title_title_et);
		assertEquals("List 2 from " + today(), title.getText().toString());
		title.setText("");
		click(dialog(), R.id.dialog_set_title_ok_btn);
		assertEquals("", db().getNotes().get(0).getTitle());
	}

	/**
	 * With only one list the right image's bitmap is at most one pixel wide. After a second list
	 * is added it must be wider.
	 */
	@Test
	public void secondListFillsTheHiddenRightImage() throws Exception {
		insertList("A", Color.GREEN);
		MainActivity m = startMain();
		camera(m, false);
		click(dialog(), R.id.dialog_set_title_ok_btn);
		Bitmap right = ((BitmapDrawable) m.findViewById(R.id.main_right_image_img).getBackground()).getBitmap();
		assertTrue(right.getWidth() > 1);
	}

	/**
	 * Once the title dialog is cancelled, back is handled as usual and raises launch_counter to 1.
	 */
	@Test
	public void cancellingTheTitleDialogLetsBackCountAgain() throws Exception {
		MainActivity m = startMain();
		camera(m, false);
		dialog().cancel();
		idle();
		m.onBackPressed();
		assertEquals(1, prefs().getInt("launch_counter", 0));
	}

	/**
	 * Order is C, B, A. Tapping right moves to B and tapping left returns to C. A leftward swipe
	 * (x from 150 to 50) moves forward like a right tap and a rightward swipe moves back. None of
	 * this starts another activity.
	 */
	@Test
	public void browseByTapAndSwipe() throws Exception {
		insertList("A", Color.RED);
		insertList("B", Color.GREEN);
		insertList("C", Color.BLUE);
		MainActivity m = startMain();
		click(m, R.id.main_right_image_img);
		assertEquals("B", text(m, R.id.main_image_list_name_tv));
		click(m, R.id.main_left_image_img);
		assertEquals("C", text(m, R.id.main_image_list_name_tv));
		drag(m.findViewById(R.id.main_image_img), 150, 50, 50, 50);
		assertEquals("B", text(m, R.id.main_image_list_name_tv));
		drag(m.findViewById(R.id.main_image_img), 50, 50, 150, 50);
		assertEquals("C", text(m, R.id.main_image_list_name_tv));
		assertNull(started(m));
	}

	/**
	 * With B and A, right goes from B to A and then wraps to B, and the left image stays hidden.
	 * With D, C, B, A, left from D wraps to A and then reaches B, and two rights from B reach D.
	 */
	@Test
	public void carouselRotatesBothWays() throws Exception {
		insertList("A", Color.RED);
		insertList("B", Color.GREEN);
		MainActivity m = startMain();
		click(m, R.id.main_right_image_img);
		assertEquals("A", text(m, R.id.main_image_list_name_tv));
		click(m, R.id.main_right_image_img);
		assertEquals("B", text(m, R.id.main_image_list_name_tv));
		assertFalse(visible(m, R.id.main_left_image_img));

		insertList("C", Color.BLUE);
		insertList("D", Color.BLUE);
		m = startMain();
		click(m, R.id.main_left_image_img);
		assertEquals("A", text(m, R.id.main_image_list_name_tv));
		click(m, R.id.main_left_image_img);
		assertEquals("B", text(m, R.id.main_image_list_name_tv));
		click(m, R.id.main_right_image_img);
		click(m, R.id.main_right_image_img);
		assertEquals("D", text(m, R.id.main_image_list_name_tv));
	}

	/**
	 * B is newest, so it is shown. Both the image and the edit button start NoteActivity with B's
	 * row id in the "id" extra.
	 */
	@Test
	public void mainImageAndEditButtonOpenTheList() throws Exception {
		insertList("A", Color.RED);
		long b = insertList("B", Color.GREEN);
		MainActivity m = startMain();
		for (int id : new int[] {R.id.main_image_img, R.id.main_image_edit_btn}) {
			click(m, id);
			Intent edit = started(m);
			assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(b, edit.getLongExtra("id", 0));
		}
	}

	/**
	 * No closes the dialog and keeps both rows. Yes deletes the shown list, B, and the screen
	 * moves to A.
	 */
	@Test
	public void deleteAsksFirst() throws Exception {
		long a = insertList("A", Color.RED);
		insertList("B", Color.GREEN);
		MainActivity m = startMain();
		click(m, R.id.main_image_delete_btn);
		assertEquals("Delete this list?", text(dialog(), R.id.dialog_are_you_sure_text));
		click(dialog(), R.id.dialog_are_you_sure_no_btn);
		assertFalse(dialog().isShowing());
		assertEquals(2, db().getNotes().size());
		click(m, R.id.main_image_delete_btn);
		click(dialog(), R.id.dialog_are_you_sure_yes_btn);
		assertEquals(a, db().getNotes().get(0).getId());
		assertEquals(1, db().getNotes().size());
		assertEquals("A", text(m, R.id.main_image_list_name_tv));
	}

	/**
	 * Setting last_edited to a puts A first even though B is newer. Deleting B leaves the key
	 * alone. Deleting A sets it to -1, and with no rows left the add-new image shows.
	 */
	@Test
	public void deleteClearsLastEditedOnlyForItsOwnList() throws Exception {
		long a = insertList("A", Color.RED);
		insertList("B", Color.GREEN);
		prefs().edit().putLong("last_edited", a).commit();
		MainActivity m = startMain();
		assertEquals("A", text(m, R.id.main_image_list_name_tv));
		click(m, R.id.main_right_image_img);
		click(m, R.id.main_image_delete_btn);
		click(dialog(), R.id.dialog_are_you_sure_yes_btn);
		assertEquals(a, prefs().getLong("last_edited", 0));
		click(m, R.id.main_image_delete_btn);
		click(dialog(), R.id.dialog_are_you_sure_yes_btn);
		assertEquals(-1, prefs().getLong("last_edited", 0));
		assertNull(db().getNotes());
		assertTrue(visible(m, R.id.main_add_new_list_img));
	}

	/**
	 * Each link view must hold exactly one URL span and a LinkMovementMethod, so its text can be
	 * tapped.
	 */
	@Test
	public void aboutShowsTappableLinks() {
		MainActivity m = startMain();
		click(m, R.id.main_about_btn);
		Intent about = started(m);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		for (int id : new int[] {R.id.about_www_exa, R.id.about_email_exa}) {
			TextView link = a.findViewById(id);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			Spanned text = (Spanned) link.getText();
			assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
		}
	}

	/**
	 * Each button starts a view intent with a fixed address. The addresses are compared as parsed
	 * Uris.
	 */
	@Test
	public void socialAndOtherAppsButtonsOpenTheirPages() {
		MainActivity m = startMain();
		click(m, R.id.main_fb_btn);
		assertEquals(Uri.parse("http://www.social.example/publisher"), started(m).getData());
		click(m, R.id.main_gplus_btn);
		Intent gplus = started(m);
		assertEquals(Intent.ACTION_VIEW, gplus.getAction());
		assertEquals(Uri.parse("https://plus.social.example/publisher"), gplus.getData());
		click(m, R.id.main_other_apps_btn);
		assertEquals(Uri.parse("market://search?q=pub:Demo+Apps"), started(m).getData());
	}

	@Test
	public void shareAppOpensChooser() {
		MainActivity m = startMain();
		click(m, R.id.main_share_btn);
		Intent chooser = started(m);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(m.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(m.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Starting the activity writes app_purchased. Here the purchase fails: the error is logged
	 * under "ShoppingList" with no toast, not-purchased is stored and the ad view stays visible.
	 */
	@Test
	public void shopRunsPurchaseFlowThatEndsUnpaid() {
		MainActivity m = startMain();
		assertTrue(prefs().contains("app_purchased"));
		click(m, R.id.main_shop_btn);
		assertTrue(ShadowLog.getLogsForTag("ShoppingList").stream().anyMatch(l -> l.msg.equals("Error while purchasing")));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("app_purchased", true));
		assertTrue(visible(m, R.id.ads));

		// A tap before the store has answered the new helper's setup is a billing failure.
		MainActivity early = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		// The activity is only created, started and resumed, and the looper is never idled, so
		// billing setup has not finished when the button is tapped.
		early.findViewById(R.id.main_shop_btn).performClick();
		assertEquals(m.getString(R.string.billing_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A BillingHelper on the same "settings" preferences records the purchase. The ad view hides
	 * at once and stays hidden in a newly built activity.
	 */
	@Test
	public void recordedPurchaseHidesAds() {
		MainActivity m = startMain();
		BillingHelper billing = new BillingHelper(m, "com.rennenia.smartshoppinglist.adblock", 1, "", "settings", "test");
		billing.initAds(R.id.ads);
		billing.savePurchaseState(true);
		assertFalse(visible(m, R.id.ads));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(visible(again, R.id.ads));
	}

	/**
	 * With no active network, starting shows the connection-error toast and app_purchased is never
	 * written. The shop button shows the same toast again.
	 */
	@Test
	public void offlineStartShowsConnErrorWithoutBilling() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity m = startMain();
		assertEquals(m.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
		click(m, R.id.main_shop_btn);
		assertFalse(prefs().contains("app_purchased"));
		assertEquals(m.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts a new MainActivity and presses back once, which counts one launch in preferences.
	 */
	MainActivity back() {
		MainActivity m = startMain();
		m.onBackPressed();
		return m;
	}

	/**
	 * On fresh preferences the first back finishes at once. The next three backs show the apps,
	 * buy and rate dialogs in that order. Each dialog's close button finishes the activity and
	 * resets its own counter to 0, and launch_counter_count ends at 3.
	 */
	@Test
	public void backPressPromptsOnAFreshInstall() {
		assertTrue(back().isFinishing());
		MainActivity m = back();
		assertFalse(m.isFinishing());
		click(dialog(), R.id.apps_dialog_no_button);
		assertTrue(m.isFinishing());
		assertEquals(0, prefs().getInt("launch_apps_counter", -1));
		m = back();
		click(dialog(), R.id.buy_dialog_close);
		assertTrue(m.isFinishing());
		assertEquals(0, prefs().getInt("launch_buy_counter", -1));
		m = back();
		click(dialog(), R.id.rate_dialog_later);
		assertTrue(m.isFinishing());
		assertEquals(0, prefs().getInt("launch_counter", -1));
		assertEquals(3, prefs().getInt("launch_counter_count", -1));
	}

	/**
	 * With launch_counter at 3 and the other counters at 0, back shows the rate dialog, and no
	 * sets its threshold to 10. Setting launch_counter to 9 brings the rate dialog back. Rate then
	 * opens the app's store page and sets counter_active to false.
	 */
	@Test
	public void rateDialogButtonsSetTheThresholds() {
		prefs().edit().putInt("launch_counter", 3).putInt("launch_buy_counter", 0).putInt("launch_apps_counter", 0).commit();
		back();
		click(dialog(), R.id.rate_dialog_no);
		assertEquals(10, prefs().getInt("launch_counter_count", -1));
		prefs().edit().putInt("launch_counter", 9).commit();
		MainActivity m = back();
		click(dialog(), R.id.rate_dialog_rate);
		assertEquals(Uri.parse("market://details?id=com.rennenia.smartshoppinglist"), started(m).getData());
		assertFalse(prefs().getBoolean("counter_active", true));
		// With rating off, the apps dialog comes next; its app buttons open the store and stay.
		prefs().edit().putInt("launch_apps_counter", 3).commit();
		m = back();
		click(dialog(), R.id.apps_dialog_cow_icon);
		assertEquals(Uri.parse("market://details?id=com.rennenia.thermometer"), started(m).getData());
		assertFalse(m.isFinishing());
	}

	/**
	 * Once the purchase is recorded, back finishes at once and launch_counter is never written.
	 */
	@Test
	public void purchasedInstallJustGoesBack() {
		MainActivity m = startMain();
		BillingHelper billing = new BillingHelper(m, "com.rennenia.smartshoppinglist.adblock", 1, "", "settings", "test");
		billing.initAds(R.id.ads);
		billing.savePurchaseState(true);
		m.onBackPressed();
		assertTrue(m.isFinishing());
		assertFalse(prefs().contains("launch_counter"));
	}
}
