/*
 * Checks a person's home page as another user sees it, against the stub server. Each test first
 * builds server state with direct posts: it registers a worker, seeds a profile and expertise, and
 * publishes tasks and walks them through their life cycle. Only then does it open the page, so the
 * page reads that state when it loads. The helpers return ids from the server's JSON, open the
 * page and wait until its data block is shown, and pull a list out of the most recently shown
 * dialog. The hire, contact and share flows are checked through the activities the page starts,
 * the dialogs it shows and the server's records.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.SelectTaskTypeFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A person's home page, its reviews and expertise, hiring and contacting from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonHomePageTest {

	@Before
	public void setUp() {
		server();
	}

	static String register(String phone) {
		// Registers with the fixed password pw1234 and returns result.userId from the server's
		// reply.
		return post("User/regist", "phone", phone, "password", "pw1234").optJSONObject("result").optString("userId");
	}

	static String publish(String userId, String content) {
		// Every task has type 2 and price 50, and uses the given text as both title and content;
		// the new task's id comes from result.id.
		return post("Task/publishTask", "create_user_id", userId, "type_id", "2", "task_title", content,
				"task_content", content, "price", "50").optJSONObject("result").optString("id");
	}

	static Activity homePage(String userId, String userName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageFragmentActivity.class);
		intent.putExtra("userId", userId);
		// The first test passes the phone number as userName and expects the title "<name>的主页".
		intent.putExtra("userName", userName);
		Activity page = open(intent);
		// With no isEdit extra this is someone else's page, which shows the hire block and hides
		// the editor button.
		waitUntil("the home page", () -> page.findViewById(R.id.slDataBlock).getVisibility() == View.VISIBLE);
		return page;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView dialogList(int id) {
		// Reads from whichever dialog was shown last, so the result depends on the click made just
		// before.
		Dialog d = ShadowDialog.getLatestDialog();
		return (ListView) d.findViewById(id);
	}

	@Test
	public void homePageShowsTheServersFiguresReviewsAndExpertiseAndHiresIntoAnOngoingTask() throws Exception {
		String worker = register("13100000101");
		// Seeds the worker's profile text and two expertise types, 3 and 12, directly on the
		// server.
		post("User/personHomePageEditProfile", "userId", worker, "profile", "会修电脑");
		post("User/editUserAreasOfExpertiseMulti", "userId", worker, "typeId", "3,12");
		String me = signIn("13100000102", "pw1234");
		// a finished, reviewed task gives the worker a deal, a review and points
		String done = publish(me, "装系统");
		// The steps run in the order the server's task flow needs: the worker replies, the
		// publisher hires the reply, the worker agrees, the worker submits for acceptance, the
		// publisher accepts, and then the publisher reviews with 10 points and the text 很好.
		String reply = post("Task/receiverReceiveTask", "task_id", done, "user_id", worker, "reply_price", "50",
				"content", "我来").optString("replyId");
		post("Task/publisherHireReceiver/token/t/replyId/" + reply);
		post("Task/receiverAgreeHired/token/t/taskId/" + done + "/userId/" + worker);
		post("Task/receiverSubmitAcceptance/token/t/taskId/" + done + "/userId/" + worker);
		post("Task/publisherAcceptance/token/t/taskId/" + done);
		post("User/publisherToReceiverEvaluation", "taskId", done, "receiverId", worker, "points", "10", "content", "很好");
		// Published but never hired, so it is the only task the hire dialog lists, hence a count
		// of 1 further down.
		String ongoing = publish(me, "修打印机");

		Activity page = homePage(worker, "13100000101");
		assertEquals("13100000101", text(page, R.id.tvRealName));
		assertEquals("13100000101的主页", text(page, R.id.tvAppCommonTitleName));
		assertEquals("新人", text(page, R.id.tvLevelName));
		// After one finished deal with one review, the expected figures are a volume of 1, a
		// favourable rate of 100, a composite score of 5.0 and 10 points.
		assertEquals("1", text(page, R.id.tvVolume));
		assertEquals("100", text(page, R.id.tvFavourable));
		assertEquals("5.0", text(page, R.id.tvComposite));
		assertEquals("积分 : 10", text(page, R.id.tvPersonalIntegral));
		assertEquals("会修电脑", text(page, R.id.tvPersonHomeUserInfo));
		assertEquals(View.GONE, page.findViewById(R.id.btnPersonHomeEditor).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.llHireConstantBlock).getVisibility());
		// Reviews and expertise load after the main block, so this waits until the review text and
		// one of the seeded types' names appear.
		waitUntil("reviews and expertise", () -> texts(page).contains("很好") && texts(page).contains("空气净化"));
		assertTrue(texts(page).contains("化妆品"));
		// The reviewer's phone number appears as the review's author.
		assertTrue(texts(page).contains("13100000102"));

		// a review opens its task
		ListView reviews = (ListView) page.findViewById(R.id.lvPersonHomeUserAssess);
		// Clicking the first review must start the task detail screen for the finished task.
		reviews.performItemClick(reviews.getChildAt(0), 0, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(TaskDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(done, detail.getStringExtra("taskId"));

		// share: the page's link
		page.findViewById(R.id.btnAppCommonShare).performClick();
		// The share button starts a chooser; the shared text sits in the Intent carried under
		// EXTRA_INTENT and must end with this user's page path.
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("User/personalHomePage/userId/" + worker));

		// hire: pick the ongoing task, the server records the hire
		page.findViewById(R.id.tvPersonHomeHireHim).performClick();
		// The dialog and its list arrive asynchronously; dialogList is null until the dialog that
		// has lvOngoingTask is the latest one shown.
		waitUntil("the ongoing tasks", () -> dialogList(R.id.lvOngoingTask) != null
				&& dialogList(R.id.lvOngoingTask).getCount() == 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView tasks = dialogList(R.id.lvOngoingTask);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		// A task has to be selected before the hire button; the second test shows the toast that
		// appears when none is chosen.
		idle(1000);
		dialog.findViewById(R.id.btnHireHim).performClick();
		waitUntil("hired", () -> "雇佣成功!".equals(toast()));
		JSONObject hired = post("Task/queryReplyInfo/token/t/taskId/" + ongoing + "/receiverId/" + worker);
		// An is_selected value of 1 in the server's reply record confirms the hire was stored, not
		// just toasted.
		assertEquals(1, hired.getJSONObject("result").getInt("is_selected"));

		// contact: phone dials the worker, chat opens a conversation with him
		page.findViewById(R.id.tvPersonHomeContactHim).performClick();
		ListView modes = dialogList(R.id.lvChatModeList);
		// In the contact dialog, position 1 dials the worker's phone and position 0 opens a chat.
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13100000101", dial.getDataString());
		page.findViewById(R.id.tvPersonHomeContactHim).performClick();
		modes = dialogList(R.id.lvChatModeList);
		modes.performItemClick(modes.getChildAt(0), 0, 0);
		idle(100);
		// The chat choice must leave the worker as the target of the first conversation in the
		// list.
		assertEquals(worker, RongIM.getInstance().getConversationList().get(0).getTargetId());
	}

	@Test
	public void hiringNeedsALoginAnOngoingTaskAndAChoiceAndTheOwnPageOffersEditInstead() throws Exception {
		String worker = register("13100000111");
		// offline: the tip, whose tap loads the page once the network is back
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The current network info is saved and then cleared, so the page starts offline and shows
		// its tip instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageFragmentActivity.class);
		intent.putExtra("userId", worker);
		intent.putExtra("userName", "13100000111");
		Activity page = open(intent);
		assertEquals("网络不给力，请检查网络后点击重新加载", text(page, R.id.tvIsNetWorking));
		assertEquals(View.GONE, page.findViewById(R.id.slDataBlock).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is restored, tapping the tip has to load the page.
		page.findViewById(R.id.tvIsNetWorking).performClick();
		waitUntil("the page loaded", () -> page.findViewById(R.id.slDataBlock).getVisibility() == View.VISIBLE);

		// No one is signed in yet in this test, so the page shows no hire block and has no profile
		// text, only the hint.
		assertEquals(View.GONE, page.findViewById(R.id.llHireConstantBlock).getVisibility());
		assertEquals("没有更多的详细信息!", ((TextView) page.findViewById(R.id.tvPersonHomeUserInfo)).getHint().toString());
		page.findViewById(R.id.tvPersonHomeHireHim).performClick();
		assertEquals("请登录,登录之后才能雇佣他哦!", toast());
		// Gives the expertise and review loads time to finish; with nothing seeded, both blocks
		// stay GONE.
		idle(500);
		assertEquals(View.GONE, page.findViewById(R.id.llExpertiseBlock).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.llUserAssessBlock).getVisibility());

		// no ongoing task: offered to publish one
		String me = signIn("13100000112", "pw1234");
		// A fresh page is opened after signing in, because the first one loaded while signed out.
		Activity second = homePage(worker, "13100000111");
		second.findViewById(R.id.tvPersonHomeHireHim).performClick();
		waitUntil("the publish offer", () -> "您还未发布任务 , 是否马上去发布 ?".equals(
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the one that leads to publishing, which is checked through the
		// task-type screen it starts.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(SelectTaskTypeFragmentActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		// a task but none chosen
		publish(me, "搬箱子");
		// Another fresh page, so that the hire dialog picks up the task just published.
		Activity again = homePage(worker, "13100000111");
		again.findViewById(R.id.tvPersonHomeHireHim).performClick();
		waitUntil("the ongoing tasks", () -> dialogList(R.id.lvOngoingTask) != null);
		// Presses hire with no row selected.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnHireHim).performClick();
		assertEquals("请选择一个任务再进行雇佣", toast());

		// own page: edit button, no hire block
		Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageFragmentActivity.class);
		own.putExtra("userId", me);
		// The user's own page, opened with isEdit 1, must show the edit button instead of the hire
		// block.
		own.putExtra("isEdit", 1);
		Activity mine = open(own);
		waitUntil("own page", () -> mine.findViewById(R.id.slDataBlock).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnPersonHomeEditor).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.llHireConstantBlock).getVisibility());
	}
}
