package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.zalmenia.buytime_android.adapter.AcceptCompletedTaskAdapter;
import com.zalmenia.buytime_android.adapter.CompletedTaskListAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.ui.AcceptTaskFragmentActivity;
import com.zalmenia.buytime_android.ui.MyAcceptAllTaskFragment;
import com.zalmenia.buytime_android.ui.MyAcceptOngoingTaskFragment;
import com.zalmenia.buytime_android.ui.MyAcceptTaskFragmentActivity;
import com.zalmenia.buytime_android.ui.MyEmployerFragmentActivity;
import com.zalmenia.buytime_android.ui.MyEmployerOngoingTaskFragment;
import com.zalmenia.buytime_android.ui.PayListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.ReplyTextTemplateFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.UserTaskAssessFragmentActivity;
import com.zalmenia.buytime_android.widget.PullRefreshListView;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** My published and taken tasks, quoting for a task, reviewing the taker. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {

	@Before
	public void setUp() throws Exception {
		// Every test seeds its own users and tasks over post, so the server has to be running
		// first.
		server();
	}

	@Test
	public void publishedTasksListByTabPageOnAndOpenTheTaskOrItsReview() throws Exception {
		String taker = register("13800008011");
		// The signed-in user is the one the screens act as; users made by register only serve as
		// seeded partners.
		String me = signIn("13800008010", "secret8");
		// Eleven tasks plus two more make thirteen: a first page of ten and a second page of
		// three.
		for (int i = 1; i <= 11; i++)
			publish(me, "发布" + i, "0");
		String done = publish(me, "已完成任务", "0");
		String reviewed = publish(me, "已评论任务", "0");
		// Both end up completed, but only reviewed gets an evaluation, so the completed tab shows
		// one row in each review state.
		finish(done, taker);
		finish(reviewed, taker);
		post("User/publisherToReceiverEvaluation", "receiverId", taker, "taskId", reviewed, "content", "好", "points", "10");

		Activity screen = Robolectric.buildActivity(MyEmployerFragmentActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpUserOngoingTask);
		ListView all = list(pager, 0, R.id.lvUserSelfOngoingTask);
		// The first page holds ten rows, newest first, so the last task published heads the list.
		waitUntil("first page of all tasks", () -> rows(all) == 10);
		assertEquals("已评论任务", row(all, 0, R.id.tvMyEmployerAllTaskTitle));
		loadMore(all);
		// Going idle at the bottom appends page two: 13 - 10 = 3 more rows, with the oldest task,
		// 发布1, last at index 12.
		waitUntil("second page appended", () -> rows(all) == 13);
		assertEquals("发布1", row(all, 12, R.id.tvMyEmployerAllTaskTitle));

		all.performItemClick(all.getChildAt(0), 0, 0);
		// The started intent is read from the shadow, so the task id of the tapped row can be
		// checked without the detail screen running.
		Intent opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(TaskDetailFragmentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(reviewed, opened.getStringExtra("taskId"));

		TextView allTab = (TextView) screen.findViewById(R.id.tvAllTaskPageName);
		TextView ongoingTab = (TextView) screen.findViewById(R.id.tvOngoingPageName);
		TextView doneTab = (TextView) screen.findViewById(R.id.tvCompletedTaskPageName);
		// Swiping recolours the tab labels: the current one gets the highlight colour and the
		// others grey.
		pager.setCurrentItem(1);
		idle(500);
		assertEquals(0xFF3AB3DC, ongoingTab.getCurrentTextColor());
		assertEquals(0xFF9D9E9E, allTab.getCurrentTextColor());
		ListView ongoing = list(pager, 1, R.id.lvUserSelfOngoingTask);
		waitUntil("ongoing tasks", () -> rows(ongoing) == 10);
		// The two completed tasks are left out, so the ongoing tab starts at the newest open task,
		// 发布11, and holds ten of the eleven.
		assertEquals("发布11", row(ongoing, 0, R.id.tvMyEmployerAllTaskTitle));

		// Tapping the completed tab's header moves the pager as well.
		screen.findViewById(R.id.llCompletedTaskTopMenuBlock).performClick();
		idle(500);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xFF3AB3DC, doneTab.getCurrentTextColor());
		assertEquals(0xFF9D9E9E, ongoingTab.getCurrentTextColor());
		ListView completed = list(pager, 2, R.id.lvSelfCompletedTaskList);
		waitUntil("completed tasks", () -> rows(completed) == 2);
		// reviewed was published after done, so it is the first row.
		TextView reviewedButton = (TextView) completed.getChildAt(0).findViewById(R.id.tvCompletedReview);
		TextView reviewButton = (TextView) completed.getChildAt(1).findViewById(R.id.tvCompletedReview);
		assertEquals("已评论", reviewedButton.getText().toString());
		// A reviewed task's button is disabled; the other button opens the review form with that
		// task's id and the taker's id.
		assertFalse(reviewedButton.isEnabled());
		assertEquals("待评论", reviewButton.getText().toString());
		reviewButton.performClick();
		Activity assess = next(screen);
		assertTrue(assess instanceof UserTaskAssessFragmentActivity);
		assertEquals(done, assess.getIntent().getStringExtra("taskId"));
		assertEquals(taker, assess.getIntent().getStringExtra("receiverId"));
	}

	@Test
	public void takenTasksListByTabWithDatesAndRatingAndPullDownRefresh() throws Exception {
		String boss = register("13800008021");
		String me = signIn("13800008020", "secret8");
		String quoted = publish(boss, "报过价的任务", "0");
		// One task is only quoted; the next is finished and then rated by the publisher with 9
		// points.
		quote(quoted, me);
		String done = publish(boss, "做完的任务", "0");
		finish(done, me);
		post("User/publisherToReceiverEvaluation", "receiverId", me, "taskId", done, "content", "好", "points", "9");
		// The list cuts down the server's timestamps: create_time keeps characters 5 to 10 (MM-dd
		// of a yyyy-MM-dd hh:mm:ss value) and end_time keeps the date part, characters 0 to 10.
		JSONObject doneTask = post("Task/taskDetail/taskId/" + done + "/userId/" + me).getJSONObject("result")
				.getJSONObject("task_info");

		Activity screen = Robolectric.buildActivity(MyAcceptTaskFragmentActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpUserOngoingTask);
		ListView all = list(pager, 0, R.id.lvUserSelfOngoingTask);
		waitUntil("all taken tasks", () -> rows(all) == 2);
		assertEquals("做完的任务", row(all, 0, R.id.tvAllItemTaskTitle));
		// The quote helper always offers 40, which the row shows as 40.0.
		assertEquals("回复价格：￥40.0", row(all, 0, R.id.tvTaskReplayPrice));
		assertEquals(doneTask.getString("create_time").substring(5, 10), row(all, 0, R.id.tvTaskCreateTime));

		// A quote made after the first load appears only once a pull-down refresh reloads page
		// one.
		quote(publish(boss, "新报价的任务", "0"), me);
		pull(all);
		waitUntil("refreshed list", () -> rows(all) == 3);
		assertEquals("新报价的任务", row(all, 0, R.id.tvAllItemTaskTitle));

		screen.findViewById(R.id.llOngoingTaskTopMenuBlock).performClick();
		ListView ongoing = list(pager, 1, R.id.lvUserAcceptfOngoingTask);
		// Only the quoted task is still ongoing; the finished one has moved to the completed tab.
		waitUntil("ongoing taken tasks", () -> rows(ongoing) == 1);
		assertEquals("报过价的任务", row(ongoing, 0, R.id.tvAllItemTaskTitle));

		pager.setCurrentItem(2);
		idle(500);
		assertEquals(0xFF3AB3DC, ((TextView) screen.findViewById(R.id.tvCompletedTaskPageName)).getCurrentTextColor());
		ListView completed = list(pager, 2, R.id.lvAcceptCompletedTaskList);
		waitUntil("completed taken tasks", () -> rows(completed) == 1);
		// The publisher's 9-point evaluation shows as the row's rating label.
		assertEquals("好评", row(completed, 0, R.id.tvCompletedAssess));
		assertEquals("结束时间：" + doneTask.getString("end_time").substring(0, 10), row(completed, 0, R.id.tvTaskCreateTime));
		completed.performItemClick(completed.getChildAt(0), 0, 0);
		assertEquals(done, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("taskId"));
	}

	@Test
	public void publishedTabsReloadPageOneKeepTheirRowsWhenRebuiltAndEndTheirLoadingOffline() throws Exception {
		String taker = register("13800008061");
		String me = signIn("13800008060", "secret8");
		for (int i = 1; i <= 11; i++)
			publish(me, "进行" + i, "0");
		// Eleven open tasks and one finished task, so the ongoing tab pages ten and then one.
		finish(publish(me, "完成了", "0"), taker);
		Activity screen = Robolectric.buildActivity(MyEmployerFragmentActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpUserOngoingTask);
		ListView ongoing = list(pager, 1, R.id.lvUserSelfOngoingTask);
		waitUntil("first page", () -> rows(ongoing) == 10);
		loadMore(ongoing);
		waitUntil("second page", () -> rows(ongoing) == 11);
		// The event-bus refresh reloads only page one, so the count drops back from 11 to 10.
		refresh(MyEmployerOngoingTaskFragment.EVENT_BUS_TAG);
		waitUntil("the first page again", () -> rows(ongoing) == 10);

		Fragment page = page(screen, 1);
		// The rebuilt view is a new list; it must show the fragment's ten held rows once its
		// reload ends.
		ListView rebuilt = (ListView) rebuild(page).findViewById(R.id.lvUserSelfOngoingTask);
		waitUntil("the rebuilt page loaded", () -> !loading(page));
		assertEquals(10, rows(rebuilt));
		// After the queue swap the next load fails; the loading block must be hidden even so.
		List<String> failed = offline(page);
		rebuild(page);
		waitUntil("the load failed", () -> failed.size() == 1);
		assertFalse(loading(page));

		Fragment done = page(screen, 2);
		List<String> lost = offline(done);
		// The completed tab's reload fails offline, but the one row it already held stays.
		ListView completed = (ListView) rebuild(done).findViewById(R.id.lvSelfCompletedTaskList);
		waitUntil("the load failed", () -> lost.size() == 1);
		assertFalse(loading(done));
		assertEquals(1, rows(completed));
		// Each load-more after a failure asks for page two again, so the third failed URL still
		// ends with /pageNum/2: a failed page is not counted as loaded.
		loadMore(completed);
		waitUntil("page two failed", () -> lost.size() == 2);
		loadMore(completed);
		waitUntil("page two failed again", () -> lost.size() == 3);
		assertTrue(lost.get(2), lost.get(2).endsWith("/pageNum/2"));
	}

	@Test
	public void takenTabsShowTheEmptyTipReloadPageOneKeepTheirRowsWhenRebuiltAndEndTheirLoadingOffline() throws Exception {
		String boss = register("13800008071");
		String other = register("13800008072");
		String me = signIn("13800008070", "secret8");
		Activity screen = Robolectric.buildActivity(MyAcceptTaskFragmentActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpUserOngoingTask);
		ListView all = list(pager, 0, R.id.lvUserSelfOngoingTask);
		ListView ongoing = list(pager, 1, R.id.lvUserAcceptfOngoingTask);
		Fragment allPage = page(screen, 0);
		Fragment page = page(screen, 1);
		// me has no tasks yet, so the ongoing tab's first load ends with the empty tip shown.
		waitUntil("the first load", () -> !loading(page));
		assertEquals(View.VISIBLE, tip(page));

		String task = publish(boss, "报过价的任务", "0");
		quote(task, me);
		// Two rounds in which both tabs are reloaded over the event bus, each round waited out,
		// before the rows are counted.
		for (int i = 0; i < 2; i++) {
			refresh(MyAcceptAllTaskFragment.EVENT_BUS_TAG);
			refresh(MyAcceptOngoingTaskFragment.EVENT_BUS_TAG);
			waitUntil("the reload", () -> !loading(allPage) && !loading(page));
		}
		assertEquals(1, rows(all));
		assertEquals(1, rows(ongoing));

		ListView rebuilt = (ListView) rebuild(page).findViewById(R.id.lvUserAcceptfOngoingTask);
		waitUntil("the rebuilt page loaded", () -> !loading(page));
		assertEquals(1, rows(rebuilt));
		// Another taker is quoted, hired and agrees, so the task leaves my ongoing tab; the
		// pull-down empties the rebuilt list and brings back the tip.
		post("Task/publisherHireReceiver", "replyId", quote(task, other));
		post("Task/receiverAgreeHired", "taskId", task, "userId", other);
		pull(rebuilt);
		waitUntil("the task left", () -> rows(rebuilt) == 0);
		assertEquals(View.VISIBLE, tip(page));

		// A failed load on an empty tab still ends loading and leaves the tip visible.
		List<String> failed = offline(page);
		rebuild(page);
		waitUntil("the load failed", () -> failed.size() == 1);
		assertFalse(loading(page));
		assertEquals(View.VISIBLE, tip(page));
	}

	@Test
	public void quoteIsSentAndShownADepositOpensThePayPageARefusalShowsTheServersMessage() throws Exception {
		String boss = register("13800008031");
		// pre_price carries the deposit: 0 for one task and 20 for the other.
		String plain = publish(boss, "不要保证金", "0");
		String guarded = publish(boss, "要保证金", "20");
		signIn("13800008030", "secret8");

		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), TaskDetailFragmentActivity.class)
				.putExtra("taskId", plain));
		TextView quoteButton = (TextView) detail.findViewById(R.id.tvTaskDetailAcceptTask);
		// The quote button only becomes visible once the detail has loaded.
		waitUntil("quote button", () -> quoteButton.getVisibility() == View.VISIBLE);
		assertEquals("给TA报价", quoteButton.getText().toString());
		quoteButton.performClick();
		Activity quote = next(detail);
		assertTrue(quote instanceof AcceptTaskFragmentActivity);
		// With no deposit the deposit line is hidden and the submit button reads as a plain
		// finish.
		assertEquals(View.GONE, quote.findViewById(R.id.tvTaskSecurityDeposit).getVisibility());
		TextView submit = (TextView) quote.findViewById(R.id.btnSubmit);
		assertEquals("完成", submit.getText().toString());
		((EditText) quote.findViewById(R.id.etAcceptTaskEmployerSay)).setText("我下午就能办好");
		// Each submit first passes the tap guard so it is not dropped as a double tap; a missing
		// price and then a lone dot are refused by toasts.
		passTapGuard();
		submit.performClick();
		assertEquals("请填写回复的价格", toast());
		passTapGuard();
		((EditText) quote.findViewById(R.id.etAcceptTaskBackprcie)).setText(".");
		submit.performClick();
		assertEquals("请填写正确的价格", toast());
		passTapGuard();
		((EditText) quote.findViewById(R.id.etAcceptTaskBackprcie)).setText("45");
		submit.performClick();
		// A valid quote closes the form, turns the detail's button to the quoted state, and leaves
		// the server holding the content and the price 45.
		waitUntil("quote accepted", () -> quote.isFinishing());
		assertEquals(quote.getString(R.string.accept_task_success), toast());
		waitUntil("task shows the quote", () -> quoteButton.getText().toString().equals("已报价"));
		JSONObject bid = post("Task/getOfferedReceiver/taskId/" + plain).getJSONArray("result").getJSONObject(0);
		assertEquals("我下午就能办好", bid.getString("content"));
		assertEquals(45.0, bid.getDouble("reply_price"), 0);

		// acceptTask builds the form's intent directly; a second quote from the same user is
		// refused, the server's message is toasted and the form stays open.
		Activity again = open(acceptTask(plain, 0));
		((EditText) again.findViewById(R.id.etAcceptTaskEmployerSay)).setText("再报一次");
		((EditText) again.findViewById(R.id.etAcceptTaskBackprcie)).setText("30");
		passTapGuard();
		again.findViewById(R.id.btnSubmit).performClick();
		waitUntil("refusal", () -> "您已经报过价了".equals(toast()));
		assertFalse(again.isFinishing());

		// With a deposit of 20 the form shows the amount, and on success it opens the pay page
		// with amount 20.0, payFlag 3, the task title and the reply id the server created.
		Activity deposit = open(acceptTask(guarded, 20));
		assertEquals("此任务需要托管保证金：￥20.0", ((TextView) deposit.findViewById(R.id.tvTaskSecurityDeposit)).getText().toString());
		TextView pay = (TextView) deposit.findViewById(R.id.btnSubmit);
		assertEquals("提交并托管赏金", pay.getText().toString());
		((EditText) deposit.findViewById(R.id.etAcceptTaskEmployerSay)).setText("交保证金");
		((EditText) deposit.findViewById(R.id.etAcceptTaskBackprcie)).setText("60");
		passTapGuard();
		pay.performClick();
		waitUntil("deposit quote accepted", () -> deposit.isFinishing());
		Intent payPage = org.robolectric.Shadows.shadowOf(deposit).getNextStartedActivity();
		assertEquals(PayListPageFragmentActivity.class.getName(), payPage.getComponent().getClassName());
		assertEquals(20.0, payPage.getDoubleExtra("orderAmount", 0), 0);
		assertEquals(3, payPage.getIntExtra("payFlag", 0));
		assertEquals("要保证金", payPage.getStringExtra("taskTitle"));
		String replyId = post("Task/getOfferedReceiver/taskId/" + guarded).getJSONArray("result").getJSONObject(0)
				.getString("reply_id");
		assertEquals(replyId, payPage.getStringExtra("replyId"));
	}

	@Test
	public void templatesFillTheReplyOrOfferToCreateOne() throws Exception {
		String boss = register("13800008051");
		String task = publish(boss, "模板任务", "0");
		String me = signIn("13800008050", "secret8");
		Activity quote = open(acceptTask(task, 0));
		// With no templates, the button offers to create one in a dialog, and confirming opens the
		// template screen.
		quote.findViewById(R.id.btnTextTemplate).performClick();
		waitUntil("offer to create a template", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(texts(offer).contains("您没有回复模板，是否现在去创建 ？"));
		button(offer, "确定").performClick();
		assertTrue(next(quote) instanceof ReplyTextTemplateFragmentActivity);

		// The two templates added on the server are listed on the next tap; picking position 1
		// fills in the second one and closes the dialog.
		post("User/addUserTextTemplate", "userId", me, "textTemplate", "您好，这个我熟");
		post("User/addUserTextTemplate", "userId", me, "textTemplate", "马上出发");
		quote.findViewById(R.id.btnTextTemplate).performClick();
		waitUntil("template list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lvReplyTemplateList) != null);
		Dialog pick = ShadowDialog.getLatestDialog();
		ListView list = (ListView) pick.findViewById(R.id.lvReplyTemplateList);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("马上出发", ((EditText) quote.findViewById(R.id.etAcceptTaskEmployerSay)).getText().toString());
		assertFalse(pick.isShowing());
	}

	@Test
	public void reviewNeedsARatingThenTheTaskAndTheListShowItReviewed() throws Exception {
		String taker = register("13800008041");
		String me = signIn("13800008040", "secret8");
		String task = publish(me, "待评价任务", "0");
		finish(task, taker);
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), TaskDetailFragmentActivity.class)
				.putExtra("taskId", task));
		// The detail screen stays alive, so it can later be checked to hide its review button by
		// itself.
		View commentButton = detail.findViewById(R.id.btnCommentTask);
		waitUntil("task offers a review", () -> commentButton.getVisibility() == View.VISIBLE);

		Activity screen = Robolectric.buildActivity(MyEmployerFragmentActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpUserOngoingTask);
		pager.setCurrentItem(2);
		ListView completed = list(pager, 2, R.id.lvSelfCompletedTaskList);
		waitUntil("completed task", () -> rows(completed) == 1);
		completed.getChildAt(0).findViewById(R.id.tvCompletedReview).performClick();
		Activity assess = next(screen);
		View submit = assess.findViewById(R.id.btnSubmitUserAssess);
		((EditText) assess.findViewById(R.id.etUserAssess)).setText("又快又好");
		// Text alone is refused until a rating is chosen.
		submit.performClick();
		assertEquals("请选择评分等级", toast());
		((RatingBar) assess.findViewById(R.id.rabUserScore)).setRating(4f);
		passTapGuard();
		submit.performClick();
		waitUntil("review sent", () -> assess.isFinishing());
		assertEquals("评论成功!", toast());

		// Both the earlier detail screen and the published list update after the review, without
		// either being reopened.
		waitUntil("task shows it reviewed", () -> commentButton.getVisibility() == View.GONE);
		waitUntil("list shows it reviewed", () -> rows(completed) == 1
				&& row(completed, 0, R.id.tvCompletedReview).equals("已评论"));
		assertFalse(completed.getChildAt(0).findViewById(R.id.tvCompletedReview).isEnabled());
		JSONObject info = post("Task/taskDetail/taskId/" + task + "/userId/" + taker).getJSONObject("result")
				.getJSONObject("task_info");
		// The server marks the task as commented, and the 4-star rating is read back as eval 3.
		assertEquals(1, info.getInt("isComment"));
		assertEquals(3, info.getInt("eval"));

		// Reopening the same form for an already reviewed task ends in a failure toast.
		Activity twice = open(assess.getIntent());
		((RatingBar) twice.findViewById(R.id.rabUserScore)).setRating(1f);
		passTapGuard();
		twice.findViewById(R.id.btnSubmitUserAssess).performClick();
		waitUntil("second review refused", () -> "评论失败!".equals(toast()));
	}

	@Test
	public void reusedRowsShowTheirOwnTasksReviewState() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(screen);
		// completedRow takes the id, the review flag and the eval; the first row is reviewed and
		// the second is not.
		TaskInfoModel reviewed = completedRow("1", 1, 0);
		TaskInfoModel open = completedRow("2", 0, 0);
		CompletedTaskListAdapter published = new CompletedTaskListAdapter(screen, java.util.Arrays.asList(reviewed, open), 1);
		// The row built for the reviewed task is passed back as the convertView for the open task,
		// which must reset the text and enabled state it took over.
		View row = published.getView(0, null, parent);
		row = published.getView(1, row, parent);
		TextView review = (TextView) row.findViewById(R.id.tvCompletedReview);
		assertEquals("待评论", review.getText().toString());
		assertTrue(review.isEnabled());

		TaskInfoModel rated = completedRow("3", 1, 2);
		AcceptCompletedTaskAdapter taken = new AcceptCompletedTaskAdapter(screen, java.util.Arrays.asList(open, rated));
		// For taken tasks the rated row, with eval 2, shows 中评 even though it reuses the view of
		// an unrated row.
		row = taken.getView(1, taken.getView(0, null, parent), parent);
		TextView label = (TextView) row.findViewById(R.id.tvCompletedAssess);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("中评", label.getText().toString());

		// With 2 as its last argument, the published-list adapter puts the same rating label in
		// its review field.
		CompletedTaskListAdapter received = new CompletedTaskListAdapter(screen, java.util.Arrays.asList(open, rated), 2);
		label = (TextView) received.getView(1, received.getView(0, null, parent), parent).findViewById(R.id.tvCompletedReview);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("中评", label.getText().toString());
	}

	// ---- helpers ----

	private static void refresh(String tag) {
		// Posting an EventBean that carries a tab's tag on the default bus is how these tests ask
		// that tab to reload its first page.
		EventBean event = new EventBean();
		event.setTag(tag);
		EventBus.getDefault().post(event);
	}

	@SuppressWarnings("unchecked")
	private static Fragment page(Activity screen, int tab) throws Exception {
		// Reads the activity's private mFragmentLists; the list index is the tab position, and an
		// activity without the field throws NoSuchFieldException.
		Field pages = screen.getClass().getDeclaredField("mFragmentLists");
		pages.setAccessible(true);
		return ((List<Fragment>) pages.get(screen)).get(tab);
	}

	/** Drops a tab's view and builds a new one, as a pager does with pages past its limit; returns the new view. */
	private static View rebuild(Fragment page) {
		// Detach and attach, each run at once with executePendingTransactions, destroy and
		// recreate the fragment's view while the fragment object and its fields remain.
		FragmentManager fm = page.getFragmentManager();
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		// This is the new view, so any list found before the rebuild is stale.
		return page.getView();
	}

	private static boolean loading(Fragment page) {
		// A visible loading block means a request is still outstanding, which is why callers wait
		// on this check.
		return page.getView().findViewById(R.id.llSelfOnGoingTaskLoading).getVisibility() == View.VISIBLE;
	}

	private static int tip(Fragment page) {
		// Returns the empty tip's visibility constant, for example View.VISIBLE when the list has
		// no rows.
		return page.getView().findViewById(R.id.tvSelfOnGoingTaskTips).getVisibility();
	}

	/**
	 * Gives the tab a request queue with no connection; the list returned gets each request's URL once
	 * its failure has reached the tab.
	 */
	private static List<String> offline(Fragment page) throws Exception {
		List<String> failed = new ArrayList<String>();
		Handler main = new Handler(Looper.getMainLooper());
		// The network lambda throws NoConnectionError for every request, so each request fails
		// without touching a socket; the queue has a single dispatcher thread.
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			throw new NoConnectionError();
		}, 1, new ExecutorDelivery(main) {
			@Override
			public void postError(Request<?> request, VolleyError error) {
				super.postError(request, error);
				// The URL is added in a second post queued after the delivered error, so a URL in
				// the list means the tab has already handled that failure.
				main.post(() -> failed.add(request.getUrl()));
			}
		});
		queue.start();
		// Replaces the fragment's private mRequestQueue; requests made afterwards, such as on the
		// next rebuild, go to the failing queue.
		Field field = page.getClass().getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		field.set(page, queue);
		return failed;
	}

	private static String register(String phone) throws Exception {
		post("User/regist", "phone", phone, "password", "secret8");
		// The user id comes from the login reply; every seeded user shares the password secret8.
		return post("User/login", "account", phone, "password", "secret8").getString("userId");
	}

	/** Publishes on the server with the fields the publish screen sends. */
	private static String publish(String userId, String title, String deposit) throws Exception {
		// pre_price carries the deposit, and the new task's id comes back as result.task_id.
		JSONObject r = post("Task/publishTask", "create_user_id", userId, "pre_price", deposit, "task_content",
				title + "的内容", "type_id", "2", "address_id", "", "price", "50", "task_title", title, "goods_price", "0",
				"voice", "");
		return r.getJSONObject("result").getString("task_id");
	}

	private static Intent acceptTask(String taskId, double deposit) throws Exception {
		// The form's intent needs the task code and title, read here from the server's task
		// detail, plus the deposit as a double extra.
		JSONObject task = post("Task/taskDetail/taskId/" + taskId + "/userId/0").getJSONObject("result")
				.getJSONObject("task_info");
		return new Intent(RuntimeEnvironment.getApplication(), AcceptTaskFragmentActivity.class).putExtra("taskId", taskId)
				.putExtra("taskCode", task.getString("task_code")).putExtra("taskTitle", task.getString("task_title"))
				.putExtra("taskSecurityDeposit", deposit);
	}

	private static TaskInfoModel completedRow(String id, int isComment, int eval) {
		// Only the id, the review flag and the eval differ between rows; the other fields get
		// fixed values.
		TaskInfoModel m = new TaskInfoModel();
		m.setId(id);
		m.setTaskTitle("任务" + id);
		m.setPrice("10");
		m.setEndTime("2026-06-12 10:00:00");
		m.setIsComment(isComment);
		m.setEval(eval);
		m.setAddress("");
		m.setTaskContent("");
		return m;
	}

	private static List<String> texts(Dialog dialog) {
		List<String> out = new ArrayList<String>();
		// Collects the text of every visible, non-empty TextView under the dialog's window, in
		// tree order.
		collect(dialog.getWindow().getDecorView(), out, null);
		return out;
	}

	private static View button(Dialog dialog, String text) {
		List<View> found = new ArrayList<View>();
		// Matches the exact text; the first match in tree order is returned, and no match throws
		// IndexOutOfBoundsException.
		collect(dialog.getWindow().getDecorView(), new ArrayList<String>(), v -> {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				found.add(v);
		});
		return found.get(0);
	}

	private static void collect(View view, List<String> out, java.util.function.Consumer<View> each) {
		// A hidden view hides its whole subtree, so nothing beneath it is visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (each != null)
			each.accept(view);
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out, each);
	}

	private static String quote(String taskId, String taker) throws Exception {
		// The reply id returned here is what publisherHireReceiver needs.
		return post("Task/receiverReceiveTask", "task_id", taskId, "user_id", taker, "content", "我来",
				"reply_price", "40", "sign_reply", "x").getString("replyId");
	}

	/** Drags the list down as a finger would, which pulls the frame around it to refresh. */
	private static void pull(ListView list) {
		// Events go to the list's parent frame, which takes the drag: the finger goes down at y 50
		// and moves in 30 px steps to y 600 before lifting.
		View frame = (View) list.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int y = 60; y <= 600; y += 30)
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 300, 600, 0));
		// the frame springs back by reposting itself at once: step the clock frame by frame, as a screen does
		for (int i = 0; i < 100; i++) {
			// runOneTask runs a single queued task, and the 16 ms clock step makes the next
			// reposted frame due; 100 steps cover 1.6 s.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
		}
	}

	/** The taker quotes, is hired, agrees, delivers and the publisher accepts (on the server). */
	private static void finish(String taskId, String taker) throws Exception {
		// Each step needs the state the one before it left on the server, so the order is fixed.
		String replyId = quote(taskId, taker);
		post("Task/publisherHireReceiver", "replyId", replyId);
		post("Task/receiverAgreeHired", "taskId", taskId, "userId", taker);
		post("Task/receiverSubmitAcceptance", "taskId", taskId, "userId", taker);
		post("Task/publisherAcceptance", "taskId", taskId);
	}

	/** The pager keeps all three tabs and adds their pages in tab order. */
	private static ListView list(ViewPager pager, int tab, int id) {
		// Waiting for all three children makes the child index equal to the tab index.
		waitUntil("tab " + tab, () -> pager.getChildCount() == 3);
		return (ListView) pager.getChildAt(tab).findViewById(id);
	}

	/** Lays the list out tall enough for every row, then counts the task rows. */
	private static int rows(ListView list) {
		// A ListView has no row children until it is laid out, so row() and getChildAt need this
		// pass; 4000 px leaves room for every row these tests load.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		// Counts from the adapter minus the footer views, for example 11 items with one footer
		// give 10 rows; a list with no adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String row(ListView list, int position, int id) {
		// Reads a laid-out child, so call rows() first; the child index equals the adapter
		// position only while the list is not scrolled.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Reports an idle scroll state straight to the pull-refresh list, which is what makes it load
	 * the next page.
	 */
	private static void loadMore(ListView list) {
		((PullRefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
