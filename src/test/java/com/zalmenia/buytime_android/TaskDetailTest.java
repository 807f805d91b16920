/*
 * Tests the task detail screen under Robolectric as a guest, as the publisher and as a bidder.
 * Helpers set up state by posting to the server directly: publishing a type-7 task, quoting,
 * paying the bounty, reading the balance. The screen under test then reflects that state. Screens
 * are opened by task id and are ready once their data block shows. Taps go through a guard that
 * spaces them in time, and dialog buttons are found by their visible text. Some tests keep a
 * screen loaded before the server state changes, to check how that stale screen answers later
 * taps.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static com.zalmenia.buytime_android.TaskListPageTest.address;
import static com.zalmenia.buytime_android.TaskListPageTest.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.AcceptTaskFragmentActivity;
import com.zalmenia.buytime_android.ui.LoginAndRegisterFragmentActivity;
import com.zalmenia.buytime_android.ui.PayListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The task detail as anyone, as its publisher and as a bidder. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of every post and screen in it.
		server();
	}

	/** A type-7 task (资质文件, takes a deposit) with a voice note, published with the publish form's fields. */
	static JSONObject task(String publisher, String title, String price, String prePrice) throws Exception {
		return post("Task/publishTask", "create_user_id", publisher, "pre_price", prePrice, "task_content", title + "：请帮我办理",
				"type_id", "7", "address_id", address(publisher, "南京市", "玄武区"), "price", price, "task_title", title,
				"goods_price", "50", "voice", "AAEC", "sign_publish", "x" + publisher).getJSONObject("result");
	}

	/**
	 * The reply id comes from the top level of the reply, not from result.
	 */
	static String quote(String taskId, String bidder, String price) throws Exception {
		return post("Task/receiverReceiveTask", "task_id", taskId, "user_id", bidder, "reply_price", price, "content",
				"我能做", "current_progress", "1").getString("replyId");
	}

	/**
	 * Returns the controller rather than the activity so a test can drive the lifecycle; it waits
	 * until rlDataBlock is visible, which the tests take as the detail being loaded.
	 */
	static ActivityController<TaskDetailFragmentActivity> open(String taskId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailFragmentActivity.class).putExtra("taskId", taskId);
		ActivityController<TaskDetailFragmentActivity> c = Robolectric.buildActivity(TaskDetailFragmentActivity.class, intent).setup().visible();
		waitUntil("the task detail", () -> c.get().findViewById(R.id.rlDataBlock).getVisibility() == View.VISIBLE);
		return c;
	}

	static Activity detail(String taskId) {
		return open(taskId).get();
	}

	/**
	 * Climbs from the view through its parents while each is VISIBLE. Returns true once the climb
	 * passes the topmost View, and false at the first view on the way that is GONE or INVISIBLE.
	 */
	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		while (v != null && v.getVisibility() == View.VISIBLE)
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v == null;
	}

	/** A user's tap, a moment after the last one (the screens ignore taps closer than 0.8 s of the clock). */
	static void tap(Activity a, int id) throws Exception {
		passTapGuard();
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the button with the given text in the dialog shown last (the confirm dialogs). */
	static void answer(String button) {
		// Uses the latest dialog, so the confirm must have been opened by the tap just before.
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), button);
		assertNotNull("no " + button + " in the dialog", b);
		b.performClick();
		idle(100);
	}

	/**
	 * Depth-first search in child order for a TextView with exactly this text; hidden views and
	 * their whole subtrees are skipped.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void anyoneSeesTheTaskItsStepsVoiceAndQuotersAndCanShareIt() throws Exception {
		String p = user("13600000611");
		post("User/editorUserInfo", "userId", p, "real_name", "王发布");
		JSONObject t = task(p, "办营业执照", "20", "3");
		quote(t.getString("id"), user("13600000612"), "18");
		ActivityController<TaskDetailFragmentActivity> screen = open(t.getString("id"));
		Activity d = screen.get();

		// The date shown is the publish date, which is today because the task was just published.
		assertTrue(texts(d).containsAll(Arrays.asList("办营业执照", "资质文件", "玄武区",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "王发布", "任务赏金   ：￥ 20.0", "商品大约价格    ：￥50.0",
				"服务保证金 ：￥3.0", "未托管", "办营业执照:请帮我办理", "发布任务", "选定雇佣", "开始工作", "完成验收", "评价")));
		waitUntil("the quoters", () -> shown(d, R.id.llOtherQuotedPricePerson));
		// Someone other than the publisher sees the quote price as dashes; the publisher test
		// later sees the 18.
		assertTrue(texts(d).containsAll(Arrays.asList("13600000612", "报价 :￥ --", "详情描述 : \n我能做")));
		assertEquals("给TA报价", text(d, R.id.tvTaskDetailAcceptTask));
		// Only the publisher gets the edit control.
		assertFalse(shown(d, R.id.tvTaskEdit));

		// the voice note plays and stops
		String voice = t.getString("voice_file");
		// Registers the voice URI with ShadowMediaPlayer: 3000 ms long, prepared with no delay, so
		// playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(d, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View play = d.findViewById(R.id.rlPlayAndStopVoice);
		play.performClick();
		// The button's background resource tells play from stop.
		assertEquals(R.drawable.release_voice_stop, shadowOf(play.getBackground()).getCreatedFromResId());
		// The duration text is cleared while the note plays.
		waitUntil("playing", () -> text(d, R.id.tvVoiceDuration).isEmpty());
		play.performClick();
		assertEquals(R.drawable.play_voice, shadowOf(play.getBackground()).getCreatedFromResId());

		tap(d, R.id.btnAppCommonShare);
		// Sharing starts a chooser, and the send intent is wrapped inside it as EXTRA_INTENT.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/api/Task/shareTaskDetail/taskId/" + t.getString("id")));

		// leaving the screen stops the voice
		play.performClick();
		waitUntil("playing again", () -> text(d, R.id.tvVoiceDuration).isEmpty());
		// Reads the private mPlayer field by reflection, so renaming that field breaks this test.
		Field player = TaskDetailFragmentActivity.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		MediaPlayer playing = (MediaPlayer) player.get(d);
		screen.pause().stop().destroy();
		// END is the state ShadowMediaPlayer enters after release(), so destroying the screen must
		// release the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	static double balance(String userId) throws Exception {
		// The balance is the result field of the reply, read as a double.
		return post("Pay/getAccountBalance/userId/" + userId).getDouble("result");
	}

	/** The bounty paid in through the pay page's Alipay route, as its server notice records it. */
	static void payBounty(String userId, JSONObject t, String money) throws Exception {
		// out_trade_no carries the task's task_code, which ties the payment to this task.
		post("Pay/client_pay_ok", "user_id", userId, "total_fee", money, "out_trade_no", t.getString("task_code"),
				"trade_use", "taskReward", "tag", "alipay");
	}

	@Test
	public void publisherEditsPaysOpensAQuoterAcceptsReviewsAndWithdrawsTheBounty() throws Exception {
		String p = signIn("13600000621", "pw123456");
		JSONObject t = task(p, "代办年检", "20", "3");
		String id = t.getString("id");
		String b = user("13600000622");
		String reply = quote(id, b, "18");
		Activity d = detail(id);
		// The publisher gets edit and bounty payment, but no quote button or bidder menu.
		assertTrue(shown(d, R.id.tvTaskEdit) && shown(d, R.id.tvTaskDetailManagedPrice));
		assertFalse(shown(d, R.id.tvTaskDetailAcceptTask) || shown(d, R.id.llWitkeyBottomMenuBlock));

		// edit the task
		tap(d, R.id.tvTaskEdit);
		Activity edit = next(d);
		assertEquals("20.0", text(edit, R.id.etTaskPrice));
		((TextView) edit.findViewById(R.id.etTaskPrice)).setText("25");
		((TextView) edit.findViewById(R.id.etTaskDesc)).setText("改后的描述");
		((TextView) edit.findViewById(R.id.etSecurityDeposit)).setText("4");
		tap(edit, R.id.btnSubmit);
		waitUntil("the edit", () -> "编辑任务成功!".equals(toast()));
		assertTrue(edit.isFinishing());
		// The still-open detail d must show the edited price, content and deposit.
		waitUntil("the changed detail", () -> texts(d).containsAll(Arrays.asList("任务赏金   ：￥ 25.0", "改后的描述", "服务保证金 ：￥4.0")));

		// pay the bounty: the pay page opens for what is not yet paid in
		payBounty(p, t, "10");
		Activity d2 = detail(id);
		assertEquals("已托管 ：￥10.0", text(d2, R.id.tvManagedPrice));
		tap(d2, R.id.tvTaskDetailManagedPrice);
		Activity pay = next(d2);
		// The price is now 25 and 10 has been paid in, so the pay page asks for 25 - 10 = 15.
		assertEquals(15.0, pay.getIntent().getDoubleExtra("orderAmount", 0), 0.001);
		assertEquals(1, pay.getIntent().getIntExtra("payFlag", 0));
		assertTrue(texts(pay).toString().contains("15"));

		// open a quoter's detail
		ListView quoters = (ListView) d2.findViewById(R.id.lvQuotedPriceList);
		waitUntil("the quoters", () -> quoters.getAdapter() != null && quoters.getAdapter().getCount() == 1);
		// The publisher sees the real quote of 18, unlike a guest.
		assertTrue(texts(d2).contains("报价 :￥18"));
		quoters.performItemClick(quoters.getChildAt(0), 0, 0);
		Activity bid = next(d2);
		assertEquals(b, bid.getIntent().getStringExtra("receiverId"));
		waitUntil("the bidder", () -> texts(bid).contains("报价 : ￥18"));

		// withdraw the bounty while nobody works on it: refunded
		double before = balance(p);
		tap(d2, R.id.btnBackManagedDeposit);
		answer("确定");
		waitUntil("the refund", () -> "退款成功!".equals(toast()));
		waitUntil("the reload", () -> text(d2, R.id.tvManagedPrice).equals("未托管") && !shown(d2, R.id.btnBackManagedDeposit));
		// The 10 held for the bounty goes back to the publisher's balance.
		assertEquals(before + 10, balance(p), 0.001);

		// once the taker works on it, the taker is asked, also on a screen loaded before the work began
		post("Task/publisherHireReceiver/replyId/" + reply);
		payBounty(p, t, "25");
		Activity early = detail(id);
		post("Task/receiverAgreeHired/userId/" + b + "/taskId/" + id);
		Activity d3 = detail(id);
		assertFalse(shown(d3, R.id.tvTaskEdit));
		tap(d3, R.id.btnBackManagedDeposit);
		answer("确定");
		// After the first confirm, a second dialog says the taker must agree to the refund.
		waitUntil("the second question", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"任务已开始，需受雇人同意方可退款!") != null);
		answer("确定");
		waitUntil("the request", () -> "发送撤销任务赏金请求成功!".equals(toast()));
		// After the request, the server holds refund_status 2.
		assertEquals(2, post("Task/taskDetail/taskId/" + id + "/userId/" + b).getJSONObject("result")
				.getJSONObject("task_info").getInt("refund_status"));
		// The screen loaded before the work began still asks the taker instead of refunding
		// outright.
		tap(early, R.id.btnBackManagedDeposit);
		answer("确定");
		waitUntil("the question on the earlier screen", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"任务已开始，需受雇人同意方可退款!") != null);

		// accept the submitted work, then review the taker; a withdrawal is refused once done
		post("Task/receiverSubmitAcceptance/taskId/" + id + "/userId/" + b);
		// stale is loaded before the acceptance, so its withdrawal tap reaches the server only
		// after the task is done.
		Activity stale = detail(id);
		Activity d4 = detail(id);
		tap(d4, R.id.btnAcceptanceTask);
		waitUntil("the acceptance", () -> "验收成功！".equals(toast()));
		waitUntil("the reload", () -> shown(d4, R.id.btnCommentTask) && !shown(d4, R.id.btnAcceptanceTask)
				&& !shown(d4, R.id.btnBackManagedDeposit));
		tap(d4, R.id.btnCommentTask);
		Intent review = shadowOf(d4).getNextStartedActivity();
		assertEquals(b, review.getStringExtra("receiverId"));
		assertEquals(id, review.getStringExtra("taskId"));
		// The stale screen still offers withdrawal, and the server refuses it.
		tap(stale, R.id.btnBackManagedDeposit);
		answer("确定");
		waitUntil("the refusal", () -> "任务已完成，不能退款".equals(toast()));
	}

	/** Picks a row of the contact dialog (chat or phone). */
	static void contact(int row) {
		System.out.println("DLG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing()+ " ");
		// The chat-mode list sits in the latest dialog; row 0 is chat and row 1 is phone.
		ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChatModeList);
		modes.performItemClick(modes.getChildAt(row), row, row);
		idle(100);
	}

	@Test
	public void bidderQuotesContactsTakesTheHireAndDepositSubmitsAndAnswersAWithdrawal() throws Exception {
		String p = user("13600000631");
		JSONObject t = task(p, "年审代办", "20", "3");
		String id = t.getString("id");

		// logged out, quoting offers the login first
		Activity guest = detail(id);
		// A guest tapping quote is asked to log in; confirming starts the login screen.
		tap(guest, R.id.tvTaskDetailAcceptTask);
		answer("确定");
		assertEquals(LoginAndRegisterFragmentActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		String b = signIn("13600000632", "pw123456");
		Activity d = detail(id);
		tap(d, R.id.tvTaskDetailAcceptTask);
		Intent accept = shadowOf(d).getNextStartedActivity();
		assertEquals(AcceptTaskFragmentActivity.class.getName(), accept.getComponent().getClassName());
		assertEquals(id, accept.getStringExtra("taskId"));
		// The deposit passed on is the task's pre_price of 3.
		assertEquals(3.0, accept.getDoubleExtra("taskSecurityDeposit", 0), 0.001);

		// contact the publisher by chat, then by phone
		tap(d, R.id.llTaskDetailCommuicateHimBlock);
		contact(0);
		// Choosing chat opens a conversation whose target is the publisher.
		assertEquals(p, RongIM.getInstance().getConversationList().get(0).getTargetId());
		tap(d, R.id.llTaskDetailCommuicateHimBlock);
		contact(1);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13600001111", dial.getDataString());

		// quoted and hired: the deposit the task asks for opens the pay page for this quote
		String reply = quote(id, b, "18");
		post("Task/publisherHireReceiver/replyId/" + reply);
		Activity hired = detail(id);
		assertEquals("已报价", text(hired, R.id.tvTaskDetailAcceptTask));
		// A hired bidder who has not yet paid the task's deposit sees both the accept-hire and the
		// pay-deposit buttons.
		assertTrue(shown(hired, R.id.btnAcceptEmployer) && shown(hired, R.id.btnManagedDespoistPrice));
		tap(hired, R.id.btnManagedDespoistPrice);
		answer("确定");
		Activity pay = next(hired);
		assertEquals(PayListPageFragmentActivity.class, pay.getClass());
		assertEquals(reply, pay.getIntent().getStringExtra("replyId"));
		// payFlag 3 with the reply id marks the pay page as paying this quote's deposit, 3.0.
		assertEquals(3, pay.getIntent().getIntExtra("payFlag", 0));
		assertEquals(3.0, pay.getIntent().getDoubleExtra("orderAmount", 0), 0.001);

		// the deposit paid (the pay page's notice for that reply id), then taken back
		assertEquals(200, post("Task/receiverReceiveTask/paidPrice/3/replyId/" + reply).getInt("code"));
		Activity paid = detail(id);
		assertFalse(shown(paid, R.id.btnManagedDespoistPrice));
		tap(paid, R.id.btnSubmitRefund);
		answer("确定");
		waitUntil("the refund", () -> "退款成功".equals(toast()));
		// Once refunded, the refund button is gone after the reload.
		waitUntil("the reload", () -> !shown(paid, R.id.btnSubmitRefund));

		// accept the hire, then submit the work
		tap(paid, R.id.btnAcceptEmployer);
		answer("确定");
		waitUntil("the hire taken", () -> "接受雇佣成功！".equals(toast()));
		// After accepting the hire, the submit-work button appears in its place.
		waitUntil("the reload", () -> !shown(paid, R.id.btnAcceptEmployer) && shown(paid, R.id.btnSubmitAcceptance));

		// the publisher asks to withdraw the bounty: refuse once, agree the next time
		payBounty(p, t, "20");
		post("Task/toRefundTips/taskId/" + id);
		Activity asked = detail(id);
		tap(asked, R.id.btnAgreeBackManagedDeposit);
		answer("不同意");
		waitUntil("the answer", () -> "提交成功!".equals(toast()) && !shown(asked, R.id.btnAgreeBackManagedDeposit));
		// Refusing keeps the managed bounty of 20 on the task.
		assertEquals(20.0, post("Task/taskDetail/taskId/" + id + "/userId/" + b).getJSONObject("result")
				.getJSONObject("task_info").getDouble("managed_price"), 0.001);
		post("Task/toRefundTips/taskId/" + id);
		double before = balance(p);
		Activity again = detail(id);
		tap(again, R.id.btnAgreeBackManagedDeposit);
		answer("同意");
		waitUntil("the agreement", () -> !shown(again, R.id.btnAgreeBackManagedDeposit));
		// Agreeing returns the 20 to the publisher's balance.
		assertEquals(before + 20, balance(p), 0.001);

		tap(again, R.id.btnSubmitAcceptance);
		answer("确定");
		waitUntil("the submission", () -> "提交验收任务成功！".equals(toast()));
		// After submission the server holds is_selected 3.
		assertEquals(3, post("Task/taskDetail/taskId/" + id + "/userId/" + b).getJSONObject("result")
				.getJSONObject("task_info").getInt("is_selected"));
	}

	/** Taps a button (and confirms), waits for the refusal and finds the progress dialog closed. */
	static void refused(Activity a, int button, boolean confirm, String message) throws Exception {
		// Confirm dialogs need answer("确定") before the request is sent; the acceptance tap has
		// none.
		tap(a, button);
		if (confirm)
			answer("确定");
		waitUntil(message, () -> message.equals(toast()));
		// The latest dialog must be the request's ProgressDialog, closed after the failed reply.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void whatTheServerRefusesOnAnOutdatedScreenIsToldAndTheProgressCloses() throws Exception {
		String p = user("13600000661");
		String id = task(p, "代缴罚款", "20", "3").getString("id");
		String b = signIn("13600000662", "pw123456");
		String reply = quote(id, b, "18");
		post("Task/publisherHireReceiver/replyId/" + reply);
		post("Task/receiverReceiveTask/paidPrice/3/replyId/" + reply);

		// the deposit was taken back elsewhere
		Activity paid = detail(id);
		// The deposit is cancelled on the server after paid was loaded, so its refund tap fails.
		post("Task/receiverCancelDeposit/receiverId/" + b + "/taskId/" + id);
		refused(paid, R.id.btnSubmitRefund, true, "退款失败");

		// the work was submitted and accepted elsewhere
		post("Task/receiverAgreeHired/userId/" + b + "/taskId/" + id);
		Activity working = detail(id);
		post("Task/receiverSubmitAcceptance/taskId/" + id + "/userId/" + b);
		// Signs in as the publisher so that submitted loads with the acceptance button; signing
		// back in as the bidder comes before the tap on working.
		signIn("13600000661", "pw123456");
		Activity submitted = detail(id);
		post("Task/publisherAcceptance/taskId/" + id);
		refused(submitted, R.id.btnAcceptanceTask, false, "验收失败 !");
		signIn("13600000662", "pw123456");
		refused(working, R.id.btnSubmitAcceptance, true, "提交验收任务失败！");
	}

	@Test
	public void anEditWithoutPriceOrContentOrWithAZeroOrMalformedPriceIsRefused() throws Exception {
		String p = signIn("13600000651", "pw123456");
		String id = task(p, "办户口", "20", "3").getString("id");
		Activity d = detail(id);
		tap(d, R.id.tvTaskEdit);
		Activity edit = next(d);
		TextView price = (TextView) edit.findViewById(R.id.etTaskPrice), content = (TextView) edit.findViewById(R.id.etTaskDesc);
		price.setText("");
		tap(edit, R.id.btnSubmit);
		assertEquals("任务赏金不能空!", toast());
		price.setText("30");
		content.setText(" ");
		tap(edit, R.id.btnSubmit);
		assertEquals("任务详情不能为空!", toast());
		content.setText("新的描述");
		price.setText("0");
		tap(edit, R.id.btnSubmit);
		assertEquals("任务赏金不能小于0!", toast());
		// A lone dot passes the empty check but cannot be parsed, which gives the format message.
		price.setText(".");
		tap(edit, R.id.btnSubmit);
		assertEquals("任务赏金格式错误!", toast());
		assertTrue(edit.findViewById(R.id.btnSubmit).isEnabled());
		assertFalse(edit.isFinishing());
		idle(500);
		assertEquals(20.0, post("Task/taskDetail/taskId/" + id + "/userId/" + p).getJSONObject("result")
				.getJSONObject("task_info").getDouble("price"), 0.001);
	}
}
