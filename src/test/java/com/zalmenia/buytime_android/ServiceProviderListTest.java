/*
 * Tests two provider lists under Robolectric. One is the list of providers the signed-in user has
 * hired, which opens a provider's home page or shows an empty tip. The other is the paged list of
 * all providers, with filters for type, deal count and good rate. Helpers register providers and
 * push each task through the full publish-to-review flow, so deal counts and ratings come from
 * server data. Other helpers read list rows as UserInfoModel, pick popup filter choices and scroll
 * the list with touch events. A final test makes one page request fail and checks that the next
 * scroll loads that page.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmenia.buytime_android.model.BuyTimeTopMenuModel;
import com.zalmenia.buytime_android.model.TaskListSortConditionModel;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.ui.BuyTimeServiceListFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.SelectTaskTypeFragmentActivity;
import com.zalmenia.buytime_android.ui.ServiceProviderFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The providers I worked with, and all providers with their filters. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProviderListTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of every post and screen in it.
		server();
	}

	/** Registers a provider who offers the given task types. */
	private static String provider(String phone, String types) throws Exception {
		// The new user's id is read from result.userId; types becomes that user's areas of
		// expertise.
		String id = post("User/regist", "phone", phone, "password", "pw").getJSONObject("result").getString("userId");
		post("User/editUserAreasOfExpertiseMulti", "userId", id, "typeId", types);
		return id;
	}

	/** A task of the publisher's that the provider takes, finishes and gets reviewed for (0-10 points). */
	private static void work(String publisher, String provider, int points) throws Exception {
		// Every step posts as the matching party, in the order the flow needs: publish, quote,
		// hire, agree, submit, accept, then review with the given points.
		String task = post("Task/publishTask", "create_user_id", publisher, "pre_price", "0", "task_content", "活儿",
				"type_id", "13", "address_id", "", "price", "10", "task_title", "活儿", "goods_price", "", "voice", "",
				"sign_publish", "x").getJSONObject("result").getString("task_id");
		// Unlike the publish reply, replyId is read from the top level of the reply and not from
		// result.
		String reply = post("Task/receiverReceiveTask", "task_id", task, "user_id", provider, "reply_price", "10",
				"content", "我来").getString("replyId");
		post("Task/publisherHireReceiver", "replyId", reply);
		post("Task/receiverAgreeHired", "taskId", task, "userId", provider);
		post("Task/receiverSubmitAcceptance", "taskId", task, "userId", provider);
		post("Task/publisherAcceptance", "taskId", task);
		post("User/publisherToReceiverEvaluation", "taskId", task, "receiverId", provider, "points", String.valueOf(points),
				"content", "好");
	}

	private static List<UserInfoModel> rows(Activity a, int listId) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
		List<UserInfoModel> out = new ArrayList<UserInfoModel>();
		// Gives an empty list while the adapter is null, and skips null items.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) != null)
				out.add((UserInfoModel) lv.getAdapter().getItem(i));
		return out;
	}

	/**
	 * Returns the index of userId among the rows that rows() collects, or -1 when the user is
	 * absent.
	 */
	private static int row(Activity a, int listId, String userId) {
		List<UserInfoModel> rows = rows(a, listId);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getUserId().equals(userId))
				return i;
		return -1;
	}

	/** Opens a main-screen tab and taps a tile on it. */
	private static Activity fromMain(int tab, int tile) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(tab).performClick();
		// Lets the tab switch settle before the tile on it is looked up and clicked.
		idle(500);
		main.findViewById(tile).performClick();
		return next(main);
	}

	/** Opens a filter popup and taps the choice with the given name. */
	private static void filter(Activity list, int bar, String choice) {
		list.findViewById(bar).performClick();
		// The popup is not reachable from the list activity, so it is taken as the latest popup
		// the application shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.lvTaskListSelectPopuWindow);
		// Choices may be filled in after the popup opens, so the lookup waits until the named one
		// exists.
		waitUntil("choice " + choice, () -> position(choices, choice) >= 0);
		int p = position(choices, choice);
		choices.performItemClick(null, p, p);
		// Picking a choice must also close the popup.
		assertFalse(popup.isShowing());
	}

	private static int position(AdapterView<?> view, String name) {
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Type choices are BuyTimeTopMenuModel and sort choices TaskListSortConditionModel;
			// any other item type throws ClassCastException here.
			String s = item instanceof BuyTimeTopMenuModel ? ((BuyTimeTopMenuModel) item).getTypeName()
					: ((TaskListSortConditionModel) item).getName();
			if (s.equals(name))
				return i;
		}
		return -1;
	}

	/** Drags a finger up over the list to its end, as a user scrolls for more. */
	private static void scrollToEnd(View v) {
		// The gesture starts 10 px above the bottom edge and moves up 200 px every 100 ms, 20
		// times; it is released 4000 px higher at 3000 ms, followed by 3 s of idle for the load.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		int y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - 4000, 0));
		idle(3000);
	}

	@Test
	public void providersIWorkedWithAreListedAndOpenTheirHomePageAndNoneSaysSo() throws Exception {
		String me = signIn("13700000710", "pw710");
		String worked = provider("13700000711", "13");
		String other = provider("13700000712", "13");
		// Only worked gets a finished deal with this user, so other must not be listed.
		work(me, worked, 9);
		Activity list = fromMain(R.id.llTaskListPage, R.id.llServiceProvider);
		assertTrue(list instanceof ServiceProviderFragmentActivity);
		waitUntil("my providers", () -> !rows(list, R.id.lvServiceProvider).isEmpty());
		assertEquals(View.GONE, list.findViewById(R.id.llLoadingShow).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tvIsEmptyTips).getVisibility());
		assertEquals(1, rows(list, R.id.lvServiceProvider).size());
		assertEquals(-1, row(list, R.id.lvServiceProvider, other));
		// One deal reviewed with 9 points shows as one deal and a 100% good rate.
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("13700000711", "成交1笔", "好评100%")));
		((AdapterView<?>) list.findViewById(R.id.lvServiceProvider)).performItemClick(null, 0, 0);
		Activity home = next(list);
		assertTrue(home instanceof PersonHomePageFragmentActivity);
		assertEquals(worked, home.getIntent().getStringExtra("userId"));
		assertEquals("13700000711", home.getIntent().getStringExtra("userName"));

		// A user without any deals sees the empty tip and no rows.
		signIn("13700000713", "pw713");
		Activity none = open(new Intent(RuntimeEnvironment.getApplication(), ServiceProviderFragmentActivity.class));
		waitUntil("the empty tip", () -> none.findViewById(R.id.tvIsEmptyTips).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.llLoadingShow).getVisibility());
		assertTrue(rows(none, R.id.lvServiceProvider).isEmpty());
	}

	@Test
	public void allProvidersLoadPageByPageFilterByTypeDealsAndGoodRateAndOpenHomeOrPublishing() throws Exception {
		// The boss registers without expertise, so only the 12 providers below are candidates for
		// the list.
		String boss = post("User/regist", "phone", "13700000720", "password", "pw").getJSONObject("result").getString("userId");
		String many = provider("13700000721", "12"); // 保姆月嫂 is 13, 空气净化 12
		String good = provider("13700000722", "13");
		String busy = provider("13700000723", "13");
		work(boss, many, 9);
		work(boss, busy, 9);
		work(boss, busy, 2);
		work(boss, good, 10);
		// Nine type-18 providers bring the total to 12, which is more than the 10 rows of page 1,
		// so a second page exists.
		for (int i = 0; i < 9; i++)
			provider("137000007" + (30 + i), "18");

		Activity list = fromMain(R.id.llHomePage, R.id.tvFindService);
		assertTrue(list instanceof BuyTimeServiceListFragmentActivity);
		assertEquals("服务商", ((TextView) list.findViewById(R.id.tvAppCommonTitleName)).getText().toString());
		waitUntil("page 1", () -> rows(list, R.id.lvBuyTimeServerList).size() == 10);
		scrollToEnd(list.findViewById(R.id.lvBuyTimeServerList));
		waitUntil("page 2", () -> rows(list, R.id.lvBuyTimeServerList).size() > 10);
		HashSet<String> ids = new HashSet<String>();
		// HashSet.add returns false for an id already seen, which would mean a provider appeared
		// on both pages.
		for (UserInfoModel m : rows(list, R.id.lvBuyTimeServerList))
			assertTrue("no provider twice", ids.add(m.getUserId()));

		filter(list, R.id.llGoodRate, "好评倒序");
		// A size of 10 or less shows the list was reloaded from page 1; good (one deal, 10 points)
		// must rank above busy (9 and 2 points).
		waitUntil("best rated first", () -> rows(list, R.id.lvBuyTimeServerList).size() <= 10
				&& row(list, R.id.lvBuyTimeServerList, good) >= 0 && row(list, R.id.lvBuyTimeServerList, good) < row(list, R.id.lvBuyTimeServerList, busy));
		filter(list, R.id.llBuyTimeSelectTypeNameSort, "保姆月嫂");
		assertEquals("保姆月嫂", ((TextView) list.findViewById(R.id.tvBuyTimeSelectTypeNameSort)).getText().toString());
		// The type filter drops many, a type-12 provider, while the good-rate order set before
		// stays in force.
		waitUntil("only 保姆月嫂 providers", () -> row(list, R.id.lvBuyTimeServerList, many) == -1
				&& row(list, R.id.lvBuyTimeServerList, good) >= 0 && row(list, R.id.lvBuyTimeServerList, good) < row(list, R.id.lvBuyTimeServerList, busy));
		filter(list, R.id.llBuyTimeVolume, "成交量倒序");
		// busy has two deals and good one, so busy now comes first.
		waitUntil("most deals first", () -> row(list, R.id.lvBuyTimeServerList, busy) >= 0
				&& row(list, R.id.lvBuyTimeServerList, busy) < row(list, R.id.lvBuyTimeServerList, good));
		assertEquals(-1, row(list, R.id.lvBuyTimeServerList, many));
		int r = row(list, R.id.lvBuyTimeServerList, busy);
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.lvBuyTimeServerList);
		View item = lv.getAdapter().getView(r, null, lv);
		assertEquals("成交量：2", ((TextView) item.findViewById(R.id.tvVolume)).getText().toString());
		// Of busy's two reviews, only the 9-point one counts as good: 1 of 2 gives 50%.
		assertEquals("好评率：50%", ((TextView) item.findViewById(R.id.tvGoodrate)).getText().toString());
		assertEquals("13700000723", ((TextView) item.findViewById(R.id.tvBuyTimeUserName)).getText().toString());
		lv.performItemClick(null, r, r);
		Activity home = next(list);
		assertTrue(home instanceof PersonHomePageFragmentActivity);
		assertEquals(busy, home.getIntent().getStringExtra("userId"));
		// The add button leads to choosing a task type for a new task.
		list.findViewById(R.id.btnAdd).performClick();
		assertTrue(next(list) instanceof SelectTaskTypeFragmentActivity);

		// A fresh screen; after 全部好评, many reappears, so the type filter from the earlier screen
		// did not carry over.
		Activity again = open(new Intent(RuntimeEnvironment.getApplication(), BuyTimeServiceListFragmentActivity.class));
		waitUntil("page 1", () -> rows(again, R.id.lvBuyTimeServerList).size() == 10);
		filter(again, R.id.llGoodRate, "全部好评");
		waitUntil("a new visit keeps no earlier filter", () -> row(again, R.id.lvBuyTimeServerList, many) >= 0);
	}

	@Test
	public void aPageThatFailsToLoadIsLoadedByTheNextScroll() throws Exception {
		// Eleven providers make sure page 2 holds at least one row.
		for (int i = 0; i < 11; i++)
			provider("137000007" + (40 + i), "18");
		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), BuyTimeServiceListFragmentActivity.class));
		waitUntil("page 1", () -> rows(list, R.id.lvBuyTimeServerList).size() == 10);
		View lv = list.findViewById(R.id.lvBuyTimeServerList);

		// While set, requests to this path fail; the finally block resets the static field so
		// later requests and tests reach the server again.
		StubServer.unreachable = "Home/getUserListByTaskTypeId";
		try {
			scrollToEnd(lv);
			// Exactly one toast reports the failed page load.
			waitUntil("the network error", () -> ShadowToast.shownToastCount() == 1);
		} finally {
			StubServer.unreachable = null;
		}
		idle(20000); // the screen ends the load-more footer 20 s after it starts
		scrollToEnd(lv);
		// Reads page 2 straight from the server to learn which ids the screen must add.
		JSONArray page2 = post("Home/getUserListByTaskTypeId", "pageNum", "2").getJSONArray("result");
		// Page 1's 10 rows plus every row of page 2, with none lost or doubled by the failed
		// attempt.
		waitUntil("page 2", () -> rows(list, R.id.lvBuyTimeServerList).size() == 10 + page2.length());
		for (int i = 0; i < page2.length(); i++)
			assertTrue(row(list, R.id.lvBuyTimeServerList, page2.getJSONObject(i).getString("user_id")) >= 0);
	}
}
