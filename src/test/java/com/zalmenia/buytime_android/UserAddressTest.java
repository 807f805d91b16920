/*
 * Tests the address book against the stub server. Addresses are added through the form and the
 * three-level region picker, then edited, made default, picked from the publish form and deleted
 * after a dialog confirm. Each step waits for the success toast and the list reload, then checks
 * the server copy through saved. The form checks its fields one at a time in a fixed order, naming
 * the first one missing in a toast.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalmenia.buytime_android.ui.AddressListFragmentActivity;
import com.zalmenia.buytime_android.ui.PublishingTasksFragmentActivity;
import com.zalmenia.buytime_android.ui.UserAddAdressFragmentActivity;
import com.zalmenia.buytime_android.ui.UserAddressFragmentActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The address list and its actions, the address form, the region picker. */
@RunWith(RobolectricTestRunner.class)
public class UserAddressTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * Opens the address list with the myCenter extra, as used for the managing list checked here.
	 */
	static Activity myAddresses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAddressFragmentActivity.class);
		intent.putExtra("myCenter", "myCenter");
		return open(intent);
	}

	static JSONArray saved(String me) {
		// The token segment is a fixed placeholder. optJSONArray gives null when the response has
		// no result array.
		return post("User/addressList/token/t/userId/" + me).optJSONArray("result");
	}

	static void addr(String me, String receiver, String address) {
		// Every address uses the same province, city and area, so edited rows keep the same region
		// text.
		post("User/addAddress", "user_id", me, "province", "广东省", "city", "深圳市", "area", "南山区",
				"address", address, "receiver", receiver, "mobile", "13100000499");
	}

	static String field(ListView list, int row, int id) {
		// getChildAt indexes the laid-out child views, not adapter positions, so callers idle
		// before reading rows.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(name))
				return i;
		return -1;
	}

	/** Taps the region of that name in the picker's current list. */
	static void pick(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.lvProvinceList);
		waitUntil(name + " in the list", () -> position(list, name) >= 0);
		// Pending fragment transactions run at once, so the next level's list is in place before
		// the next pick.
		list.performItemClick(null, position(list, name), 0);
		((FragmentActivity) picker).getSupportFragmentManager().executePendingTransactions();
		idle(100);
	}

	static void submit(Activity form, String message) {
		form.findViewById(R.id.btnSubmit).performClick();
		// The toast is read right after the click, so the validation that produces it must run
		// synchronously.
		assertEquals(message, toast());
	}

	@Test
	public void anAddressIsAddedWithTheRegionFromThePickerAndEachMissingFieldIsNamed() throws Exception {
		String me = signIn("13100000401", "pw1234");
		Activity list = myAddresses();
		waitUntil("the empty hint", () -> list.findViewById(R.id.llNoAddressTips).getVisibility() == View.VISIBLE);
		assertEquals("我的地址", ((TextView) list.findViewById(R.id.tvAppCommonTitleName)).getText().toString());

		list.findViewById(R.id.btnAdd).performClick();
		Activity form = next(list);
		assertTrue(form instanceof UserAddAdressFragmentActivity);
		assertEquals("添加地址", ((TextView) form.findViewById(R.id.tvAppCommonTitleName)).getText().toString());
		// Validation order: receiver, then region, then detail address, then phone. Each field is
		// filled only after its own message appears.
		submit(form, "请填写收件人");
		((EditText) form.findViewById(R.id.etAddConsignee)).setText("王小明");
		submit(form, "请选择所在地区");

		form.findViewById(R.id.llSelectAddress).performClick();
		Activity picker = next(form);
		assertTrue(picker instanceof AddressListFragmentActivity);
		pick(picker, "广东省");
		pick(picker, "深圳市");
		pick(picker, "南山区");
		// Choosing the third level finishes the picker.
		assertTrue(picker.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(picker); // as the system does
		// The form shows the picked region as the three names joined by hyphens.
		assertEquals("广东省-深圳市-南山区",
				((TextView) form.findViewById(R.id.tvSelectedAddressShow)).getText().toString());

		submit(form, "请填写详细地址");
		((EditText) form.findViewById(R.id.etAddAddress)).setText("科技园路1号");
		submit(form, "请填写联系电话");
		((EditText) form.findViewById(R.id.etMobileNumber)).setText("13100000402");
		// A complete form posts asynchronously, so this waits for the toast instead of using
		// submit.
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil("added", () -> "添加地址成功!".equals(toast()));
		assertTrue(form.isFinishing());
		ListView rows = (ListView) list.findViewById(R.id.lvUserAddressList);
		waitUntil("the list reloaded", () -> rows.getCount() == 1);
		assertEquals(View.GONE, list.findViewById(R.id.llNoAddressTips).getVisibility());
		idle(100);
		assertEquals("王小明", field(rows, 0, R.id.tvAddressReceiver));
		assertEquals("13100000402", field(rows, 0, R.id.tvUserPhoneBumber));
		// The row joins province, city, area and address with no separators.
		assertEquals("广东省深圳市南山区科技园路1号", field(rows, 0, R.id.tvUserAddress));
		assertEquals("南山区", saved(me).getJSONObject(0).getString("area"));
	}

	@Test
	public void addressesAreEditedDeletedAndMadeDefaultAndPickedForThePublishForm() throws Exception {
		String me = signIn("13100000403", "pw1234");
		addr(me, "张三", "一号楼");
		addr(me, "李四", "二号楼");
		Activity list = myAddresses();
		ListView rows = (ListView) list.findViewById(R.id.lvUserAddressList);
		waitUntil("two addresses", () -> rows.getCount() == 2);
		idle(100);
		// The first address added becomes the default.
		assertEquals("默认地址", field(rows, 0, R.id.tvSetDefultAddressName));

		// edit the second: the form opens filled in
		rows.getChildAt(1).findViewById(R.id.tvEditAddress).performClick();
		Activity form = next(list);
		assertEquals("修改地址", ((TextView) form.findViewById(R.id.tvAppCommonTitleName)).getText().toString());
		assertEquals("李四", ((EditText) form.findViewById(R.id.etAddConsignee)).getText().toString());
		assertEquals("广东省-深圳市-南山区", ((TextView) form.findViewById(R.id.tvSelectedAddressShow)).getText().toString());
		((EditText) form.findViewById(R.id.etAddAddress)).setText("三号楼");
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil("edited", () -> "修改地址成功!".equals(toast()));
		waitUntil("the list reloaded", () -> rows.getChildAt(1) != null
				&& field(rows, 1, R.id.tvUserAddress).endsWith("三号楼"));
		// The second saved address, at index 1, now holds the edited text.
		assertEquals("三号楼", saved(me).getJSONObject(1).getString("address"));

		// make the second the default: the publish form fills it in
		rows.getChildAt(1).findViewById(R.id.tvSetDefultAddressName).performClick();
		waitUntil("default set", () -> "设置默认地址成功!".equals(toast()));
		assertEquals(1, saved(me).getJSONObject(1).getInt("isdefault"));
		waitUntil("the list reloaded", () -> rows.getChildAt(1) != null
				&& field(rows, 1, R.id.tvSetDefultAddressName).equals("默认地址"));
		Intent publish = new Intent(RuntimeEnvironment.getApplication(), PublishingTasksFragmentActivity.class);
		publish.putExtra("typeId", 2);
		publish.putExtra("typeName", "电子产品");
		publish.putExtra("isEnsure", 0);
		Activity form2 = open(publish);
		TextView shown = (TextView) form2.findViewById(R.id.tvShowUserAddress);
		// The publish form fills in the new default, joined in the same way as a list row.
		waitUntil("the default address", () -> shown.getText().toString().equals("广东省深圳市南山区三号楼"));

		// pick mode: from the publish form, a tap returns the address to it
		form2.findViewById(R.id.tvCutoverAddress).performClick();
		Activity picker = next(form2);
		assertEquals("请选择地址", ((TextView) picker.findViewById(R.id.tvAppCommonTitleName)).getText().toString());
		ListView pickRows = (ListView) picker.findViewById(R.id.lvUserAddressList);
		waitUntil("addresses to pick", () -> pickRows.getCount() == 2);
		idle(100);
		// In pick mode the delete action is hidden.
		assertEquals(View.GONE, pickRows.getChildAt(0).findViewById(R.id.tvDeleteAddress).getVisibility());
		pickRows.performItemClick(pickRows.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		// Tapping a row finishes the picker and updates the publish form at once.
		assertEquals("广东省深圳市南山区一号楼", shown.getText().toString());

		// delete the first, after confirming
		rows.getChildAt(0).findViewById(R.id.tvDeleteAddress).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitUntil("deleted", () -> "删除地址成功!".equals(toast()));
		waitUntil("one left", () -> rows.getCount() == 1);
		assertEquals(1, saved(me).length());
		// The address that remains is the one that was second.
		assertEquals("李四", saved(me).getJSONObject(0).getString("receiver"));
	}
}
