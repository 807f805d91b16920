package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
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
		idle(2500);
		Activity guide = next(splash);
		assertTrue(guide instanceof AppGuide);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vpAppGuide);
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		idle(500);
		guide.findViewById(R.id.btnEnterApp).performClick();
		Activity main = next(guide);
		assertTrue(main instanceof MainActivity);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vpAppMainContent);
		assertEquals(4, tabs.getAdapter().getCount());
		assertEquals(0, tabs.getCurrentItem());
		assertEquals(0xFF3AB3DC, ((TextView) main.findViewById(R.id.tvAppBottomHome)).getCurrentTextColor());

		Activity again = Robolectric.buildActivity(AppStart.class).setup().visible().get();
		idle(2500);
		assertTrue(next(again) instanceof MainActivity);
	}
}
