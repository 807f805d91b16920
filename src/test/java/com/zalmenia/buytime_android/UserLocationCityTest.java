/*
 * Drives the city picker in Robolectric from two entry points, the main screen and the task list,
 * against the server that server() starts before each test. cityPicker is the shared path: tap the
 * city label, tap the switch row in the popup, and get back the picker activity. The first test
 * checks that choosing the located city writes city and district to the "user" preferences and
 * updates the caller's label. The second seeds tasks in two cities through publishIn and checks
 * that picking one city from the list filters the task list.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.TaskListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.UserLocationCityFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city picker, from the main screen and from the task list. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationCityTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * The same "user" preferences file that the app writes the chosen city and district to; mode 0
	 * is MODE_PRIVATE.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	/** Taps the city label, then "switch city" in the area popup: the city picker opens. */
	static Activity cityPicker(Activity from) {
		from.findViewById(R.id.btnLocationCity).performClick();
		// Lets the popup appear before the latest popup window is looked up.
		idle(200);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.rlSwitchAreaList).performClick();
		Activity picker = next(from);
		assertTrue(picker instanceof UserLocationCityFragmentActivity);
		return picker;
	}

	static void publishIn(String me, String city, String title) {
		// The new address id from result.addrId becomes the task's address_id, which is what files
		// the task under the given city.
		String addr = post("User/addAddress", "user_id", me, "province", "省", "city", city, "area", "区",
				"address", "路", "receiver", "人", "mobile", "13100000599").optJSONObject("result").optString("addrId");
		post("Task/publishTask", "create_user_id", me, "type_id", "2", "task_title", title, "task_content", title,
				"price", "30", "address_id", addr);
	}

	@Test
	public void theLocatedCityIsUsedOnTheMainScreen() {
		// Seeding a different city first means the later 深圳市 checks prove that the picker
		// overwrote the stored value.
		prefs().edit().putString("city", "北京市").commit();
		Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TextView label = (TextView) main.findViewById(R.id.btnLocationCity);
		Activity picker = cityPicker(main);
		TextView located = (TextView) picker.findViewById(R.id.tvCurrentCityName);
		// The located city fills in after the picker opens, so the test waits for it instead of
		// reading it at once.
		waitUntil("the located city", () -> located.getText().toString().equals("深圳市"));
		picker.findViewById(R.id.rlCurrentCity).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("深圳市", prefs().getString("city", ""));
		assertEquals("南山区", prefs().getString("district", ""));
		assertEquals("深圳市", label.getText().toString());
	}

	@Test
	public void aCityPickedFromTheListFiltersTheTaskList() {
		String me = signIn("13100000501", "pw1234");
		publishIn(me, "上海市", "上海的任务10");
		publishIn(me, "深圳市", "深圳的任务10");
		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), TaskListPageFragmentActivity.class));
		waitUntil("tasks", () -> texts(list).contains("深圳的任务10"));

		Activity picker = cityPicker(list);
		ListView cities = (ListView) picker.findViewById(R.id.lvSelectCities);
		int shanghai = UserAddressTest.position(cities, "SH上海");
		// Example: if SH上海 is at position 7, the row at position 6 must sort before "SH", so the
		// city sits in an ordered list and is not its first row.
		assertTrue(shanghai > 0 && cities.getItemAtPosition(shanghai - 1).toString().compareTo("SH") < 0);
		cities.performItemClick(null, shanghai, shanghai);
		assertTrue(picker.isFinishing());
		assertEquals("上海市", prefs().getString("city", ""));
		assertEquals("上海市", ((TextView) list.findViewById(R.id.btnLocationCity)).getText().toString());
		// Both conditions sit in one wait, so it passes only once the list has reloaded with the
		// Shanghai task and without the Shenzhen one.
		waitUntil("the Shanghai tasks", () -> texts(list).contains("上海的任务10") && !texts(list).contains("深圳的任务10"));
	}
}
