/*
 * Tests the task list screen against the stub server that setUp starts before each test. Static
 * helpers register users, add addresses and publish tasks through post, and write the city and
 * area to the "user" shared preferences. openList then builds TaskListPageFragmentActivity, and
 * the tests read its ListView adapter as TaskListModel rows or as a comma-joined title string.
 * Every test publishes its data and saves the location before opening a list. Loads are
 * asynchronous, so checks after a click, drag or filter go through waitUntil rather than asserting
 * at once.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalmenia.buytime_android.model.TaskListModel;
import com.zalmenia.buytime_android.model.TaskListSortConditionModel;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.UserLocationCityFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The task list, its paging, filters, area and city choice. */
@RunWith(RobolectricTestRunner.class)
public class TaskListPageTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * Registers the phone with a fixed password and returns the userId inside the response's
	 * result object. Each test passes its own phone number.
	 */
	static String user(String phone) throws Exception {
		return post("User/regist", "phone", phone, "password", "pw123456").getJSONObject("result").getString("userId");
	}

	/**
	 * Returns the addrId that publish needs. Only city and area vary; the other fields are fixed,
	 * and the list filters tasks by city and area.
	 */
	static String address(String userId, String city, String area) throws Exception {
		return post("User/addAddress", "user_id", userId, "receiver", "张三", "province", "省", "city", city, "area", area,
				"address", "中山路1号", "mobile", "13600001111").getJSONObject("result").getString("addrId");
	}

	/** Publishes a task with the fields the publish form sends. */
	static String publish(String userId, int typeId, String title, String price, String prePrice, String addrId) throws Exception {
		// The content is the title plus a fixed suffix, sign_publish is "x" followed by the
		// userId, goods_price is "0" and voice is empty. Returns the new task's id from result.
		return post("Task/publishTask", "create_user_id", userId, "pre_price", prePrice, "task_content", title + "的描述",
				"type_id", String.valueOf(typeId), "address_id", addrId, "price", price, "task_title", title,
				"goods_price", "0", "voice", "", "sign_publish", "x" + userId).getJSONObject("result").getString("id");
	}

	/**
	 * commit() writes synchronously, so an activity built right after this call already sees the
	 * new city and area.
	 */
	private static void saveLocation(String city, String area) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("city", city)
				.putString("area", area).commit();
	}

	private static Activity openList() {
		// visible() attaches the window so the views are laid out; drag relies on the list's
		// non-zero width and height.
		Activity list = Robolectric.buildActivity(TaskListPageFragmentActivity.class).setup().visible().get();
		// Returns only once at least one row has loaded, so a location with no tasks would time
		// out here.
		waitUntil("the first page", () -> rows(list).size() > 0);
		return list;
	}

	private static List<TaskListModel> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lvTaskList);
		List<TaskListModel> out = new ArrayList<TaskListModel>();
		// The adapter may still be null before the first load, and null items are skipped, so only
		// task rows are counted.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) != null)
				out.add((TaskListModel) lv.getAdapter().getItem(i));
		return out;
	}

	private static String titles(Activity list) {
		StringBuilder b = new StringBuilder();
		for (TaskListModel m : rows(list))
			b.append(b.length() == 0 ? "" : ",").append(m.getTaskTitle());
		return b.toString();
	}

	private static void waitTitles(Activity list, String expected) {
		// Waits for an exact match, so a list that still holds extra or stale rows keeps waiting.
		waitUntil("rows " + expected, () -> titles(list).equals(expected));
	}

	/** Opens a filter popup and taps the row with the given text. */
	private static void filter(Activity list, int bar, String row) {
		list.findViewById(bar).performClick();
		// The click opens the popup, which is then found as the application's most recently shown
		// PopupWindow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.lvTaskListSelectPopuWindow);
		// The popup's choices may fill in later, so this waits until the row exists before looking
		// up its position.
		waitUntil("choice " + row, () -> position(choices, row) >= 0);
		int p = position(choices, row);
		choices.performItemClick(null, p, p);
		// Tapping a choice must also close the popup.
		assertFalse(popup.isShowing());
	}

	private static int position(AdapterView<?> view, String text) {
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Items are either plain strings or TaskListSortConditionModel; any other item type
			// throws ClassCastException.
			String s = item instanceof String ? (String) item : ((TaskListSortConditionModel) item).getName();
			if (s.equals(text))
				return i;
		}
		return -1;
	}

	/**
	 * Drags a finger over the view by dy pixels in 20 steps (a user's scroll or pull), then lets it settle. The pull
	 * header animates back by re-posting itself until its clock moves on, which the paused main looper never does on
	 * its own: a helper thread moves the clock meanwhile.
	 */
	private static void drag(View v, int y, int dy) throws Exception {
		// Advances the clock 200 times by 20 ms, which is 4000 ms of simulated time over about 400
		// ms of real time.
		Thread clock = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		clock.start();
		// Every event shares downTime t, and the moves are spaced 100 ms apart in event time.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy / 20, 0));
		// The finger lifts 100 ms after the last move, at the final position.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs queued main-thread work while the clock thread is still advancing, then joins it
		// and idles once more for work posted after the last advance.
		idle(3000);
		clock.join();
		idle(100);
	}

	@Test
	public void listShowsTheSavedAreaPageByPageRetriesAFailedPageRefreshesAndOpensATask() throws Exception {
		// Twelve tasks go to one district with prices 10 to 21. One more task goes to a second
		// district of the same city and must never be listed.
		String p = user("13600000601");
		String addr = address(p, "宁波市", "海曙区");
		publish(p, 17, "甬别区", "5", "0", address(p, "宁波市", "江北区"));
		for (int i = 0; i < 12; i++)
			publish(p, 17, "甬" + i, String.valueOf(10 + i), "0", addr);
		saveLocation("宁波市", "海曙区");
		Activity list = openList();
		assertEquals("宁波市-海曙区", TaskDetailTest.text(list, R.id.btnLocationCity));
		// The first page holds 10 rows, newest first. The other district's task is left out.
		assertEquals("甬11,甬10,甬9,甬8,甬7,甬6,甬5,甬4,甬3,甬2", titles(list));
		// The newest task's price is 10 + 11 = 21, which appears as its bounty text.
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("甬11", "赏金: ￥ 21", "海曙区")));

		ListView lv = (ListView) list.findViewById(R.id.lvTaskList);
		// a load-more that fails is tried again, for the same page, on the next scroll
		StubServer.unreachable = "Task/taskList";
		try {
			// Dragging 4000 px up from near the bottom scrolls to the end, which starts loading
			// the next page.
			drag(lv, lv.getHeight() - 10, -4000);
			waitUntil("the network error", () -> "网络错误，请重试！".equals(toast()));
		} finally {
			StubServer.unreachable = null;
		}
		// The failed load added no rows.
		assertEquals(10, rows(list).size());
		// The same drag asks again for page two, which appends the last two tasks for 12 rows.
		drag(lv, lv.getHeight() - 10, -4000);
		waitTitles(list, "甬11,甬10,甬9,甬8,甬7,甬6,甬5,甬4,甬3,甬2,甬1,甬0");

		publish(p, 17, "甬新", "8", "0", addr);
		// The first drag scrolls back to the top. The second pulls the header down 600 px, which
		// triggers a refresh.
		drag(lv, 10, 4000);
		drag(list.findViewById(R.id.rotate_header_list_view_frame), 10, 600);
		// The refresh restarts paging: the new task leads, and only one page of 10 rows is shown
		// again.
		waitUntil("the refreshed first page", () -> titles(list).startsWith("甬新,甬11,") && rows(list).size() == 10);

		// The last row's index: 9 for a 10-row list.
		int row = titles(list).split(",").length - 1;
		TaskListModel last = rows(list).get(row);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Activity detail = next(list);
		assertTrue(detail instanceof TaskDetailFragmentActivity);
		// The detail screen receives the tapped row's id as the taskId extra.
		assertEquals(last.getTaskId(), detail.getIntent().getExtras().getString("taskId"));
		waitUntil("the task's detail", () -> texts(detail).contains(last.getTaskTitle()));
	}

	@Test
	public void filtersReloadFromPageOneInTheirOrderAndANewListStartsUnfiltered() throws Exception {
		String p = user("13600000602");
		String addr = address(p, "杭州市", "西湖区");
		// Four tasks of types 17, 18 and 7. The price and pre_price values are chosen so each sort
		// below gives a distinct order.
		publish(p, 17, "杭A", "30", "0", addr);
		publish(p, 18, "杭B", "10", "5", addr);
		publish(p, 18, "杭C", "20", "9", addr);
		publish(p, 7, "杭D", "20", "1", addr);
		saveLocation("杭州市", "西湖区");
		Activity list = openList();
		// With no filter, rows come newest first.
		assertEquals("杭D,杭C,杭B,杭A", titles(list));

		filter(list, R.id.llSelectTaskType, "派发传单");
		// Only the two type-18 tasks remain, still newest first.
		waitTitles(list, "杭C,杭B");
		assertEquals("派发传单", TaskDetailTest.text(list, R.id.tvTaskListSelectType));
		filter(list, R.id.llSelectTaskType, "全部");
		waitTitles(list, "杭D,杭C,杭B,杭A");
		filter(list, R.id.llTopAreaSelect, "赏金正序");
		// Bounty ascending gives B at 10, then D and C at 20 each, with the newer D first, then A
		// at 30.
		waitTitles(list, "杭B,杭D,杭C,杭A");
		assertEquals("赏金正序", TaskDetailTest.text(list, R.id.tvTopAreaName));
		filter(list, R.id.llTaskDesposit, "保金倒序"); // bounty first, then deposit
		// The deposit sort applies within equal bounties: C (pre_price 9) now comes before D
		// (pre_price 1).
		waitTitles(list, "杭B,杭C,杭D,杭A");
		assertEquals("保金倒序", TaskDetailTest.text(list, R.id.tvTaskDespositTopName));

		// a list opened again shows no filter, and its first filter applies alone
		Activity again = openList();
		assertEquals("全部赏金", TaskDetailTest.text(again, R.id.tvTopAreaName));
		filter(again, R.id.llTaskDesposit, "保金正序");
		// Deposit ascending on its own: A at 0, D at 1, B at 5, C at 9.
		waitTitles(again, "杭A,杭D,杭B,杭C");
	}

	@Test
	public void anAreaOrAnotherCityReloadsTheListAndACityWithoutAreasSaysSo() throws Exception {
		String p = user("13600000603");
		publish(p, 17, "苏姑苏", "10", "0", address(p, "苏州市", "姑苏区"));
		publish(p, 17, "苏吴中", "10", "0", address(p, "苏州市", "吴中区"));
		publish(p, 17, "汉口", "10", "0", address(p, "武汉市", "江岸区"));
		publish(p, 17, "拉萨", "10", "0", address(p, "拉萨市", "城关区"));
		// An empty area stands for the whole city, so both of that city's districts are listed and
		// the button shows only the city.
		saveLocation("苏州市", "");
		Activity list = openList();
		assertEquals("苏吴中,苏姑苏", titles(list));
		assertEquals("苏州市", TaskDetailTest.text(list, R.id.btnLocationCity));

		list.findViewById(R.id.btnLocationCity).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("当前城市 : 苏州市", ((android.widget.TextView) popup.findViewById(R.id.tvCurrentCityName)).getText().toString());
		GridView areas = (GridView) popup.findViewById(R.id.gvLocationArea);
		// The target district must sit above position 0, because the first cell is always the
		// all-areas entry.
		waitUntil("the areas", () -> position(areas, "姑苏区") > 0);
		assertEquals(0, position(areas, "全部"));
		areas.performItemClick(null, position(areas, "姑苏区"), 0);
		waitTitles(list, "苏姑苏");
		assertEquals("苏州市-姑苏区", TaskDetailTest.text(list, R.id.btnLocationCity));
		// The chosen area is also written back to the shared preferences.
		assertEquals("姑苏区", RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("area", ""));

		list.findViewById(R.id.btnLocationCity).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.rlSwitchAreaList).performClick();
		Activity cities = next(list);
		assertTrue(cities instanceof UserLocationCityFragmentActivity);
		ListView cityList = (ListView) cities.findViewById(R.id.lvSelectCities);
		int wuhan = -1;
		// Picks the row whose text ends with the city name.
		for (int i = 0; i < cityList.getAdapter().getCount(); i++)
			if (cityList.getAdapter().getItem(i).toString().endsWith("武汉"))
				wuhan = i;
		cityList.performItemClick(null, wuhan, wuhan);
		waitTitles(list, "汉口");
		// Switching the city drops the area, so the button shows the city alone.
		assertEquals("武汉市", TaskDetailTest.text(list, R.id.btnLocationCity));

		saveLocation("拉萨市", "");
		Activity lhasa = openList();
		assertEquals("拉萨", titles(lhasa));
		lhasa.findViewById(R.id.btnLocationCity).performClick();
		View none = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// For this city the popup shows the no-areas note and hides the area grid.
		waitUntil("the no-areas note", () -> none.findViewById(R.id.tvIsCityArea).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.gvLocationArea).getVisibility());
	}
}
