package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part alone. Starts the replacement server, opens AppStart in
 * Robolectric and follows the screens it leads to as a user does, writing a screenshot of each under
 * target/screens/ and printing the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		server();
		Activity screen = Robolectric.buildActivity(AppStart.class).setup().visible().get();
		show(screen, "1-splash");
		idle(2500);
		screen = next(screen);
		if (screen instanceof AppGuide) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.vpAppGuide);
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page);
				idle(500);
				show(screen, "2-guide-" + (page + 1));
			}
			screen.findViewById(R.id.btnEnterApp).performClick();
			screen = next(screen);
		}
		final View ads = screen.findViewById(R.id.vpAutoScrollView1);
		waitUntil("the home ads from the server", () -> ads.getVisibility() == View.VISIBLE);
		waitUntil("the ad images", () -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		idle(1500);
		show(screen, "3-main");
	}

	private static void show(Activity screen, String name) throws Exception {
		idle(300);
		System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ") -> " + shot(screen, name));
		System.out.println("   " + texts(screen));
	}
}
