/*
 * Drives the app's main screen under Robolectric against the test server to check the message tab.
 * Before login the tab shows a login button. After logging in from that button it shows the
 * conversation list. Conversations started from task, person and bid screens come back, with
 * names, after a logout and a new login or after a restart. Users and tasks are seeded with post
 * calls, and conversations() finds the list by walking the view tree below the main pager. The
 * third test seeds stored conversation ids in shared preferences to check that an id the server
 * does not know still gets a row, shown by its raw id, beside a synced one.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.BIDDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.LoginAndRegisterFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.SettingFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message tab, logged out and in, and the chat users synced through the server. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	@Before
	public void setUp() throws Exception {
		// Every test body seeds its users and tasks through post, so the server is started before
		// each test.
		server();
	}

	private static String register(String phone, String realName) {
		// The id comes from result.userId of the registration reply; every user gets the same
		// password so that logInFromMessageTab can sign any of them in.
		String id = post("User/regist", "phone", phone, "password", "pw1234").optJSONObject("result").optString("userId");
		// The real name set here is the label the conversation list later shows for this user,
		// such as the two chat partners in the first test.
		post("User/editorUserInfo", "userId", id, "real_name", realName);
		return id;
	}

	/** The conversation list in the message tab, null while the tab offers the login. */
	private static ListView conversations(View view) {
		// The list is found through its empty text rather than an id: the TextView showing that
		// text shares a parent with the ListView, which is taken as that parent's first child.
		if (view instanceof TextView && "暂无会话".equals(((TextView) view).getText().toString()))
			return (ListView) ((ViewGroup) view.getParent()).getChildAt(0);
		// Depth-first search in child order; the first match wins, and a tree without that text,
		// as while the login button shows, yields null.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = conversations(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	private static ListView conversations(MainActivity main) {
		// Searching from the pager covers every page it has attached, not only the one on screen.
		return conversations(main.findViewById(R.id.vpAppMainContent));
	}

	/** Taps the message tab's login button and logs in on the login screen it opens. */
	private static void logInFromMessageTab(MainActivity main, String phone) {
		// Switch to the message tab first; the idle lets the page change settle before the
		// logged-out state is asserted.
		main.findViewById(R.id.llMessagePage).performClick();
		idle(300);
		// Precondition: the caller is logged out, otherwise there is no login button to tap.
		assertNull(conversations(main));
		main.findViewById(R.id.btnMessageLogin).performClick();
		Activity login = next(main);
		assertTrue(login instanceof LoginAndRegisterFragmentActivity);
		((EditText) login.findViewById(R.id.etUserName)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword)).setText("pw1234");
		login.findViewById(R.id.btnUserLogin).performClick();
		// The main screen rebuilds its pages only after the chat users have synced, so closing the
		// login screen alone is not enough to wait for.
		waitUntil("login closes", login::isFinishing);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vpAppMainContent);
		// Ready means the pager sits on the message page at index 3, the login button is gone and
		// the list exists.
		waitUntil("the pages rebuilt after the chat users synced", () -> tabs.getCurrentItem() == 3
				&& main.findViewById(R.id.btnMessageLogin) == null && conversations(main) != null);
	}

	/** Taps "contact" on a screen and picks the online chat in the mode dialog. */
	private static void chatFrom(Activity screen, int contact) {
		idle(1000); // the double-tap guard
		// A real thread sleep on top of the looper idle, so the gap since the last tap is also
		// seen in wall-clock time.
		sleep(850);
		screen.findViewById(contact).performClick();
		// The chat-mode dialog is the most recent one shown; its first list child must already be
		// laid out to be passed to the item click.
		Dialog modes = ShadowDialog.getLatestDialog();
		ListView list = (ListView) modes.findViewById(R.id.lvChatModeList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle(100);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void messageTabOffersLoginThenListsTheChatsStartedFromATaskAndAPersonPageAndOffersLoginAfterLogout()
			throws Exception {
		String owner = register("13200000001", "王五");
		String person = register("13200000002", "赵六");
		register("13200000003", "我");
		String task = post("Task/publishTask", "create_user_id", owner, "type_id", "2", "task_title", "修电脑",
				"task_content", "修电脑", "price", "50").getJSONObject("result").getString("id");

		// setup() runs create, start and resume, and visible() attaches the window, so clicks and
		// view lookups behave as they do on screen.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = app.get();
		logInFromMessageTab(main, "13200000003");
		// A freshly registered user has no conversations, so the list starts empty.
		assertEquals(0, conversations(main).getCount());

		// a task's contact and a person page's chat start conversations
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), TaskDetailFragmentActivity.class)
				.putExtra("taskId", task));
		waitUntil("the task detail", () -> detail.findViewById(R.id.rlDataBlock).getVisibility() == View.VISIBLE);
		// Starts a chat with the task's owner.
		chatFrom(detail, R.id.llTaskDetailCommuicateHimBlock);
		Activity page = open(new Intent(RuntimeEnvironment.getApplication(), PersonHomePageFragmentActivity.class)
				.putExtra("userId", person).putExtra("userName", "13200000002"));
		waitUntil("the person page", () -> page.findViewById(R.id.slDataBlock).getVisibility() == View.VISIBLE);
		chatFrom(page, R.id.tvPersonHomeContactHim);

		// logout from the settings: the message tab offers login again
		main.findViewById(R.id.llPersonCenterPage).performClick();
		idle(300);
		main.findViewById(R.id.llSetting).performClick();
		Activity settings = next(main);
		assertTrue(settings instanceof SettingFragmentActivity);
		settings.findViewById(R.id.tvExitLogin).performClick();
		// Confirms the logout question in its dialog.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		idle(500);
		// After logout the list is gone and the login button is back.
		assertNull(conversations(main));
		assertNotNull(main.findViewById(R.id.btnMessageLogin));

		// the next login syncs both partners through the server: the list shows them by name, newest first
		logInFromMessageTab(main, "13200000003");
		main.findViewById(R.id.llMessagePage).performClick();
		idle(300);
		ListView list = conversations(main);
		// Both partners come back through the server sync; the person chat was started second, so
		// 赵六 is first and 王五 second.
		assertEquals(2, list.getCount());
		assertEquals("赵六", list.getItemAtPosition(0));
		assertEquals("王五", list.getItemAtPosition(1));
		app.pause().stop().destroy();
	}

	@Test
	public void aStoredLoginOpensOnTheConversationListAndALaterStartNamesTheBidderChattedWith() throws Exception {
		String bidder = register("13200000011", "钱七");
		String me = signIn("13200000012", "pw1234");
		String task = post("Task/publishTask", "create_user_id", me, "type_id", "2", "task_title", "搬家",
				"task_content", "搬家", "price", "80").getJSONObject("result").getString("id");
		post("Task/receiverReceiveTask", "task_id", task, "user_id", bidder, "reply_price", "70", "content", "我来");

		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().visible();
		app.get().findViewById(R.id.llMessagePage).performClick();
		idle(300);
		// signIn stored a login before MainActivity was built, so the tab opens straight on the
		// list with no login button.
		assertNull(app.get().findViewById(R.id.btnMessageLogin));
		assertEquals(0, conversations(app.get()).getCount());

		Activity bid = open(new Intent(RuntimeEnvironment.getApplication(), BIDDetailFragmentActivity.class)
				.putExtra("taskId", task).putExtra("receiverId", bidder));
		waitUntil("the bid", () -> bid.findViewById(R.id.rlBidDetailContent).getVisibility() == View.VISIBLE);
		chatFrom(bid, R.id.btnContactHim);
		// Pausing and resuming stands for coming back from the chat screen.
		app.pause().resume(); // back from the chat
		assertEquals(1, conversations(app.get()).getCount());
		app.pause().stop().destroy();

		// the next start fetches the partner from the server
		app = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = app.get();
		main.findViewById(R.id.llMessagePage).performClick();
		// After the restart the row's label turns into the bidder's name once the server has
		// answered, so the test waits for it rather than asserting at once.
		waitUntil("the bidder's name", () -> "钱七".equals(conversations(main).getItemAtPosition(0)));
		app.pause().stop().destroy();
	}

	@Test
	public void aChatPartnerUnknownToTheServerDoesNotStopTheSyncOfTheOthers() throws Exception {
		String partner = register("13200000021", "孙八");
		String me = register("13200000022", "我");
		// a conversation kept from before with a user whom the server no longer knows, and one with a known user
		RuntimeEnvironment.getApplication().getSharedPreferences("RongIM", 0).edit()
				.putString("conversations_rong-" + me, partner + ",990099").commit();

		// The stored list holds the known partner first and then an id that no registered user
		// has; the sync must still name the first one.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = app.get();
		logInFromMessageTab(main, "13200000022");
		main.findViewById(R.id.llMessagePage).performClick();
		idle(300);
		ListView list = conversations(main);
		assertEquals(2, list.getCount());
		assertEquals("孙八", list.getItemAtPosition(0));
		// The partner unknown to the server keeps its raw id as its label.
		assertEquals("990099", list.getItemAtPosition(1));
		app.pause().stop().destroy();
	}
}
