/*
 * Drives the in-game help screen and the head-portrait picker through Xinyd under Robolectric,
 * checking what each shows and what it reports back. openHelper starts the helper activity from
 * the app, builds it from the captured intent and waits for its first load. The view helpers then
 * walk the window's view tree to read, tap and locate widgets. Callbacks from both listeners land
 * in the shared heard list, which tests read in order with heard.remove(0) or heard.get(0). The
 * app field is reused across helper opens within one test, and started holds the latest helper
 * intent so assertClosed can hand its result back to the app.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Both shadows replace Robolectric's defaults for every test here, so the tab host's real click
 * and tab-change logic decides which listener calls happen, as submenuTabsSwitchAmongItsOwnEntries
 * relies on.
 */
@Config(shadows = {HelpTest.RealTabHost.class, HelpTest.RealTabSpec.class})
public class HelpTest extends AppTestCase {
	/** The real TabHost: Robolectric's shadow calls the listener even when the tab stays the same. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Carries no @Implementation methods, so TabSpec runs its real code alongside the real
	// TabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Android hands the camera's file Uri to the media scanner, which Robolectric does not have. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Ignores the method and its arguments, so every call gets the same Bundle: under
		 * EXTRA_STREAM, a content Uri ending in 1 under the external images table.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations answer nothing: no rows, no type, no inserted Uri, and zero
		 * rows changed.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Every callback from both listeners appends one entry, so a test reads events in the order
	// they fired. assertClosed and headPortraitErrorsAndCancel take entries off the front, which
	// keeps the list empty between checks.
	private final List<String> heard = new ArrayList<String>();
	// Records helper closes as finished or error. Which one fires follows the result code that
	// assertClosed hands back to the app.
	private final Xinyd.OnCloseHelperActivityListener helperListener = new Xinyd.OnCloseHelperActivityListener() {
		public void onFinished() {
			heard.add("finished");
		}

		public void onError() {
			heard.add("error");
		}
	};
	// Records a saved portrait by its file path, or a failure word, so the gallery and camera
	// tests can open the written file through heard.get(0).
	private final Xinyd.OnHeadPortraitListener headListener = new Xinyd.OnHeadPortraitListener() {
		public void onComplete(String path) {
			heard.add(path);
		}

		public void onFailed() {
			heard.add("failed");
		}

		public void onNoSDCard() {
			heard.add("noSDCard");
		}
	};
	// Set by startApp on first use. openHelper keeps it, so a test can open the helper several
	// times in one app.
	private AppActivity app;
	// Latest helper start, kept so assertClosed can feed the helper's result back into the app
	// through the same intent.
	private IntentForResult started;

	// Starts the helper through the public Xinyd call, checks it was launched for result with
	// request code 520, and builds the activity from that exact intent. The wait ends either on a
	// non-empty title (list or entry loaded) or on finishing (failed load), so callers can assert
	// both outcomes.
	private GameHelperDocumentActivity openHelper(String target) {
		app = app == null ? startApp() : app;
		Xinyd.openHelperActivity(target, helperListener);
		started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(520, started.requestCode);
		final GameHelperDocumentActivity helper = Robolectric.buildActivity(GameHelperDocumentActivity.class, started.intent).setup().get();
		waitFor(() -> helper.isFinishing() || helper.getTitleText().getText().length() > 0);
		return helper;
	}

	// Collects TextViews in depth-first pre-order. isShown also checks every ancestor, so text
	// inside a hidden page or a gone layout is left out.
	private static List<TextView> shownTexts(View v, List<TextView> out) {
		if (v instanceof TextView && v.isShown()) {
			out.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			shownTexts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	// Texts come back in layout order, which helpScreenBrowsesTheListAndCloses relies on when it
	// compares the tab titles with an ordered list.
	private static List<String> shown(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView tv : shownTexts(root, new ArrayList<TextView>())) {
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	// Clicks the first shown TextView with exactly this text that also has a click listener, so a
	// plain label with the same text is skipped. A miss fails with every shown text in the
	// message, which makes a wrong screen easy to spot.
	private static void tap(View root, String text) {
		for (TextView tv : shownTexts(root, new ArrayList<TextView>())) {
			if (tv.getText().toString().equals(text) && tv.hasOnClickListeners()) {
				tv.performClick();
				// waitFor with an always-true condition serves as a settle step after the click,
				// before the caller reads the screen.
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + shown(root));
	}

	// Returns the first match in depth-first pre-order, checking the view itself first. The loop
	// stops as soon as a child subtree yields a match, and null means no match anywhere.
	private static <T> T find(View v, Class<T> type) {
		T found = type.isInstance(v) ? type.cast(v) : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = find(((ViewGroup) v).getChildAt(i), type);
		}
		return found;
	}

	private static String title(GameHelperDocumentActivity helper) {
		return helper.getTitleText().getText().toString();
	}

	// Clicks a fixed child position inside the activity's first content view, which these tests
	// use as the screen's own back control. The index ties this helper to the layout's child
	// order, so reordering that layout breaks every back step.
	private static void back(Activity a) {
		((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
		waitFor(() -> true);
	}

	// Checks the helper finished with the expected code, then replays that code into the app as
	// the result for the started intent. That replay is what makes the app call helperListener, so
	// the first heard entry must then be the matching word.
	private void assertClosed(GameHelperDocumentActivity helper, int resultCode, String heardNow) {
		assertTrue(helper.isFinishing());
		assertEquals(resultCode, shadowOf(helper).getResultCode());
		shadowOf(app).receiveResult(started.intent, resultCode, null);
		assertEquals(heardNow, heard.remove(0));
	}

	// Walks one path down and back: list, Account tab, Binding entry. Three back steps then undo
	// them in reverse, and the third closes with RESULT_OK. The tab row lists the three top titles
	// in order, and the pager sits on item 1 because Account is second.
	@Test
	public void helpScreenBrowsesTheListAndCloses() {
		GameHelperDocumentActivity helper = openHelper("");
		View screen = helper.getWindow().getDecorView();
		assertEquals("Help", title(helper));
		assertTrue(shown(screen).containsAll(Arrays.asList("Getting started", "Account", "Contact")));

		tap(screen, "Account");
		assertEquals("Account", title(helper));
		assertEquals(Arrays.asList("Getting started", "Account", "Contact"), shown(find(screen, FragmentTabHost.class)));
		assertEquals(1, find(screen, ViewPager.class).getCurrentItem());
		tap(screen, "Binding");
		assertEquals("FAQ", title(helper));
		assertTrue(shown(screen).contains("Bind Facebook or Google to keep your progress."));

		back(helper);
		assertEquals("Account", title(helper));
		back(helper);
		assertEquals("Help", title(helper));
		back(helper);
		assertClosed(helper, Activity.RESULT_OK, "finished");
		// The shown list came through a get_list_of_help_system request to the platform stub.
		assertTrue(platform.last("get_list_of_help_system") != null);
	}

	// A target title opens straight at its FAQ entry, and one back step closes the helper instead
	// of returning to the list. Opening the same target again and pressing system back closes with
	// RESULT_CANCELED and error. A following open with no target lands on the list.
	@Test
	public void targetTitleOpensItsEntryOnlyOnceAndFailedLoadCloses() throws Exception {
		GameHelperDocumentActivity helper = openHelper("Guest play");
		assertEquals("FAQ", title(helper));
		assertTrue(shown(helper.getWindow().getDecorView()).contains("Guests keep progress on this device only."));
		back(helper);
		assertClosed(helper, Activity.RESULT_OK, "finished");
		helper = openHelper("Guest play");
		helper.onBackPressed();
		assertClosed(helper, Activity.RESULT_CANCELED, "error");
		assertEquals("Help", title(openHelper("")));

		// failNext makes the next list request fail with code 3, so the helper finishes during
		// openHelper's wait and closes cancelled with error.
		platform.failNext("get_list_of_help_system", 3, "busy");
		assertClosed(openHelper(""), Activity.RESULT_CANCELED, "error");
	}

	// Clicks the tab view at that slot of the tab widget; slots count from 0.
	private static void tapTab(TabHost tabs, int slot) {
		tabs.getTabWidget().getChildTabViewAt(slot).performClick();
		waitFor(() -> true);
	}

	// Custom list: top entries A (holding submenu A1 with a11, and entry A2) and B (entry b1).
	// With only two top entries, tab slot 2 changes nothing, while slots 0 and 1 move both the
	// title and the pager. After entering A1 the tabs list A's children, so slot 1 then opens A2.
	@Test
	public void submenuTabsSwitchAmongItsOwnEntries() throws Exception {
		platform.data.put("help_system_list", new JSONObject("{title:Help,items:[{title:A,items:[{title:A1,items:[{title:a11,type:T,content:x}]},"
				+ "{title:A2,type:T,content:z}]},{title:B,items:[{title:b1,type:T,content:y}]}]}"));
		GameHelperDocumentActivity helper = openHelper("");
		View screen = helper.getWindow().getDecorView();
		tap(screen, "B");
		TabHost tabs = find(screen, FragmentTabHost.class);
		ViewPager pager = find(screen, ViewPager.class);
		assertEquals("B", title(helper));
		assertEquals(1, pager.getCurrentItem());
		tapTab(tabs, 2);
		assertEquals("the third slot holds no entry", "B", title(helper));
		tapTab(tabs, 0);
		assertEquals("A", title(helper));
		assertEquals(0, pager.getCurrentItem());
		tapTab(tabs, 1);
		assertEquals("B", title(helper));
		assertEquals(1, pager.getCurrentItem());

		// a submenu one level down shows its own entries in the pager and the tabs
		tapTab(tabs, 0);
		tap(screen, "A1");
		assertTrue(shown(screen).contains("a11"));
		tapTab(tabs, 1);
		assertEquals("A2", title(helper));
	}

	// Writes a 40x20 picture, left 20 columns red and right 20 blue, at quality 100. PNG keeps
	// exact colours for the pixel checks; the JPEG written for the camera test is only checked for
	// size.
	private static File picture(File file, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
		return file;
	}

	// Takes the next start-for-result, checks its request code, and answers RESULT_OK with the
	// given Uri as data (null when the picture already sits at the camera output path).
	// ShadowDialog.reset comes first, so getLatestDialog afterwards returns the preview this
	// result opens rather than one left from an earlier pick.
	private void pick(int requestCode, Uri picture) {
		IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		ShadowDialog.reset();
		shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
		waitFor(() -> true);
	}

	// A gallery pick (request 517) with index 7 saves head_portrait_7.png. Clipping 40x20 to its
	// middle square keeps side 20 and starts at x = (40 - 20) / 2 = 10. Output columns 0-9 come
	// from red columns 10-19 and columns 10-19 from blue columns 20-29, hence red at x 9 and blue
	// at x 10.
	@Test
	public void galleryPictureIsClippedToItsMiddleSquare() throws Exception {
		app = startApp();
		Xinyd.pickupGallery(7, headListener);
		pick(517, Uri.fromFile(picture(new File(app.getCacheDir(), "p.png"), Bitmap.CompressFormat.PNG)));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use this picture");
		assertTrue(heard.get(0).endsWith("head_portrait_7.png"));
		Bitmap head = BitmapFactory.decodeFile(heard.get(0));
		assertEquals(20, head.getWidth());
		assertEquals(20, head.getHeight());
		assertEquals(Color.RED, head.getPixel(9, 10));
		assertEquals(Color.BLUE, head.getPixel(10, 10));
	}

	// With storage mounted and MediaScanner registered under MediaStore.AUTHORITY, takePhoto
	// starts request 518. Before answering, the test writes the JPEG as hand.jpg in the app's
	// external pictures folder, with EXIF rotate-90. The preview therefore shows the 40x20 picture
	// turned to 20x40. The saved portrait, named with index 0 when none is given, is 20 wide.
	@Test
	public void cameraPictureIsTurnedByItsExifDegree() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		app = startApp();
		Xinyd.takePhoto(headListener);
		File output = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "hand.jpg");
		ExifInterface exif = new ExifInterface(picture(output, Bitmap.CompressFormat.JPEG).getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		pick(518, null);
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Bitmap shown = ((BitmapDrawable) find(window, ImageView.class).getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		tap(window, "Use this picture");
		assertTrue(heard.get(0).endsWith("head_portrait_0.png"));
		assertEquals(20, BitmapFactory.decodeFile(heard.get(0)).getWidth());
	}

	// Unmounted storage makes takePhoto report noSDCard and start no activity. A directory already
	// named head_portrait_0.png blocks writing the portrait, so confirming the pick reports
	// failed. Tapping Cancel closes the preview and fires no callback at all.
	@Test
	public void headPortraitErrorsAndCancel() throws Exception {
		app = startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Xinyd.takePhoto(3, headListener);
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals("noSDCard", heard.remove(0));

		File picture = picture(new File(app.getCacheDir(), "p.png"), Bitmap.CompressFormat.PNG);
		new File(app.getFilesDir(), "head_portrait_0.png").mkdir();
		Xinyd.pickupGallery(headListener);
		pick(517, Uri.fromFile(picture));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use this picture");
		assertEquals("failed", heard.remove(0));

		Xinyd.pickupGallery(headListener);
		pick(517, Uri.fromFile(picture));
		Dialog window = ShadowDialog.getLatestDialog();
		tap(window.getWindow().getDecorView(), "Cancel");
		assertFalse(window.isShowing());
		assertTrue(heard.isEmpty());
	}
}
