/*
 * Covers the "me" tab of MainActivity and the profile screens it leads to, against the stub
 * server. Each test signs in, or stays signed out, opens a screen, and drives it by clicks, typing
 * and faked activity results. It then checks the UI, the saved preferences and the user record the
 * server returns from User/index. The helpers fetch that record, report which activity a click
 * started, and open a screen with string extras. Two tests change the static StubServer fields
 * realNameOpen and unreachable and restore them in finally, because every later test shares them.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.AccountTest.*;
import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.ui.FinancialManagementFragmentActivity;
import com.zalmenia.buytime_android.ui.LoginAndRegisterFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.MyWalletFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonInfoFragmentActivity;
import com.zalmenia.buytime_android.ui.RealNameAuthenticationFragmentActivity;
import com.zalmenia.buytime_android.ui.RecommendAppFragmentActivity;
import com.zalmenia.buytime_android.ui.SettingFragmentActivity;
import com.zalmenia.buytime_android.ui.UserAddressFragmentActivity;
import com.zalmenia.buytime_android.ui.UserEmailFragmentActivity;
import com.zalmenia.buytime_android.ui.UserInfoNickNameActivity;
import com.zalmenia.buytime_android.ui.UserInfoPhoneActivity;
import com.zalmenia.buytime_android.ui.UserWeChatIDFragmentActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The "me" tab, the profile and its edits, the real-name check, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		server();
	}

	private static JSONObject me(String id) {
		// The server's user record, used to prove that a change reached the server and is not only
		// shown in the UI.
		return post("User/index/token/t/userId/" + id).optJSONObject("result");
	}

	private static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when the click started nothing, so an assertion fails on a mismatch rather
		// than throwing a NullPointerException.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static Activity screen(Class<? extends Activity> c, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras are read as key/value pairs, so ("userId", id, "email", "") gives two extras; an
		// odd count makes the last key throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return open(intent);
	}

	@Test
	public void loggedOutTheMeTabShowsNoUserAndEachRowOpensLogin() {
		MainActivity main = meTab();
		// The name 未登陆 is what the tab shows when no one is signed in, and the wallet label is
		// then empty.
		waitUntil("me tab logged out", () -> text(main, R.id.tvUserCenterUserName).equals("未登陆"));
		assertEquals("", text(main, R.id.tvWallet));
		// While signed out, every one of these eight rows must lead to the login screen.
		for (int row : new int[] { R.id.llUserInfo, R.id.ivUserCenterIcon, R.id.llShopManagement, R.id.llAddressManage,
				R.id.tvFinancialManagement, R.id.llWallet, R.id.llRealNameAuth, R.id.llSetting })
			assertEquals(LoginAndRegisterFragmentActivity.class.getName(), opened(main, row));
	}

	@Test
	public void loggedInTheMeTabShowsTheUserReloadsAfterChangesAndOpensEachRow() {
		String id = signIn("13500000121", "pw0121");
		MainActivity main = meTab();
		waitUntil("me tab shows the user", () -> text(main, R.id.tvUserCenterUserName).equals("13500000121"));
		assertEquals("钱包 : 0", text(main, R.id.tvWallet));
		ImageView badge = (ImageView) main.findViewById(R.id.ivIsRealNameAuth);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge is drawn from ic_not_auth for this newly signed-in account, which has no
		// real-name check yet.
		assertEquals(R.drawable.ic_not_auth, shadowOf(badge.getDrawable()).getCreatedFromResId());
		// The icon arrives asynchronously, through the image loader's rounded displayer.
		waitUntil("the icon", () -> ((ImageView) main.findViewById(R.id.ivUserCenterIcon))
				.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		// a wallet event (the wallet screens post it after a payment) refreshes the balance
		post("Pay/client_pay_ok", "user_id", id, "total_fee", "25", "out_trade_no", "CZ0121", "trade_use",
				"personCharge", "tag", "alipay");
		// The payment is stored first; an EventBean tagged PersonCenterPage on the default
		// EventBus then makes the tab fetch again, and it shows total_fee 25 as 25.0.
		EventBean walletEvent = new EventBean();
		walletEvent.setTag("PersonCenterPage");
		EventBus.getDefault().post(walletEvent);
		waitUntil("the new balance", () -> text(main, R.id.tvWallet).equals("钱包 : 25.0"));

		// a nickname change made from the profile shows on the tab
		main.findViewById(R.id.llUserInfo).performClick();
		Activity profile = next(main);
		assertTrue(profile instanceof PersonInfoFragmentActivity);
		waitUntil("the profile", () -> text(profile, R.id.tvUserInfoPhone).equals("13500000121"));
		profile.findViewById(R.id.rlNick_name).performClick();
		Activity nick = next(profile);
		assertTrue(nick instanceof UserInfoNickNameActivity);
		assertEquals("13500000121", text(nick, R.id.etNickNameUpdate));
		// An empty name must stop at the client-side toast before a valid name is saved.
		type(nick, R.id.etNickNameUpdate, "");
		expectToast(nick.findViewById(R.id.btnSubmit), "请输入修改的用户名");
		type(nick, R.id.etNickNameUpdate, "小红");
		expectToast(nick.findViewById(R.id.btnSubmit), "更新用户名成功!");
		assertTrue(nick.isFinishing());
		// The new name is also stored in the preferences under realName.
		assertEquals("小红", prefs().getString("realName", null));
		waitUntil("the profile shows it", () -> text(profile, R.id.tvPersonInfoNickName).equals("小红"));
		// Both the profile underneath and the tab refresh themselves after the nickname screen
		// closes.
		waitUntil("the tab shows it", () -> text(main, R.id.tvUserCenterUserName).equals("小红"));

		assertEquals(PersonInfoFragmentActivity.class.getName(), opened(main, R.id.ivUserCenterIcon));
		// The shop row opens the user's own home page in edit mode: the user's own id with isEdit
		// 1.
		main.findViewById(R.id.llShopManagement).performClick();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonHomePageFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(id, home.getStringExtra("userId"));
		assertEquals(1, home.getIntExtra("isEdit", 0));
		assertEquals(UserAddressFragmentActivity.class.getName(), opened(main, R.id.llAddressManage));
		assertEquals(FinancialManagementFragmentActivity.class.getName(), opened(main, R.id.tvFinancialManagement));
		assertEquals(MyWalletFragmentActivity.class.getName(), opened(main, R.id.llWallet));
		assertEquals(RealNameAuthenticationFragmentActivity.class.getName(), opened(main, R.id.llRealNameAuth));
		assertEquals(SettingFragmentActivity.class.getName(), opened(main, R.id.llSetting));
	}

	@Test
	public void theMeTabHidesTheRealNameRowWhileTheServerHasTheCheckClosed() {
		signIn("13500000126", "pw0126");
		// Makes the server report the real-name check as closed, which must hide that row on the
		// tab.
		StubServer.realNameOpen = false;
		try {
			MainActivity main = meTab();
			waitUntil("me tab shows the user", () -> text(main, R.id.tvUserCenterUserName).equals("13500000126"));
			assertEquals(View.GONE, main.findViewById(R.id.llRealNameAuth).getVisibility());
		} finally {
			StubServer.realNameOpen = true;
		}
	}

	@Test
	public void closingTheAppWhileTheMeTabLoadsDropsItsFailingRequest() throws Exception {
		signIn("13500000127", "pw0127");
		// Every request to User/index fails while this is set, so the tab's load ends in its error
		// callback.
		StubServer.unreachable = "User/index/";
		try {
			// setup().visible() takes MainActivity through create, start and resume and attaches
			// its window, so the tab row can be clicked.
			ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().visible();
			app.get().findViewById(R.id.llPersonCenterPage).performClick();
			// The activity is destroyed while the tab's request is still pending; the test passes
			// if nothing throws when the late callback runs.
			app.pause().stop().destroy();
			Thread.sleep(1000);
			idle(1000); // its error callback would reach the closed tab and crash on getString
		} finally {
			StubServer.unreachable = null;
		}
	}

	@Test
	public void theProfileChangesIconGenderAndPhone() throws Exception {
		String id = signIn("13500000122", "pw0122");
		Activity profile = screen(PersonInfoFragmentActivity.class);
		waitUntil("the profile", () -> text(profile, R.id.tvUserInfoPhone).equals("13500000122"));
		assertEquals("13500000122", text(profile, R.id.tvPersonInfoNickName));

		// icon: pick an image, crop it, upload it
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The icon path before the upload, compared against the new one further down.
		String oldIcon = me(id).optString("icon");
		profile.findViewById(R.id.rlUserIcon).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Fakes the gallery's answer with the file's URI; the profile must then start a crop on
		// it.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertNotNull(crop.getData());
		Bundle cropped = new Bundle();
		// The crop's result carries a 100x100 bitmap under the "data" extra, which the profile
		// uploads.
		cropped.putParcelable("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(cropped));
		waitUntil("the upload", () -> "上传图片成功!".equals(toast()));
		String newIcon = me(id).optString("icon");
		assertNotEquals(oldIcon, newIcon);
		// The server stores the new icon under a path containing /img/u<id>_.
		assertTrue(newIcon.contains("/img/u" + id + "_"));
		waitUntil("the new icon shows", () -> ((ImageView) profile.findViewById(R.id.ivPersonInfoUserIcon))
				.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		// gender
		waitOutFastClick();
		profile.findViewById(R.id.rlSelectGender).performClick();
		ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGenderList);
		// populateItems fills the list's children so that items can be read and clicked; position
		// 1 is 女.
		shadowOf(genders).populateItems();
		assertEquals("女", genders.getItemAtPosition(1));
		shadowOf(genders).performItemClick(1);
		waitUntil("the gender shows", () -> text(profile, R.id.tvUserInfoGender).equals("女"));
		// The gender must be saved on the server, not only shown.
		assertEquals("女", me(id).optString("gender"));

		// phone
		profile.findViewById(R.id.rlUserPhone).performClick();
		Activity phone = next(profile);
		assertTrue(phone instanceof UserInfoPhoneActivity);
		assertEquals("13500000122", text(phone, R.id.etPhoneUpdate));
		// An empty phone number must stop at the client-side toast.
		type(phone, R.id.etPhoneUpdate, "");
		expectToast(phone.findViewById(R.id.btnSubmit), "请输入修改的电话号码");
		type(phone, R.id.etPhoneUpdate, "13500000123");
		expectToast(phone.findViewById(R.id.btnSubmit), "更新电话号码成功!");
		assertTrue(phone.isFinishing());
		waitUntil("the phone shows", () -> text(profile, R.id.tvUserInfoPhone).equals("13500000123"));
		// The server keeps the new number in its mobile field.
		assertEquals("13500000123", me(id).optString("mobile"));
	}

	@Test
	public void emailAndWeChatIdAreSavedAndBadOnesGetTheServersFormatMessage() {
		String id = signIn("13500000124", "pw0124");
		// Opened with an empty email extra, so the field starts blank.
		Activity email = screen(UserEmailFragmentActivity.class, "userId", id, "email", "");
		expectToast(email.findViewById(R.id.btnSubmit), "请输入修改的邮箱");
		type(email, R.id.etEmail, "xiaohong.example.cn");
		// An address without @ gets the server's format message.
		expectToast(email.findViewById(R.id.btnSubmit), "email格式错误");
		type(email, R.id.etEmail, "xiaohong@example.cn");
		expectToast(email.findViewById(R.id.btnSubmit), "更新邮箱成功!");
		assertTrue(email.isFinishing());
		assertEquals("xiaohong@example.cn", prefs().getString("email", null));
		assertEquals("xiaohong@example.cn", me(id).optString("email"));

		Activity weChat = screen(UserWeChatIDFragmentActivity.class, "userId", id, "wechatId", "");
		expectToast(weChat.findViewById(R.id.btnSubmit), "请输入修改的微信号");
		// A one-character id gets the format message.
		type(weChat, R.id.etWeChatID, "1");
		expectToast(weChat.findViewById(R.id.btnSubmit), "微信格式不正确!");
		type(weChat, R.id.etWeChatID, "wx_xiaohong");
		expectToast(weChat.findViewById(R.id.btnSubmit), "更新微信号成功!");
		assertTrue(weChat.isFinishing());
		assertEquals("wx_xiaohong", prefs().getString("wechatId", null));
		// The server stores the WeChat id under the field we_chart_id.
		assertEquals("wx_xiaohong", me(id).optString("we_chart_id"));
	}

	@Test
	public void theRealNameCheckSendsTheNumbersWithoutSpacesAndShowsTheServersAnswer() {
		String id = signIn("13500000125", "pw0125");
		Activity check = screen(RealNameAuthenticationFragmentActivity.class);
		View submit = check.findViewById(R.id.btnSubmit);
		// Each submit is preceded by waitOutFastClick, so that the guard does not swallow a submit
		// coming right after the previous one.
		waitOutFastClick();
		expectToast(submit, "请输入真实姓名");
		waitOutFastClick();
		type(check, R.id.etUserRealName, "Tom");
		type(check, R.id.etUserIDCard, "110101199003070011");
		type(check, R.id.etBankCardNumber, "6222020200112233445");
		// The ID field groups digits in fours as they are typed: the 18 digits become "1101 0119
		// 9003 0700 11", while the request must carry them without spaces.
		assertEquals("1101 0119 9003 0700 11", text(check, R.id.etUserIDCard));
		expectToast(submit, "姓名必须为中文");
		// The rejected Latin name must leave is_auth at 0 on the server.
		assertEquals(0, me(id).optInt("is_auth"));
		waitOutFastClick();
		type(check, R.id.etUserRealName, "张三");
		expectToast(submit, "信息提交成功 ,我们将尽快审核您的信息!");
		assertTrue(check.isFinishing());
		// The accepted submission sets is_auth to 1.
		assertEquals(1, me(id).optInt("is_auth"));
	}

	@Test
	public void theRecommendedAppsScreenListsWhatItsAdapterHolds() {
		Activity apps = screen(RecommendAppFragmentActivity.class);
		assertEquals("应用推荐", text(apps, R.id.tvAppCommonTitleName));
		ListView list = (ListView) apps.findViewById(R.id.lvAppRecommedList);
		// populateItems fills the list from its adapter, which holds one entry, titled 买时间.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("买时间", ((android.widget.TextView) row.findViewById(R.id.tvAppRecommendTitle)).getText().toString());
	}
}
