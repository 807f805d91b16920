/*
 * Robolectric tests of first and later starts. The first start goes from the splash to the
 * four-page guide and on to MainActivity, and a later start goes from the splash straight to
 * MainActivity. dots() reads each guide dot's background resource to show which page is current.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		server();
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndLaterStartsGoStraightThere() {
		Activity splash = Robolectric.buildActivity(AppStart.class).setup().visible().get();
		// idle(2500) covers the time the splash takes before starting the next screen.
		idle(2500);
		Activity guide = next(splash);
		assertTrue(guide instanceof AppGuide);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vpAppGuide);
		assertEquals(4, pages.getAdapter().getCount());
		// Page 0 marks only the first dot red; after moving to the last page, only the fourth is
		// red.
		assertEquals("red white white white", dots(guide));
		pages.setCurrentItem(3);
		idle(500);
		assertEquals("white white white red", dots(guide));
		guide.findViewById(R.id.btnEnterApp).performClick();
		Activity main = next(guide);
		assertTrue(main instanceof MainActivity);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vpAppMainContent);
		assertEquals(4, tabs.getAdapter().getCount());
		assertEquals(0, tabs.getCurrentItem());
		// The home tab text has the selected colour.
		assertEquals(0xFF3AB3DC, ((TextView) main.findViewById(R.id.tvAppBottomHome)).getCurrentTextColor());

		// A second start in the same test must skip the guide, so the first run's entry into the
		// app must persist.
		Activity again = Robolectric.buildActivity(AppStart.class).setup().visible().get();
		idle(2500);
		assertTrue(next(again) instanceof MainActivity);
	}

	/** The guide's four page dots, by the drawable each shows. */
	private static String dots(Activity guide) {
		StringBuilder out = new StringBuilder();
		for (int id : new int[] {R.id.vwGuideDot1, R.id.vwGuideDot2, R.id.vwGuideDot3, R.id.vwGuideDot4}) {
			Drawable d = guide.findViewById(id).getBackground();
			// A dot with no background gives 0, and 0 or any resource other than the two round
			// marks prints 'none'.
			int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			out.append(out.length() > 0 ? " " : "").append(res == R.drawable.guide_red_round_mark ? "red"
					: res == R.drawable.guide_white_round_mark ? "white" : "none");
		}
		return out.toString();
	}
}
