/*
 * Robolectric tests of the main screen: bottom tab switching, the double back press to quit, the
 * banners and tiles of the home and task tabs, the city and district panel, and the home
 * fragment's fallback page. assertTab checks one tab against all four bottom items, comparing each
 * text colour with ON or OFF and each icon with its plain or _cur drawable. drawn() reads the
 * resource an ImageView's image or another view's background was created from.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.ui.HomePageFragment;
import com.zalmenia.buytime_android.ui.MainActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Text colours of the selected and the unselected bottom tabs.
	 */
	private static final int ON = 0xFF3AB3DC, OFF = 0xFF9D9E9E;

	@Before
	public void setUp() {
		server();
	}

	private static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// A short idle lets work posted during startup run before the checks.
		idle(100);
		return main;
	}

	private static int drawn(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private static String startedClass(Activity from) {
		// Each call takes the next started intent off the queue, so consecutive calls check
		// different starts; names are relative to the package, such as '.ui.MainActivity'.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static void assertTab(Activity main, int tab) {
		int[] texts = { R.id.tvAppBottomHome, R.id.tvBottomMessage, R.id.tvBottomTaskList, R.id.tvBottomPresonCenter };
		int[] icons = { R.id.ivAppBottomHome, R.id.ivBottomMessage, R.id.ivBottomTaskList, R.id.ivBottomPersonCenter };
		int[] plain = { R.drawable.home, R.drawable.message, R.drawable.task, R.drawable.user };
		int[] cur = { R.drawable.home_cur, R.drawable.message_cur, R.drawable.task_cur, R.drawable.user_cur };
		// The pager page must equal the tab before the four bottom items are checked.
		assertEquals(tab, ((ViewPager) main.findViewById(R.id.vpAppMainContent)).getCurrentItem());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == tab ? ON : OFF, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
			assertEquals(i == tab ? cur[i] : plain[i], drawn(main.findViewById(icons[i])));
		}
	}

	@Test
	public void guideDotFollowsTheSwipeAndMainTabsSwitchByTapAndSwipe() {
		Activity guide = Robolectric.buildActivity(AppGuide.class).setup().visible().get();
		((ViewPager) guide.findViewById(R.id.vpAppGuide)).setCurrentItem(2);
		idle(500);
		assertEquals(R.drawable.guide_red_round_mark, drawn(guide.findViewById(R.id.vwGuideDot3)));
		assertEquals(R.drawable.guide_white_round_mark, drawn(guide.findViewById(R.id.vwGuideDot1)));

		MainActivity main = openMain();
		assertTab(main, 0);
		// Task is page 2 and message is page 1, so the pages run home, message, task, me.
		main.findViewById(R.id.llTaskListPage).performClick();
		idle(300);
		assertTab(main, 2);
		main.findViewById(R.id.llMessagePage).performClick();
		idle(300);
		assertTab(main, 1);
		((ViewPager) main.findViewById(R.id.vpAppMainContent)).setCurrentItem(3, true); // a swipe to the last page
		idle(500);
		assertTab(main, 3);
		main.findViewById(R.id.llHomePage).performClick();
		idle(300);
		assertTab(main, 0);
	}

	@Test
	public void backOnceAsksToPressAgainAndTwiceWithinTwoSecondsQuits() {
		MainActivity main = openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press returns false and only warns; the activity stays open.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		idle(2100);
		// the two seconds have passed: this press only warns again (a second press inside them ends the process)
		shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		idle(2100);
		assertFalse(main.isFinishing());

		// twice within two seconds: every screen closes and the process ends (its exit is caught here)
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press calls System.exit. This SecurityManager throws from checkExit, which
		// turns the exit into an exception carrying the status. Its empty checkPermission lets
		// every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Reset in finally, so later tests run without the manager even if the assertion
			// fails.
			System.setSecurityManager(null);
		}
		// The screen is finishing even though the exit was blocked.
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeTabTurnsItsBannerAndItsTilesOpenPublishingProvidersAndTasks() {
		// The server is asked for the home ad count first, so the banner's page count can be
		// compared with it.
		int ads = post("Home/getAdList/tag/home").optJSONArray("result").length();
		MainActivity main = openMain();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vpAutoScrollView1);
		waitUntil("home ads", () -> banner.getAdapter() != null);
		assertEquals(ads, banner.getAdapter().getCount());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0, banner.getCurrentItem());
		// After 5.1 s the banner has moved on by itself from page 0 to page 1.
		idle(5100);
		assertEquals(1, banner.getCurrentItem());

		main.findViewById(R.id.llHomeSendTask).performClick();
		assertEquals(".ui.SelectTaskTypeFragmentActivity", startedClass(main));
		main.findViewById(R.id.tvFindService).performClick();
		assertEquals(".ui.BuyTimeServiceListFragmentActivity", startedClass(main));
		main.findViewById(R.id.tvFindDemand).performClick();
		assertEquals(".ui.TaskListPageFragmentActivity", startedClass(main));
	}

	@Test
	public void taskTabShowsTaskAdsAndItsRowsAskForALoginUntilTheUserHasOne() {
		int ads = post("Home/getAdList/tag/task").optJSONArray("result").length();
		MainActivity main = openMain();
		main.findViewById(R.id.llTaskListPage).performClick();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vpAutoScrollView);
		waitUntil("task ads", () -> banner.getAdapter() != null);
		assertEquals(ads, banner.getAdapter().getCount());
		// While nobody is logged in, each of the three rows opens the login screen; after signIn
		// the same rows open their own screens in order.
		int[] rows = { R.id.llMyEmployer, R.id.llMyAccptence, R.id.llServiceProvider };
		for (int row : rows) {
			main.findViewById(row).performClick();
			assertEquals(".ui.LoginAndRegisterFragmentActivity", startedClass(main));
		}
		signIn("13400000401", "pass401");
		String[] screens = { ".ui.MyEmployerFragmentActivity", ".ui.MyAcceptTaskFragmentActivity",
				".ui.ServiceProviderFragmentActivity" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], startedClass(main));
		}
	}

	@Test
	public void cityPanelListsTheDistrictsAndThePickedOneGoesOnTheLabel() throws Exception {
		MainActivity main = openMain();
		SharedPreferences prefs = main.getSharedPreferences("user", 0);
		// the one location fix at start is saved
		assertEquals("广东省 深圳市 南山区 科技园路", prefs.getString("province", "") + " " + prefs.getString("city", "")
				+ " " + prefs.getString("district", "") + " " + prefs.getString("street", ""));
		TextView label = (TextView) main.findViewById(R.id.btnLocationCity);
		assertEquals("深圳市", label.getText().toString());

		// The expected districts come from the app's own areas.json asset, read under the city's
		// name.
		JSONArray districts = new org.json.JSONObject(new String(main.getAssets().open("address/areas.json")
				.readAllBytes(), "UTF-8")).getJSONArray("深圳市");
		label.performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = panel.getContentView();
		GridView grid = (GridView) content.findViewById(R.id.gvLocationArea);
		waitUntil("districts", () -> grid.getAdapter() != null);
		assertEquals("当前城市 : 深圳市", ((TextView) content.findViewById(R.id.tvCurrentCityName)).getText().toString());
		// The grid has one more item than the city's districts because 全部 sits at 0, so district
		// index 1 is grid item 2.
		assertEquals(districts.length() + 1, grid.getAdapter().getCount());
		assertEquals("全部", grid.getAdapter().getItem(0));
		assertEquals(districts.getString(1), grid.getAdapter().getItem(2));
		// Picking item 2 sets the label to city-district and closes the panel.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals("深圳市-" + districts.getString(1), label.getText().toString());
		assertFalse(panel.isShowing());

		label.performClick();
		panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		panel.getContentView().findViewById(R.id.llAreaSelectBlock).performClick();
		assertFalse(panel.isShowing());

		label.performClick();
		panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The switch-area row closes the panel and opens the city picker.
		panel.getContentView().findViewById(R.id.rlSwitchAreaList).performClick();
		assertFalse(panel.isShowing());
		assertEquals(".ui.UserLocationCityFragmentActivity", startedClass(main));
	}

	@Test
	public void aCityWithoutDistrictsShowsTheHint() {
		MainActivity main = openMain();
		// A city saved after startup is the one the panel reads.
		main.getSharedPreferences("user", 0).edit().putString("city", "拉萨市").commit();
		main.findViewById(R.id.btnLocationCity).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View hint = content.findViewById(R.id.tvIsCityArea);
		// For a city without districts, only the hint shows, and both the grid and the spinner are
		// gone.
		waitUntil("no-districts hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, content.findViewById(R.id.gvLocationArea).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.pbAreaLoading).getVisibility());
		assertEquals("当前城市 : 拉萨市", ((TextView) content.findViewById(R.id.tvCurrentCityName)).getText().toString());
	}

	@Test
	public void theOlderHomePageShowsWhenTheRecommendationsFailAndShowsTheLatestTaskOnceThereIsOne() throws Exception {
		String me = signIn("13400000410", "pass410");
		HomePageFragment home = new HomePageFragment();
		// The recommendations request fails, so the fragment falls back to its older page; it is
		// reset in finally so other tests reach the server normally.
		StubServer.unreachable = "Home/recommendPeople";
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
			// Hosted in a plain FragmentActivity, so only the home fragment is under test.
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
			waitUntil("the page without recommendations",
					() -> home.getView() != null && home.getView().findViewById(R.id.slMainPageBlock).getVisibility() == View.VISIBLE);
		} finally {
			StubServer.unreachable = null;
		}
		// The loading text is hidden once the fallback page shows.
		assertEquals(View.GONE, home.getView().findViewById(R.id.tvLoadingShow).getVisibility());

		View latest = home.getView().findViewById(R.id.rlNowTaskModule);
		// With no task published yet, the latest-task block stays hidden.
		waitUntil("no latest task yet", () -> latest.getVisibility() == View.GONE);
		post("Task/publishTask", "create_user_id", me, "type_id", "2", "task_title", "修电脑", "task_content", "修电脑",
				"price", "50");
		EventBean published = new EventBean(); // what the publishing screen posts
		published.setTag(HomePageFragment.EVENT_BUS_TAG);
		// An event with the fragment's tag makes it reload, after which the block shows and the
		// ongoing list holds exactly the one new task.
		EventBus.getDefault().post(published);
		waitUntil("the latest task", () -> latest.getVisibility() == View.VISIBLE);
		assertEquals(1, ((ListView) home.getView().findViewById(R.id.lvHomeOngoingTaskList)).getAdapter().getCount());
	}
}
