/*
 * Drives the task search screen under Robolectric. The first test publishes three tasks for a
 * signed-in user and opens search from the main screen. It types a keyword padded with spaces,
 * then checks which tasks match, their order and the texts of their rows, and that the back button
 * finishes the screen. The second test checks that a blank keyword shows the prompt toast and
 * leaves the result list without an adapter.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.model.TaskListModel;
import com.zalmenia.buytime_android.ui.AppSreachFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// Runs before each test, so every post and activity in a test comes after the server
		// helper.
		server();
	}

	/**
	 * Publishes a type-14 task with fixed content for userId and returns the new id, read from
	 * result.id of the reply.
	 */
	private static String publish(String userId, String title, String price, String prePrice, String addrId) {
		return post("Task/publishTask", "create_user_id", userId, "type_id", "14", "task_title", title,
				"task_content", "按时上门", "price", price, "pre_price", prePrice, "address_id", addrId)
				.optJSONObject("result").optString("id");
	}

	private static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh view (no recycled one), so row texts can be read even if
		// the list has not laid that row out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aKeywordListsTheMatchingTasksInTaskRowsAndBackClosesTheScreen() {
		String me = signIn("13400000402", "pass402");
		String addr = post("User/addAddress", "user_id", me, "receiver", "周六", "province", "广东省", "city", "深圳市",
				"area", "福田区", "address", "彩田路1号", "mobile", "13400000402").optJSONObject("result")
				.optString("addrId");
		// Two titles contain the keyword and the third does not; the second publish is the newest,
		// so its id is kept.
		publish(me, "擦玻璃窗四零二", "80", "0", addr);
		String second = publish(me, "擦玻璃窗四零二加急", "120", "20", addr);
		publish(me, "搬家四零二", "300", "0", addr);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btnAppSreach).performClick();
		Activity search = next(main);
		assertTrue(search instanceof AppSreachFragmentActivity);
		((EditText) search.findViewById(R.id.etSreachKey)).setText(" 擦玻璃窗四零二 ");
		search.findViewById(R.id.btnBegingSreach).performClick();
		ListView list = (ListView) search.findViewById(R.id.ivSreachList);
		// Results arrive asynchronously, and the adapter stays null until then.
		waitUntil("search results", () -> list.getAdapter() != null);
		ListAdapter results = list.getAdapter();
		// Only the two tasks whose title contains the keyword appear; the 搬家 task is left out.
		assertEquals(2, results.getCount());
		assertEquals(second, ((TaskListModel) results.getItem(0)).getTaskId()); // newest first
		assertEquals("擦玻璃窗四零二加急", row(list, 0, R.id.tvTaskTitle));
		// The deposit part shows only for a non-zero pre_price: row 0 (120, 20) has both parts,
		// while row 1 (80, 0) shows the bounty alone.
		assertEquals("赏金: ￥ 120/  保证金 : ￥20", row(list, 0, R.id.tvTaskPrePrice));
		assertEquals("赏金: ￥ 80", row(list, 1, R.id.tvTaskPrePrice));
		assertEquals("福田区", row(list, 1, R.id.tvPublisherTaskAddressArea));

		search.findViewById(R.id.btnSreachBack).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void anEmptyKeywordAsksForOneAndSendsNothing() {
		Activity search = Robolectric.buildActivity(AppSreachFragmentActivity.class).setup().visible().get();
		((EditText) search.findViewById(R.id.etSreachKey)).setText("   ");
		search.findViewById(R.id.btnBegingSreach).performClick();
		// Gives the screen time to show its toast before it is read.
		idle(300);
		assertEquals(search.getString(R.string.seach_message), toast());
		// A null adapter means no search result was ever set.
		assertNull(((ListView) search.findViewById(R.id.ivSreachList)).getAdapter());
	}
}
