/*
 * Robolectric tests that drive the task-publishing screens against the stub server: choosing a
 * type and sub-type, filling the publish form with its description, address and voice-note
 * screens, and reading the summary that follows. Tests seed users, addresses or tasks with signIn,
 * address and post, and move between screens with next, which opens whatever the current activity
 * started last. Server replies arrive on the main looper, so each step pumps it with idle or
 * waitUntil. After publishing, the stored task is read back through task, so what the form sent is
 * checked and not only what the summary shows.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmenia.buytime_android.model.SubmitRecommendUserModel;
import com.zalmenia.buytime_android.model.UserSelectTaskTypeModel;
import com.zalmenia.buytime_android.ui.LoginAndRegisterFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.PayListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.PublishingTasksFragmentActivity;
import com.zalmenia.buytime_android.ui.SelectTaskChildrenFragmentActivity;
import com.zalmenia.buytime_android.ui.SelectTaskTypeFragmentActivity;
import com.zalmenia.buytime_android.ui.SubmitCompletedFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDescriptionFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.UserAddAdressFragmentActivity;
import com.zalmenia.buytime_android.ui.UserAddressFragmentActivity;
import com.zalmenia.buytime_android.utils.RecorderAudioHelper;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Choosing the task type, the publish form (with its voice note), the summary. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {

	/**
	 * Runs before every test, so each starts with the server up, a fresh event bus and a cleared
	 * tap guard; screens from earlier tests are never destroyed and would otherwise keep reacting.
	 */
	@Before
	public void setUp() {
		server();
	}

	/**
	 * Clicks the first row whose type name equals name, passing no view and the index as both
	 * position and id; every item must be a UserSelectTaskTypeModel or the cast throws, and the
	 * test fails when no row matches.
	 */
	private static void tapItem(Activity a, int listId, String name) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((UserSelectTaskTypeModel) list.getAdapter().getItem(i)).getTypeName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		fail("no item " + name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the whole text at once without key events; the keys test dispatches real key events
	 * where cursor handling matters.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Adds an address in 广东省深圳市南山区 with a fixed receiver and mobile and returns the server's
	 * addrId; the form shows it as province, city, area and street run together, for example
	 * 广东省深圳市南山区科技园1号.
	 */
	static String address(String userId, String street) throws Exception {
		return post("User/addAddress", "user_id", userId, "receiver", "李四", "province", "广东省", "city", "深圳市",
				"area", "南山区", "address", street, "mobile", "13700000799").getJSONObject("result").getString("addrId");
	}

	/** Opens the publish form as the type screens do. */
	private static Activity form(int typeId, int isEnsure, String typeName) {
		// Carries the same extras the type screens pass; in the voice test, isEnsure 0 goes with a
		// hidden budget block.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishingTasksFragmentActivity.class)
				.putExtra("typeId", typeId).putExtra("isEnsure", isEnsure).putExtra("typeName", typeName);
		return open(i);
	}

	/** Writes title and description on the description screen and comes back. */
	private static void describe(Activity form, String title, String description) {
		// Tapping the description row starts the description screen, which next opens; its done
		// button must finish it, and idle(100) lets the posted work run before that is checked.
		form.findViewById(R.id.rlPleaseEnterTaskDesc).performClick();
		Activity desc = next(form);
		assertTrue(desc instanceof TaskDescriptionFragmentActivity);
		type(desc, R.id.etTaskTitle, title);
		type(desc, R.id.etTaskDescription, description);
		desc.findViewById(R.id.ivTaskDescriptionDone).performClick();
		idle(100);
		assertTrue(desc.isFinishing());
	}

	private static void submit(Activity form) throws Exception {
		// Clears the app's double-tap guard first, since tests press submit again within moments
		// and the guard would otherwise swallow the repeat.
		passTapGuard();
		form.findViewById(R.id.btnSubmitPublishTask).performClick();
	}

	private static JSONObject task(String id) throws Exception {
		// The path already carries a token, so post adds none; the task fields sit under
		// result.task_info.
		return post("Task/taskDetail/token/t/taskId/" + id).getJSONObject("result").getJSONObject("task_info");
	}

	@Test
	public void aTypeWithSubTypesOpensThemAndASubTypeOpensTheFormWithItsDeposit() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.llHomeSendTask).performClick();
		Activity types = next(main);
		assertTrue(types instanceof SelectTaskTypeFragmentActivity);
		AdapterView<?> grid = (AdapterView<?>) types.findViewById(R.id.gvUserSelectTaskType);
		// The type grid fills from a server reply, so the test waits for an adapter before reading
		// it.
		waitUntil("the big types", () -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertTrue(texts(types).containsAll(Arrays.asList("代购", "代办", "家政", "跑腿")));
		// Choosing 家政 closes the type screen and starts the sub-type screen, titled with the
		// chosen name.
		tapItem(types, R.id.gvUserSelectTaskType, "家政");
		assertTrue(types.isFinishing());
		Activity children = next(types);
		assertTrue(children instanceof SelectTaskChildrenFragmentActivity);
		assertEquals("家政", text(children, R.id.tvAppCommonTitleName));
		waitUntil("the sub-types", () -> ((AdapterView<?>) children.findViewById(R.id.ltUserSelectTaskChildrenType)).getAdapter() != null);
		assertTrue(texts(children).containsAll(Arrays.asList("空气净化", "保姆月嫂", "家庭保洁", "粉刷翻新")));
		tapItem(children, R.id.ltUserSelectTaskChildrenType, "保姆月嫂");
		assertTrue(children.isFinishing());
		Activity form = next(children);
		assertTrue(form instanceof PublishingTasksFragmentActivity);
		// 保姆月嫂 reaches the form as typeId 13, and the budget block is shown for it.
		assertEquals(13, form.getIntent().getIntExtra("typeId", 0));
		assertEquals("保姆月嫂", text(form, R.id.tvAppCommonTitleName));
		assertEquals(View.VISIBLE, form.findViewById(R.id.llBudgetAmountBlock).getVisibility());
	}

	@Test
	public void theFormPublishesTitleDescriptionChosenAddressAndPricesAndTheSummaryShowsThem() throws Exception {
		String me = signIn("13700000701", "pw701");
		address(me, "科技园1号");
		address(me, "海岸城2号");
		Activity form = form(13, 1, "保姆月嫂");
		// Of the two addresses, the first one added is shown by default; the button then reads
		// 切换地址, while a user with none sees 新增地址.
		waitUntil("the default address", () -> text(form, R.id.tvShowUserAddress).equals("广东省深圳市南山区科技园1号"));
		assertEquals("切换地址", text(form, R.id.tvCutoverAddress));

		describe(form, "找一位月嫂", "照顾新生儿一个月");
		assertEquals("找一位月嫂", text(form, R.id.etTaskTitle));
		assertEquals("照顾新生儿一个月", text(form, R.id.tvTaskDescriptionContent));
		assertEquals(View.VISIBLE, form.findViewById(R.id.tvTaskDescriptionContent).getVisibility());

		// Switching opens the address list; choosing row 1, the second address, closes it and puts
		// 海岸城2号 on the form.
		form.findViewById(R.id.tvCutoverAddress).performClick();
		Activity list = next(form);
		assertTrue(list instanceof UserAddressFragmentActivity);
		AdapterView<?> addresses = (AdapterView<?>) list.findViewById(R.id.lvUserAddressList);
		waitUntil("my two addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
		addresses.performItemClick(null, 1, 1);
		idle(100);
		assertEquals("广东省深圳市南山区海岸城2号", text(form, R.id.tvShowUserAddress));

		// Reward 80, budget 20 and goods price 50; the summary shows each back as a decimal such
		// as ￥20.0.
		type(form, R.id.etTaskReward, "80");
		type(form, R.id.etBudgetAmount, "20");
		type(form, R.id.etCommodityPrices, "50");
		submit(form);
		waitUntil("the task is published", form::isFinishing);
		Activity summary = next(form);
		assertTrue(summary instanceof SubmitCompletedFragmentActivity);
		assertEquals("找一位月嫂", text(summary, R.id.tvSubmitTaskTitle));
		assertEquals("服务保证金 ：￥20.0", text(summary, R.id.tvProductSecurityDeposit));
		assertEquals("任务赏金   ：￥ 80.0", text(summary, R.id.tvTaskBountyPrice));
		assertEquals("商品大约价格    ：￥50.0", text(summary, R.id.tvProductOfPrice));

		// The summary's taskId extra identifies the new task; the stored record keeps only the
		// street in address and an empty voice_file when no note was recorded.
		JSONObject task = task(summary.getIntent().getStringExtra("taskId"));
		assertEquals("找一位月嫂", task.getString("task_title"));
		assertEquals("照顾新生儿一个月", task.getString("task_content"));
		assertEquals("海岸城2号", task.getString("address"));
		assertEquals(me, task.getString("create_user_id"));
		assertEquals("13", task.getString("type_id"));
		assertEquals("", task.getString("voice_file"));
	}

	/** Records a voice note: the countdown, then the recorder runs (the test writes what the microphone would) until OK or the 2-minute limit. */
	private static void record(Activity form, byte[] sound, boolean untilTheLimit) throws Exception {
		form.findViewById(R.id.llAudioRcorder).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		idle(50);
		// the window manager shows the dialog's window (Robolectric does so for activities only): its clock runs
		ReflectionHelpers.callInstanceMethod(dialog.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		TextView countdown = (TextView) dialog.findViewById(R.id.tvStartRecorderAudioTime);
		// The countdown text changes to 留言最多2分钟 once recording is under way; only then is the file
		// written.
		waitUntil("the recording starts", () -> countdown.getText().toString().equals("留言最多2分钟"));
		// A real 1.2 s passes before the file is written; the voice test then expects the shown
		// duration to be 1 or 2 seconds.
		Thread.sleep(1200);
		Files.write(new File(RecorderAudioHelper.getRecorderAudioABSPath()).toPath(), sound);
		if (untilTheLimit) {
			// 119 s of looper time keeps the dialog open; 3 s more passes the 2-minute limit,
			// which closes it with 录音时间到.
			idle(119_000);
			assertTrue("still recording before 2 minutes", dialog.isShowing());
			idle(3_000);
			assertEquals("录音时间到", toast());
		} else
			dialog.findViewById(R.id.btnRecorderAudioOk).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Returns the drawable resource the view's background came from, which tells the play icon
	 * from the stop icon.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aVoiceNoteIsRecordedPlayedStoppedDeletedAndSentWithTheTask() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String me = signIn("13700000702", "pw702");
		address(me, "科技园3号");
		// Type 2 opened with isEnsure 0: the budget block is hidden, and the voice row stays
		// hidden until a note exists.
		Activity form = form(2, 0, "电子产品");
		assertEquals(View.GONE, form.findViewById(R.id.llBudgetAmountBlock).getVisibility());
		View voice = form.findViewById(R.id.rlPlayAndStopVoice);
		assertEquals(View.GONE, voice.getVisibility());

		record(form, new byte[] {1, 2, 3}, false);
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertTrue(text(form, R.id.tvVoiceDuration).matches("[12]秒"));
		form.findViewById(R.id.llAudioRcorder).performClick();
		idle(10);
		assertEquals("只能添加一个语音描述,请删除后再录音!", toast());

		// Registers a 1500 ms duration for the recorded file so the shadow media player can play
		// it to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RecorderAudioHelper.getRecorderAudioABSPath()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		voice.performClick();
		assertEquals(R.drawable.release_voice_stop, background(voice));
		// 2000 ms is past the 1500 ms clip, so playback completes and the play icon returns; the
		// next two taps start and then stop playback.
		idle(2000);
		assertEquals("played to the end", R.drawable.play_voice, background(voice));
		voice.performClick();
		assertEquals(R.drawable.release_voice_stop, background(voice));
		voice.performClick();
		assertEquals("stopped", R.drawable.play_voice, background(voice));

		// Long press asks for confirmation; confirming deletes the note file and hides the voice
		// row.
		voice.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle(10);
		assertEquals("删除语音成功!", toast());
		assertEquals(View.GONE, voice.getVisibility());
		assertFalse(RecorderAudioHelper.recorderAudioIsExists());

		// Starts with the AMR file header followed by marker text, so the uploaded file can be
		// matched byte for byte.
		byte[] note = "#!AMR\n-note".getBytes("UTF-8");
		record(form, note, true);
		assertEquals(View.VISIBLE, voice.getVisibility());
		describe(form, "", "买一部手机");
		type(form, R.id.etTaskReward, "30");
		submit(form);
		waitUntil("the task is published", form::isFinishing);
		Activity summary = next(form);
		assertEquals("with no title the type name stands in", "电子产品", text(summary, R.id.tvSubmitTaskTitle));
		assertEquals(View.GONE, summary.findViewById(R.id.tvProductSecurityDeposit).getVisibility());
		JSONObject task = task(summary.getIntent().getStringExtra("taskId"));
		// voice_file holds a URL to the uploaded note, whose content must equal the bytes written
		// during recording.
		try (InputStream in = new URL(task.getString("voice_file")).openStream()) {
			assertArrayEquals(note, in.readAllBytes());
		}
	}

	@Test
	public void theFormAsksForTheLoginThenChecksRewardDescriptionAndAFirstAddressBeforePublishing() throws Exception {
		// Registered but not signed in, so no login is stored and the form treats the user as
		// logged out.
		post("User/regist", "phone", "13700000703", "password", "pw703");
		Activity form = form(17, 0, "同城配送");
		assertEquals("新增地址", text(form, R.id.tvCutoverAddress));
		submit(form);
		idle(10);
		assertEquals("登陆之后,发布任务!", toast());

		// While logged out, the address button opens the login screen instead of an address
		// screen.
		form.findViewById(R.id.tvCutoverAddress).performClick();
		Activity login = next(form);
		assertTrue(login instanceof LoginAndRegisterFragmentActivity);
		type(login, R.id.etUserName, "13700000703");
		type(login, R.id.etPassword, "pw703");
		login.findViewById(R.id.btnUserLogin).performClick();
		waitUntil("logged in", login::isFinishing);
		idle(500);
		assertEquals("no address yet", "新增地址", text(form, R.id.tvCutoverAddress));

		// Each submit shows the first check that fails, in this order: reward missing, a reward of
		// "." as a bad amount, the description, then the address.
		submit(form);
		idle(10);
		assertEquals("请填写任务赏金", toast());
		type(form, R.id.etTaskReward, ".");
		submit(form);
		idle(10);
		assertEquals("请填写正确的金额", toast());
		type(form, R.id.etTaskReward, "15");
		submit(form);
		idle(10);
		assertEquals("请填写任务描述", toast());
		describe(form, "送文件", "把文件送到福田");
		submit(form);
		idle(10);
		assertEquals("请选择收货地址", toast());

		form.findViewById(R.id.tvCutoverAddress).performClick();
		Activity add = next(form);
		assertTrue(add instanceof UserAddAdressFragmentActivity);
		// The region goes straight into its text view as 广东省-深圳市-福田区, bypassing the picker; the
		// form later shows it without the dashes.
		type(add, R.id.etAddConsignee, "王五");
		((TextView) add.findViewById(R.id.tvSelectedAddressShow)).setText("广东省-深圳市-福田区");
		type(add, R.id.etAddAddress, "华强北4号");
		type(add, R.id.etMobileNumber, "13700000703");
		add.findViewById(R.id.btnSubmit).performClick();
		waitUntil("the first address", () -> text(form, R.id.tvShowUserAddress).equals("广东省深圳市福田区华强北4号"));
		assertEquals("切换地址", text(form, R.id.tvCutoverAddress));
		submit(form);
		waitUntil("the task is published", form::isFinishing);
		assertEquals("华强北4号", task(next(form).getIntent().getStringExtra("taskId")).getString("address"));
	}

	/**
	 * Sends a key press and release to the view, as a hardware key would, so the edit text inserts
	 * at its cursor.
	 */
	private static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keysTypeWhereTheCursorIsAndARefusedPublishOrACancelledRecordingLeaveTheFormUsable() throws Exception {
		String me = signIn("13700000706", "pw706");
		address(me, "科技园6号");
		Activity form = form(999, 0, "已下架的类型");
		waitUntil("the default address", () -> text(form, R.id.tvShowUserAddress).endsWith("科技园6号"));

		// the description: full-width signs become half-width, keys go in at the cursor, Enter stays
		form.findViewById(R.id.rlPleaseEnterTaskDesc).performClick();
		Activity desc = next(form);
		EditText d = (EditText) desc.findViewById(R.id.etTaskDescription);
		d.setText("修电脑！");
		// Cursor after 修, so 'a' lands between 修 and 电.
		d.setSelection(1);
		key(d, KeyEvent.KEYCODE_A);
		assertEquals("修a电脑!", d.getText().toString());
		d.setSelection(d.length());
		key(d, KeyEvent.KEYCODE_ENTER);
		key(d, KeyEvent.KEYCODE_B);
		assertEquals("修a电脑!\nb", d.getText().toString());
		desc.findViewById(R.id.ivTaskDescriptionDone).performClick();
		idle(100);

		// the recording dialog cancelled: the screen may sleep again
		form.findViewById(R.id.llAudioRcorder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelRecorderAudio).performClick();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// a type the server no longer offers: refused, and the form sends again
		type(form, R.id.etTaskReward, "30");
		for (int i = 0; i < 2; i++) {
			// Clearing the toast record each round makes waitUntil wait for a new refusal rather
			// than the previous one.
			ShadowToast.reset();
			submit(form);
			waitUntil("the refusal", () -> "发布任务失败!".equals(toast()));
		}
		assertFalse(form.isFinishing());
	}

	/** Publishes a task for the type directly on the server and opens the summary as the form does. */
	@Test
	public void theSummaryListsTheProvidersOfTheTypeAndOpensTaskPaymentProviderAndChat() throws Exception {
		// The provider signs in first only to register type 19 as an area of expertise; the second
		// signIn replaces the stored login, so the app acts as me.
		String provider = signIn("13700000705", "pw705");
		post("User/editUserAreasOfExpertiseMulti", "userId", provider, "typeId", "19");
		String me = signIn("13700000704", "pw704");
		// Publishes straight on the server with the fields the form would send; the reply supplies
		// task id, code and prices.
		JSONObject t = post("Task/publishTask", "create_user_id", me, "pre_price", "0.0", "task_content", "买两张车票",
				"type_id", "19", "address_id", "", "price", "40.0", "task_title", "代买车票两张", "goods_price", "300",
				"voice", "", "sign_publish", "x").getJSONObject("result");
		Bundle b = new Bundle();
		b.putString("taskTitle", t.getString("task_title"));
		b.putDouble("prePrice", t.getDouble("pre_price"));
		b.putString("taskId", t.getString("task_id"));
		b.putString("taskTypeId", "19");
		b.putString("taskCode", t.getString("task_code"));
		b.putDouble("price", t.getDouble("price"));
		b.putDouble("goodsPrice", t.getDouble("goods_price"));
		Activity summary = open(new Intent(RuntimeEnvironment.getApplication(), SubmitCompletedFragmentActivity.class).putExtras(b));
		assertEquals("发布完成", text(summary, R.id.tvAppCommonTitleName));
		AdapterView<?> providers = (AdapterView<?>) summary.findViewById(R.id.lvTaskRecomendUserList);
		waitUntil("the providers of the type", () -> providers.getAdapter() != null);
		int row = -1;
		// Finds the provider's row; a later match wins, and -1 stays when none matches.
		for (int i = 0; i < providers.getAdapter().getCount(); i++)
			if (((SubmitRecommendUserModel) providers.getAdapter().getItem(i)).getUserId().equals(provider))
				row = i;
		assertTrue("the provider of 代买车票 is recommended", row >= 0);
		assertTrue(texts(summary).containsAll(Arrays.asList("13700000705", "该用户很懒，没有更新个人简介。")));

		summary.findViewById(R.id.tvSubmitTaskTitle).performClick();
		// getNextStartedActivity takes the started intent off the queue, so each later call sees
		// only the next start.
		Intent detail = shadowOf(summary).getNextStartedActivity();
		assertEquals(TaskDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(t.getString("task_id"), detail.getStringExtra("taskId"));
		// Managed bounty opens payment with payFlag 1, the task's price 40.0 as amount and the
		// task code.
		summary.findViewById(R.id.tvManagedBounty).performClick();
		Intent pay = shadowOf(summary).getNextStartedActivity();
		assertEquals(PayListPageFragmentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("payFlag", 0));
		assertEquals(40.0, pay.getDoubleExtra("orderAmount", 0), 0);
		assertEquals(t.getString("task_code"), pay.getStringExtra("taskCode"));

		providers.performItemClick(null, row, row);
		Intent home = shadowOf(summary).getNextStartedActivity();
		assertEquals(PersonHomePageFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(provider, home.getStringExtra("userId"));
		assertEquals("13700000705", home.getStringExtra("userName"));

		// The item click above passed no view, so a row view is built from the adapter to reach
		// its contact button.
		View item = providers.getAdapter().getView(row, null, providers);
		item.findViewById(R.id.btnContactHim).performClick();
		idle(10);
		assertEquals(provider, RongIM.getInstance().getConversationList().get(0).getTargetId());
	}
}
