/*
 * Checks HomePageFragmentActivity, which is built directly in the test. Its 20 tiles must carry
 * the type names that Home/taskTypeList returns, matched tile by tile through the tags in TAGS.
 * Its grid must list exactly the people that Home/recommendPeople returns for the signed-in user's
 * city. Its tiles must start BuyTimeServiceListFragmentActivity with a typeId and typeName. The
 * expected values come from the stub server through post before the page opens.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.HomePageFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy task-type page HomePageFragmentActivity, which nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskTypePageTest {

	/**
	 * TAGS[i] is the tag whose type_name tile llModule(i + 1) must show, so the order of these 20
	 * entries is significant.
	 */
	private static final String[] TAGS = { "Purchasing", "ElectronicProducts", "Cosmetics", "ClothesShoes", "LiveHome",
			"Agency", "QualificationFile", "AnnualLicense", "MovingDelivery", "FindHouse", "Housekeeping", "AirCleaning",
			"Nanny", "HouseCleaning", "PaintBrush", "RunErrands", "SendOut", "Flyers", "BuyTicket", "SendExpress" };

	@Before
	public void setUp() {
		server();
	}

	/**
	 * Signs the phone in and gives that user an address in the city with an empty area, which
	 * makes the user a resident of that city.
	 */
	private static void livesIn(String phone, String city) {
		String id = signIn(phone, "pass");
		post("User/addAddress", "user_id", id, "receiver", "吴七", "province", "广东省", "city", city, "area", "",
				"address", "人民路2号", "mobile", phone);
	}

	@Test
	public void itShowsTheTwentyTypesAndThePeopleOfTheCityAndItsTilesOpenTheProviderList() throws Exception {
		livesIn("13400000403", "深圳市");
		// A resident of a second city, who must not appear among the first city's people.
		livesIn("13400000404", "广州市");
		JSONArray types = post("Home/taskTypeList").getJSONArray("result");
		JSONArray people = post("Home/recommendPeople/city/深圳市").getJSONArray("result");

		Activity page = Robolectric.buildActivity(HomePageFragmentActivity.class).setup().visible().get();
		// getActivityInfo throws NameNotFoundException for an undeclared activity, so this proves
		// the manifest declares the page.
		assertNotNull(page.getPackageManager().getActivityInfo(new ComponentName(page, HomePageFragmentActivity.class), 0));
		assertEquals("请选择任务类型", ((TextView) page.findViewById(R.id.tvAppCommonTitleName)).getText().toString());
		TextView first = (TextView) page.findViewById(R.id.llModule1);
		GridView grid = (GridView) page.findViewById(R.id.gvRecommend);
		// Both the tile text and the grid adapter load asynchronously, so the test waits for both.
		waitUntil("task types and people", () -> first.getText().length() > 0 && grid.getAdapter() != null);
		for (int i = 0; i < 20; i++) {
			String name = null;
			// If no type carries the tag, name stays null and the assertion below fails.
			for (int j = 0; j < types.length(); j++)
				if (types.getJSONObject(j).getString("tag").equals(TAGS[i]))
					name = types.getJSONObject(j).getString("type_name");
			// The tile ids are looked up by name because generated ids need not be consecutive.
			int id = page.getResources().getIdentifier("llModule" + (i + 1), "id", page.getPackageName());
			assertEquals(name, ((TextView) page.findViewById(id)).getText().toString());
		}
		assertEquals(View.GONE, page.findViewById(R.id.tvLoadingShow).getVisibility());
		assertTrue(people.length() > 0);
		assertEquals(people.length(), grid.getAdapter().getCount());
		for (int i = 0; i < people.length(); i++) {
			JSONObject person = people.getJSONObject(i);
			assertNotEquals("13400000404", person.getString("user_name"));
			View cell = grid.getAdapter().getView(i, null, grid);
			String real = person.getString("real_name");
			// A person with an empty real_name is shown by user_name instead.
			assertEquals(real.isEmpty() ? person.getString("user_name") : real,
					((TextView) cell.findViewById(R.id.tvRecomedUserRealName)).getText().toString());
		}

		// The first tile's clickable area must start the provider list with typeId 1. The last
		// tile, checked below, sends typeId 20.
		page.findViewById(R.id.llModule1_1).performClick();
		Intent tile = shadowOf(page).getNextStartedActivity();
		assertEquals("com.zalmenia.buytime_android.ui.BuyTimeServiceListFragmentActivity", tile.getComponent().getClassName());
		assertEquals(1, tile.getIntExtra("typeId", 0));
		assertEquals("代购", tile.getStringExtra("typeName"));
		page.findViewById(R.id.llModule20).performClick();
		tile = shadowOf(page).getNextStartedActivity();
		assertEquals(20, tile.getIntExtra("typeId", 0));
		assertEquals("寄送快递", tile.getStringExtra("typeName"));
		// The captured intent must also launch successfully.
		assertTrue(open(tile) instanceof com.zalmenia.buytime_android.ui.BuyTimeServiceListFragmentActivity);
	}
}
