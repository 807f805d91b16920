/*
 * Robolectric tests that drive the account screens the way a user would: logging in, registering
 * with an SMS code, resetting and changing the password, logging out, and the settings
 * sub-screens. server() runs before each test. The static helpers arrange state by posting
 * straight to the server, type into fields and wait for toasts. Each test then checks what the
 * screens show and what ends up in the 'user' shared preferences. Several tests clear
 * StubServer.CLEARTEXT just before a submit and afterwards check which password field names it
 * holds.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.AppAboutFragmentActivity;
import com.zalmenia.buytime_android.ui.AppHelpFragmentActivity;
import com.zalmenia.buytime_android.ui.FeedBackFragmentActivity;
import com.zalmenia.buytime_android.ui.LoginAndRegisterFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.ResetPasswordFragmentActivity;
import com.zalmenia.buytime_android.ui.SettingFragmentActivity;
import com.zalmenia.buytime_android.ui.SettingPasswordFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Log in, register, reset and change the password, log out, the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * The 'user' preferences file in private mode (0). The app keeps the logged-in user, token and
	 * chosen city there, and tests read it to see what login and logout stored.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Creates the account through the server without touching the UI and returns the userId from
	 * the reply's result object.
	 */
	static String register(String phone, String password) {
		return post("User/regist", "phone", phone, "password", password).optJSONObject("result").optString("userId");
	}

	/**
	 * Returns the reply's code. The tests expect 200 for success, 420 for a phone that was never
	 * registered and 450 for a password that was changed.
	 */
	static int loginCode(String phone, String password) {
		return post("User/login", "account", phone, "password", password).optInt("code");
	}

	/** The last SMS code the stand-in wrote to the log. */
	static String smsCode() {
		// Reads the messages captured by ShadowLog under the SMSSDK tag; the newest one is the
		// current code, and null means no code has been sent yet.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	static MainActivity meTab() {
		// setup and visible give laid-out views. The personal centre tab is tapped, then idle(300)
		// lets the switch run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.llPersonCenterPage).performClick();
		idle(300);
		return main;
	}

	static Activity loginScreen() {
		return Robolectric.buildActivity(LoginAndRegisterFragmentActivity.class).setup().visible().get();
	}

	/** Runs pending UI work, then lets the next tap through the double-tap guard. */
	static void waitOutFastClick() {
		// The submit buttons ignore a tap that follows the previous one too quickly, so tests call
		// this between repeated taps on the same button.
		idle(1000);
		passTapGuard();
	}

	/** Clicks a view and waits for the toast it leads to. */
	static void expectToast(View v, String message) {
		// Resetting first means a toast left by an earlier tap with the same text cannot satisfy
		// the wait.
		ShadowToast.reset();
		v.performClick();
		waitUntil("toast " + message, () -> message.equals(toast()));
	}

	/** The login in the user's own words: types phone and password on the login page and taps login. */
	static void logIn(Activity login, String phone, String password) {
		type(login, R.id.etUserName, phone);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnUserLogin).performClick();
	}

	@Test
	public void logInFromTheMeTabStoresTheUserAndTheTabThenShowsIt() {
		String id = register("13500000101", "pw0101");
		// A real name lets the me tab be checked for it later, instead of the phone.
		post("User/editorUserInfo", "userId", id, "real_name", "小明");
		MainActivity main = meTab();
		// The me tab fills in asynchronously, so the logged-out label is polled for.
		waitUntil("me tab logged out", () -> text(main, R.id.tvUserCenterUserName).equals("未登陆"));
		main.findViewById(R.id.llUserInfo).performClick();
		Activity login = next(main);
		assertTrue(login instanceof LoginAndRegisterFragmentActivity);
		ViewPager pages = (ViewPager) login.findViewById(R.id.vpUserRegisterSwitchPage);
		// The register menu moves the pager to page 1 and swaps the title and the menu
		// backgrounds: white (0xFFFFFFFF) for the chosen menu, light grey (0xFFEDEDED) for the
		// other.
		login.findViewById(R.id.tvAuthenticationRegisterMenu).performClick();
		idle(300);
		assertEquals(1, pages.getCurrentItem());
		assertEquals("注册", text(login, R.id.tvAppCommonTitleName));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) login.findViewById(R.id.tvAuthenticationRegisterMenu).getBackground())
				.getColor());
		assertEquals(0xFFEDEDED, ((ColorDrawable) login.findViewById(R.id.tvCommonRegisterMenu).getBackground()).getColor());
		pages.setCurrentItem(0); // a swipe back
		idle(300);
		assertEquals("登录", text(login, R.id.tvAppCommonTitleName));

		logIn(login, "13500000101", "pw0101");
		// A successful login closes the screen, so the toast and the preferences are checked only
		// after that.
		waitUntil("login closes", login::isFinishing);
		assertEquals("登录成功!", toast());
		assertEquals(id, prefs().getString("userId", null));
		assertEquals("rong-" + id, prefs().getString("userToken", null));
		// the login is kept, its password not: the login screen offers the phone only
		assertTrue(prefs().contains("userPassWord"));
		assertFalse(prefs().getAll().containsValue("pw0101"));
		assertEquals("13500000101", text(loginScreen(), R.id.etUserName));
		assertEquals("", text(loginScreen(), R.id.etPassword));
		// right away, not only after the IM list rebuilds the pages
		waitUntil("me tab shows the user", () -> text(main, R.id.tvUserCenterUserName).equals("小明"));
		// A newly registered user's wallet shows 0.
		assertEquals("钱包 : 0", text(main, R.id.tvWallet));
	}

	@Test
	public void loginShowsTheCodesOwnMessages() {
		register("13500000102", "pw0102");
		Activity login = loginScreen();
		// With only the phone typed, the empty password gives the prompt for both fields. A wrong
		// password and then an unknown phone each show the server's own message, and no user is
		// stored.
		type(login, R.id.etUserName, "13500000102");
		expectToast(login.findViewById(R.id.btnUserLogin), "请输入账号和密码");
		type(login, R.id.etPassword, "wrong");
		expectToast(login.findViewById(R.id.btnUserLogin), "密码错误");
		type(login, R.id.etUserName, "13500000192");
		expectToast(login.findViewById(R.id.btnUserLogin), "账户不存在");
		assertFalse(login.isFinishing());
		assertFalse(prefs().contains("userId"));
	}

	@Test
	public void leavingTheLoginScreenBeforeTheAnswerDropsTheAnswerAndKeepsTheChosenCity() {
		register("13500000151", "pw0151");
		// A city saved before the login must survive the dropped answer.
		prefs().edit().putString("city", "南京市").commit();
		ActivityController<LoginAndRegisterFragmentActivity> login = Robolectric
				.buildActivity(LoginAndRegisterFragmentActivity.class).setup().visible();
		logIn(login.get(), "13500000151", "pw0151");
		// The screen is torn down right after the tap, before the reply can arrive.
		login.pause().stop().destroy();
		// Waits 1.5 s of wall-clock time, giving a late reply the chance to write the preferences;
		// waitUntil serves only as a timed wait here.
		long end = System.currentTimeMillis() + 1500;
		waitUntil("the answer's time", () -> System.currentTimeMillis() > end);
		assertFalse(prefs().contains("userId"));
		assertEquals("南京市", prefs().getString("city", null));
	}

	@Test
	public void registerAsksForACodeCountsDownThenLogsTheNewUserIn() {
		// This phone is registered first, so asking for a code for it is refused with the
		// already-registered message and no SMS is logged.
		register("13500000113", "pw0113");
		Activity login = loginScreen();
		((ViewPager) login.findViewById(R.id.vpUserRegisterSwitchPage)).setCurrentItem(1);
		idle(300);
		TextView verify = (TextView) login.findViewById(R.id.btnVerificationPhone);
		// An empty phone is rejected before any code request.
		expectToast(login.findViewById(R.id.btnRegisterUser), "请输入手机号");
		type(login, R.id.etUserPhone, "13500000113");
		expectToast(verify, "手机号码已被注册");
		assertNull(smsCode());

		type(login, R.id.etUserPhone, "13500000103");
		verify.performClick();
		waitUntil("a code from the SMS stand-in", () -> smsCode() != null);
		// During the countdown the button is disabled and its label counts from 60秒.
		assertFalse(verify.isEnabled());
		waitUntil("the countdown", () -> verify.getText().toString().equals("60秒"));
		// A '0' prefix makes the typed code wrong without needing to know any other valid value.
		type(login, R.id.etVerificationCode, "0" + smsCode());
		type(login, R.id.etUserPassword, "pw0103");
		expectToast(login.findViewById(R.id.btnRegisterUser), "验证码错误!");
		idle(500);
		assertFalse(login.isFinishing());
		// The failed attempt must not create the account, so logging in with it answers 420.
		assertEquals(420, loginCode("13500000103", "pw0103"));
		type(login, R.id.etVerificationCode, smsCode());
		// Cleared just before the real submit, so only this request's traffic is checked.
		StubServer.CLEARTEXT.clear();
		login.findViewById(R.id.btnRegisterUser).performClick();
		// A correct code registers and logs in without another tap, which closes the screen.
		waitUntil("logged in by itself", login::isFinishing);
		assertFalse("the password went over plain http", StubServer.CLEARTEXT.contains("password"));
		assertEquals(200, loginCode("13500000103", "pw0103"));
		// After registration the phone is stored under userName.
		assertEquals("13500000103", prefs().getString("userName", null));
		assertTrue(prefs().contains("userId"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		register("13500000104", "old0104");
		ActivityController<LoginAndRegisterFragmentActivity> loginScreen = Robolectric
				.buildActivity(LoginAndRegisterFragmentActivity.class).setup().visible();
		// Forget password finishes the login screen and starts the reset screen.
		loginScreen.get().findViewById(R.id.tvForgetPassword).performClick();
		assertTrue(loginScreen.get().isFinishing());
		Activity reset = next(loginScreen.get());
		assertTrue(reset instanceof ResetPasswordFragmentActivity);
		loginScreen.pause().stop().destroy(); // the system closes the login screen after the reset screen opens

		View send = reset.findViewById(R.id.btnVerificationPhone);
		// The reset screen asks for a phone and rejects an unknown one. For a known phone it sends
		// a code and locks both the send button and the phone field.
		expectToast(send, "请输入电话号码!");
		type(reset, R.id.etUserPhone, "13500000194");
		expectToast(send, "不存在此用户");
		type(reset, R.id.etUserPhone, "13500000104");
		send.performClick();
		waitUntil("a code from the SMS stand-in", () -> smsCode() != null);
		assertFalse(send.isEnabled());
		assertFalse(reset.findViewById(R.id.etUserPhone).isEnabled());
		type(reset, R.id.etVerificationCode, smsCode());
		// An accepted code finishes the reset screen and opens the set-password screen, which
		// shows the phone.
		reset.findViewById(R.id.btnNextVerification).performClick();
		waitUntil("the code is accepted", reset::isFinishing);

		Activity setPassword = next(reset);
		assertTrue(setPassword instanceof SettingPasswordFragmentActivity);
		assertEquals("13500000104", text(setPassword, R.id.tvUserName));
		type(setPassword, R.id.etChangePassword, "new0104");
		type(setPassword, R.id.etVerificationPassword, "new0105");
		// The tap guard is waited out before each submit tap, or the tap would be swallowed.
		waitOutFastClick();
		// Entries that differ (new0104 against new0105) are refused before any request.
		expectToast(setPassword.findViewById(R.id.btnSubmit), "两次密码不相同 , 你确认后再提交!");
		waitOutFastClick();
		type(setPassword, R.id.etVerificationPassword, "new0104");
		StubServer.CLEARTEXT.clear();
		expectToast(setPassword.findViewById(R.id.btnSubmit), "修改密码成功!");
		assertFalse("the new password went over plain http", StubServer.CLEARTEXT.contains("newPassword"));
		// After success the login screen opens. There the old password gets the wrong-password
		// toast and the new one logs in.
		Activity login = next(setPassword);
		logIn(login, "13500000104", "old0104");
		waitUntil("the old password fails", () -> "密码错误".equals(toast()));
		logIn(login, "13500000104", "new0104");
		waitUntil("the new password logs in", login::isFinishing);
	}

	@Test
	public void aWrongResetCodeClosesTheProgressAndStays() {
		register("13500000114", "old0114");
		Activity reset = Robolectric.buildActivity(ResetPasswordFragmentActivity.class).setup().visible().get();
		// With no phone, the next button shows its prompt and leaves no progress dialog open.
		expectToast(reset.findViewById(R.id.btnNextVerification), "请输入电话号码!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(reset, R.id.etUserPhone, "13500000114");
		reset.findViewById(R.id.btnVerificationPhone).performClick();
		waitUntil("a code from the SMS stand-in", () -> smsCode() != null);
		// The '0' prefix again makes the code wrong.
		type(reset, R.id.etVerificationCode, "0" + smsCode());
		expectToast(reset.findViewById(R.id.btnNextVerification), "验证码错误!");
		// After the refusal the progress dialog is closed, the screen stays, and no other activity
		// was started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reset.isFinishing());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void thePasswordIsChangedFromSettingsAfterTheOldOneIsChecked() {
		signIn("13500000105", "old0105");
		Activity settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().visible().get();
		settings.findViewById(R.id.tvChangePassword).performClick();
		// Change password opens a dialog where the old password is checked first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View check = dialog.findViewById(R.id.btnVerificationPassword);
		waitOutFastClick();
		// Empty, wrong, then correct old password, with the tap guard waited out between each
		// attempt.
		expectToast(check, "请输入原密码");
		waitOutFastClick();
		((EditText) dialog.findViewById(R.id.etPassword)).setText("wrong");
		expectToast(check, "密码错误");
		waitOutFastClick();
		((EditText) dialog.findViewById(R.id.etPassword)).setText("old0105");
		StubServer.CLEARTEXT.clear();
		check.performClick();
		// The dialog closes only once the old password is accepted; then the set-password screen
		// opens from settings.
		waitUntil("the old password is accepted", () -> !dialog.isShowing());
		Activity setPassword = next(settings);
		assertEquals("13500000105", text(setPassword, R.id.tvUserName));
		type(setPassword, R.id.etChangePassword, "new0105");
		waitOutFastClick();
		// An empty confirmation gets its own prompt.
		expectToast(setPassword.findViewById(R.id.btnSubmit), "请输入确认密码");
		waitOutFastClick();
		type(setPassword, R.id.etVerificationPassword, "new0105");
		expectToast(setPassword.findViewById(R.id.btnSubmit), "修改密码成功!");
		assertTrue(setPassword.isFinishing());
		assertFalse("a password went over plain http", StubServer.CLEARTEXT.contains("password") || StubServer.CLEARTEXT.contains("newPassword"));
		// After the change the old password answers 450 and the new one 200.
		assertEquals(450, loginCode("13500000105", "old0105"));
		assertEquals(200, loginCode("13500000105", "new0105"));
	}

	@Test
	public void loggingOutClearsTheUserAndTheMainScreenShowsTheLoggedOutTabs() {
		signIn("13500000106", "pw0106");
		// An extra key is stored to show that logout clears more than userId and userToken.
		prefs().edit().putString("email", "a@b.cn").commit();
		MainActivity main = meTab();
		waitUntil("me tab shows the user", () -> text(main, R.id.tvUserCenterUserName).equals("13500000106"));
		main.findViewById(R.id.llSetting).performClick();
		Activity settings = next(main);
		assertTrue(settings instanceof SettingFragmentActivity);
		settings.findViewById(R.id.tvExitLogin).performClick();
		// Taps the confirm button of the library dialog that logout opens.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		idle(500);
		assertTrue(settings.isFinishing());
		assertFalse(prefs().contains("userId"));
		assertFalse(prefs().contains("userToken"));
		assertFalse(prefs().contains("email"));
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vpAppMainContent);
		// After logout the main pager is on page 3, the me tab.
		assertEquals(3, tabs.getCurrentItem());
		waitUntil("me tab logged out", () -> text(main, R.id.tvUserCenterUserName).equals("未登陆"));
		main.findViewById(R.id.llMessagePage).performClick();
		idle(300);
		// The message tab's login button leads to the login screen while nobody is logged in.
		main.findViewById(R.id.btnMessageLogin).performClick();
		assertTrue(next(main) instanceof LoginAndRegisterFragmentActivity);
	}

	@Test
	public void settingsOpenHelpAboutWithTheUpdateCheckAndSendFeedback() {
		signIn("13500000107", "pw0107");
		Activity settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().visible().get();
		settings.findViewById(R.id.tvAppHelper).performClick();
		Activity help = next(settings);
		assertTrue(help instanceof AppHelpFragmentActivity);
		assertEquals("帮助", text(help, R.id.tvAppCommonTitleName));

		settings.findViewById(R.id.tvAboutUs).performClick();
		Activity about = next(settings);
		assertTrue(about instanceof AppAboutFragmentActivity);
		// About shows version 1.0, and its update check reports that this is the newest version.
		assertEquals("当前版本：1.0", text(about, R.id.currentVersion));
		expectToast(about.findViewById(R.id.llCheckNewVersion), "当前已经是最新版本");

		settings.findViewById(R.id.tvFeedBack).performClick();
		Activity feedBack = next(settings);
		assertTrue(feedBack instanceof FeedBackFragmentActivity);
		// Empty feedback is refused with the failure toast; typed feedback succeeds and closes the
		// screen.
		expectToast(feedBack.findViewById(R.id.btnSubmit), "提交反馈失败，请重试！");
		type(feedBack, R.id.etFeedBackContent, "希望增加夜间模式");
		expectToast(feedBack.findViewById(R.id.btnSubmit), "提交反馈成功，谢谢！");
		assertTrue(feedBack.isFinishing());
	}
}
