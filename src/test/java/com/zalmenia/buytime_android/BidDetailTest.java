/*
 * Robolectric tests of the bidder detail screen that a publisher opens from one quote. Each test
 * sets up a publisher, a task, bidders and quotes by posting to the server. bid() then opens
 * BIDDetailFragmentActivity with taskId and receiverId extras. The tests check the shown texts,
 * the hire button, the contact choices and the link to the bidder's home page. The last test
 * checks a recycled adapter row directly, without the screen.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static com.zalmenia.buytime_android.TaskDetailTest.*;
import static com.zalmenia.buytime_android.TaskListPageTest.address;
import static com.zalmenia.buytime_android.TaskListPageTest.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmenia.buytime_android.adapter.BIDPeopleListAdapter;
import com.zalmenia.buytime_android.model.BIDPeopleModel;
import com.zalmenia.buytime_android.ui.BIDDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The bidder detail the publisher opens from a quote. */
@RunWith(RobolectricTestRunner.class)
public class BidDetailTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * Returns only after the quote content block has turned visible, so callers can read its texts
	 * at once.
	 */
	private static Activity bid(String taskId, String bidder) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BIDDetailFragmentActivity.class)
				.putExtra("taskId", taskId).putExtra("receiverId", bidder);
		Activity a = Robolectric.buildActivity(BIDDetailFragmentActivity.class, intent).setup().visible().get();
		waitUntil("the quote", () -> a.findViewById(R.id.rlBidDetailContent).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void publisherSeesTheQuoteHiresTheBidderContactsThemAndOpensTheirPage() throws Exception {
		String p = signIn("13600000641", "pw123456");
		String id = task(p, "办居住证", "20", "3").getString("id");
		String b = user("13600000642");
		post("User/editorUserInfo", "userId", b, "real_name", "李报价");
		address(b, "南京市", "鼓楼区");
		String reply = quote(id, b, "18");
		// The bidder pays 3 on this reply, which the screen later shows as ￥3.0.
		post("Task/receiverReceiveTask/paidPrice/3/replyId/" + reply);
		// The reply time is read from the server so that the expected label matches exactly.
		JSONObject q = post("Task/queryReplyInfo/taskId/" + id + "/receiverId/" + b).getJSONObject("result");

		Activity a = bid(id, b);
		assertTrue(texts(a).containsAll(Arrays.asList("李报价", "报价 : ￥18", "回复时间：" + q.getString("reply_time"),
				"地址 ：省南京市鼓楼区中山路1号", "报价详情：\n我能做", "已托管了任务保证金 ：￥3.0", "雇佣TA")));

		tap(a, R.id.btnHireHim);
		// Confirming the hire dialog sends the invitation; the screen then reloads with the button
		// reading 已雇佣 and disabled.
		answer("确定");
		waitUntil("the hire", () -> "已成功发送雇佣邀请".equals(toast()));
		waitUntil("the reload", () -> text(a, R.id.btnHireHim).equals("已雇佣"));
		assertFalse(a.findViewById(R.id.btnHireHim).isEnabled());

		tap(a, R.id.btnContactHim);
		// Choice 0 opens a conversation, so the first conversation's target is the bidder. Choice
		// 1 starts a tel: intent for the bidder's phone.
		contact(0);
		assertEquals(b, RongIM.getInstance().getConversationList().get(0).getTargetId());
		tap(a, R.id.btnContactHim);
		contact(1);
		assertEquals("tel:13600000642", shadowOf(a).getNextStartedActivity().getDataString());

		tap(a, R.id.ivBidDetailUserIcon);
		// The bidder's icon opens their home page with the id and real name as extras.
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonHomePageFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(b, home.getStringExtra("userId"));
		assertEquals("李报价", home.getStringExtra("userName"));
	}

	@Test
	public void hiringABidderOnceAnotherWorksOnTheTaskFails() throws Exception {
		String p = signIn("13600000643", "pw123456");
		String id = task(p, "办签证", "20", "0").getString("id");
		String b = user("13600000644");
		String c = user("13600000645");
		post("Task/publisherHireReceiver/replyId/" + quote(id, b, "18"));
		quote(id, c, "16");
		// b has agreed to the hire, so the task already has a worker; hiring c must fail and leave
		// the button text unchanged.
		post("Task/receiverAgreeHired/userId/" + b + "/taskId/" + id);
		Activity a = bid(id, c);
		tap(a, R.id.btnHireHim);
		answer("确定");
		waitUntil("the refusal", () -> "雇佣失败!".equals(toast()));
		assertEquals("雇佣TA", text(a, R.id.btnHireHim));
	}

	@Test
	public void aReusedBidderRowShowsNoDepositForABidderWithoutOne() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		BIDPeopleModel paid = new BIDPeopleModel("2", "", "", "1", "", "18", "我能做", "13600000652", "1", 0, "", 3, 1, "", 0, 0);
		BIDPeopleModel unpaid = new BIDPeopleModel("3", "", "", "1", "", "16", "我也能做", "13600000653", "2", 0, "", 0, 1, "", 0, 0);
		// The two models differ in one argument, 3 for paid and 0 for unpaid.
		BIDPeopleListAdapter bidders = new BIDPeopleListAdapter(screen, Arrays.asList(paid, unpaid), "1", "1");
		ListView parent = new ListView(screen);
		// Row 1 is drawn into the view made for row 0, so row 0's deposit label must be hidden
		// again rather than left visible.
		View row = bidders.getView(1, bidders.getView(0, null, parent), parent);
		assertEquals(View.GONE, row.findViewById(R.id.tvManagedTaskMargin).getVisibility());
	}
}
