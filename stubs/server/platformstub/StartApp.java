/*
 * The start command's runner (test scope; only run by -Dtest=StartApp): starts the platform
 * stand-in, launches the game's AppActivity in Robolectric as Android would, waits until the SDK
 * has started up and the login view shows, writes target/start-screen.png and prints the texts on
 * screen.
 */
package platformstub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;

import java.io.FileOutputStream;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PlatformServer platform = PlatformServer.start();
		try {
			AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
			// start-up, then a second more for the login view that it opens
			long end = System.currentTimeMillis() + 30000;
			// shown starts at Long.MAX_VALUE, so the bound is end; if start-up finishes at 4 s the
			// loop stops at 5 s, but at 29.5 s it still stops at 30 s.
			for (long shown = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(end, shown); Thread.sleep(50)) {
				// Runs the main thread's queued tasks, which Robolectric's paused looper would
				// otherwise leave unrun.
				shadowOf(Looper.getMainLooper()).idle();
				if (Constant.isStartUpFinished && shown == Long.MAX_VALUE) {
					shown = System.currentTimeMillis() + 1000;
				}
			}
			System.out.println("start-up finished: " + Constant.isStartUpFinished + ", platform requests: " + platform.requests.size());
			View content = activity.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, which an unlaid decor view would
			// give.
			Bitmap screen = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			canvas.drawColor(Color.BLACK);
			for (View root : roots()) {
				canvas.save();
				// Centres each root, e.g. a 300x200 dialog on a 480x800 screen is offset by (90,
				// 300).
				canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
				root.draw(canvas);
				canvas.restore();
				System.out.println("window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
				printTexts(root);
			}
			FileOutputStream out = new FileOutputStream("target/start-screen.png");
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen written to target/start-screen.png");
		} finally {
			platform.stop();
		}
	}

	private static List<View> roots() {
		// The list holds every added window root in add order, so later windows draw over earlier
		// ones.
		return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
