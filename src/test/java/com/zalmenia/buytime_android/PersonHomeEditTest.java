/*
 * Drives the user's own home-page editing flow end to end in Robolectric against the stub server.
 * Each test signs in, opens its own home page in edit mode, goes into the editor or the expertise
 * screen, and then checks three things: the screen it came from, the home page behind it, and what
 * the server returns afterwards. The static helpers get clicks past the app's double-click guard,
 * open the own page, and run the open-type-submit cycle for one editor row. The last test sets the
 * shared StubServer.unreachable field and has to clear it in finally so that later tests see a
 * reachable server.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.PersonHomeEditFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonHomePageFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonalExpertiseFragmentActivity;
import com.zalmenia.buytime_android.ui.PersonalProfileFragmentActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home-page editor, the profile and the expertise, from the own home page. */
@RunWith(RobolectricTestRunner.class)
public class PersonHomeEditTest {

	@Before
	public void setUp() {
		server();
	}

	/** Clicks past the code's double-click guard (Utils.isFastClick, 800 ms). */
	static void click(View v) {
		// Without this wait, a click coming soon after an earlier helper's click could be
		// swallowed, and the test would then wait for a screen that never opens.
		passTapGuard();
		v.performClick();
	}

	/** A finger's tap (down and up), which a disabled view ignores. */
	static void tap(View v) {
		passTapGuard();
		// Both events use one timestamp and the point (1,1), so they make a zero-length tap at the
		// view's corner. Unlike performClick, dispatching touch events goes through the view's
		// enabled state, which lets a test show that a disabled button does nothing.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lets the main-looper work queued by the tap run before the caller checks anything.
		idle(100);
	}

	static String text(Activity a, int id) {
		// Also reads EditText fields, since EditText is a TextView; a view of any other type
		// throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity ownPage(String me) {
		// The isEdit extra of 1 marks the page as the user's own; PersonHomePageTest shows that
		// this shows the editor button and hides the hire block.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageFragmentActivity.class);
		own.putExtra("userId", me);
		own.putExtra("isEdit", 1);
		Activity page = open(own);
		// Visibility of slDataBlock is the sign that the page has loaded; the offline case in
		// PersonHomePageTest shows it GONE. Returning earlier would let callers click on a page
		// that is still empty.
		waitUntil("own page", () -> page.findViewById(R.id.slDataBlock).getVisibility() == View.VISIBLE);
		return page;
	}

	/** Opens the screen an editor row leads to, types the value and submits it. */
	static void edit(Activity editor, int row, int field, int submit, String value) throws Exception {
		click(editor.findViewById(row));
		// The row click's started activity is the edit screen; the value is set directly, with no
		// keyboard involved.
		Activity screen = next(editor);
		((EditText) screen.findViewById(field)).setText(value);
		click(screen.findViewById(submit));
		// Success is measured by the edit screen closing itself; callers then read the editor's
		// row label, which should already hold the new value.
		waitUntil("the edit saved", () -> screen.isFinishing());
	}

	@Test
	public void editorEditsNameEmailWeChatIdAndProfileAndTheHomePageShowsTheProfile() throws Exception {
		String me = signIn("13100000201", "pw1234");
		Activity page = ownPage(me);
		click(page.findViewById(R.id.btnPersonHomeEditor));
		Activity editor = next(page);
		assertTrue(editor instanceof PersonHomeEditFragmentActivity);
		assertEquals("个人主页信息编辑", text(editor, R.id.tvAppCommonTitleName));
		assertEquals("", text(editor, R.id.tvPersonalProfile));

		// Cleared at this point so the plain-http check further down only sees requests made by
		// these four edits, not those from sign-in or page loading.
		StubServer.CLEARTEXT.clear();
		edit(editor, R.id.llEditUserName, R.id.etNickNameUpdate, R.id.btnSubmit, "小王");
		assertEquals("小王", text(editor, R.id.tvUserName));
		edit(editor, R.id.llEditUserEmail, R.id.etEmail, R.id.btnSubmit, "wang@example.com");
		assertEquals("wang@example.com", text(editor, R.id.tvUserEmail));
		edit(editor, R.id.llEditWeChatID, R.id.etWeChatID, R.id.btnSubmit, "wang_2016");
		assertEquals("wang_2016", text(editor, R.id.tvUserWeCahtID));

		click(editor.findViewById(R.id.llEditPersonalProfile));
		Activity profile = next(editor);
		assertTrue(profile instanceof PersonalProfileFragmentActivity);
		// Submitting an empty profile first must only raise the required-field toast and leave the
		// screen open.
		click(profile.findViewById(R.id.btnSubmit));
		assertEquals("请填写个人简介", toast());
		((EditText) profile.findViewById(R.id.etPersonalProfile)).setText("周末可以帮忙搬家");
		click(profile.findViewById(R.id.btnSubmit));
		waitUntil("profile saved", () -> "修改资料成功!".equals(toast()));
		assertTrue(profile.isFinishing());
		// Checks that none of the four form field names, for name, email, WeChat id and profile,
		// appears in what the stub server recorded as sent over plain http.
		for (String field : new String[] {"real_name", "email", "we_chart_id", "profile"})
			assertFalse(field + " went over plain http", StubServer.CLEARTEXT.contains(field));
		assertEquals("周末可以帮忙搬家", text(editor, R.id.tvPersonalProfile));
		click(editor.findViewById(R.id.llEditPersonalProfile));
		// Reopening the profile screen must pre-fill it with the saved text.
		assertEquals("周末可以帮忙搬家", text(next(editor), R.id.etPersonalProfile));
		// The home page left behind the editor has to refresh by itself, and does so
		// asynchronously, so this waits instead of asserting at once.
		waitUntil("home page reloaded", () -> text(page, R.id.tvPersonHomeUserInfo).equals("周末可以帮忙搬家"));
		assertEquals("小王", text(page, R.id.tvRealName));
		// The server's own home-page data must also carry the profile, so the result does not rest
		// only on what the UI shows.
		assertEquals("周末可以帮忙搬家", post("User/personalHomePageAndroid/token/t/userId/" + me)
				.getJSONObject("result").getJSONObject("personalInfo").getString("profile"));
	}

	@Test
	public void expertiseMovesBetweenTheListsAndIsSavedForTheHomePage() throws Exception {
		String me = signIn("13100000202", "pw1234");
		// Seeds expertise type 3 on the server, which the page shows as 化妆品, so the user's own
		// list starts with exactly one entry.
		post("User/editUserAreasOfExpertiseMulti", "userId", me, "typeId", "3");
		Activity page = ownPage(me);
		waitUntil("expertise shown", () -> texts(page).contains("化妆品"));
		click(page.findViewById(R.id.btnPersonHomeEditor));
		Activity editor = next(page);
		assertEquals("化妆品", text(editor, R.id.tvPersonalExpertise));
		click(editor.findViewById(R.id.llPersonalExpertise));
		Activity pe = next(editor);
		assertTrue(pe instanceof PersonalExpertiseFragmentActivity);
		GridView mine = (GridView) pe.findViewById(R.id.gvPersonalExpertise);
		GridView all = (GridView) pe.findViewById(R.id.gvAllExpertise);
		// Both grids get their adapters only after their loads finish; counting before that would
		// read empty lists.
		waitUntil("both lists", () -> mine.getAdapter() != null && all.getAdapter() != null);
		assertEquals(1, mine.getCount());
		int remaining = all.getCount();
		// The "all" grid must hold exactly the server's isRemain/yes list, that is, the types the
		// user does not yet have.
		assertEquals(remaining, post("User/getUserAreasOfExpertise/token/t/userId/" + me + "/isRemain/yes")
				.getJSONArray("result").length());

		// tap: 2nd remaining field moves into mine; long press: 化妆品 moves back
		String picked = ((com.zalmenia.buytime_android.model.PersonalExpertiseModel) all.getItemAtPosition(1)).getName();
		// Worked example with remaining = R: the tap gives mine 2 and all R-1, and the long press
		// on position 0 (化妆品) gives mine 1 and all R again. The net effect is that 化妆品 is swapped
		// for the picked type.
		all.performItemClick(null, 1, 1);
		idle(100);
		assertEquals(2, mine.getCount());
		assertEquals(remaining - 1, all.getCount());
		// Calls the long-click listener directly, with a null view and position 0.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
		idle(100);
		assertEquals(1, mine.getCount());
		assertEquals(remaining, all.getCount());

		click(pe.findViewById(R.id.btnSubmit));
		waitUntil("expertise saved", () -> "更改擅长领域成功！".equals(toast()));
		assertTrue(pe.isFinishing());
		// After saving, the editor row must name only the picked type.
		assertEquals(picked, text(editor, R.id.tvPersonalExpertise));
		waitUntil("home page shows it", () -> texts(page).contains(picked) && !texts(page).contains("化妆品"));
		// The server must now hold exactly one type, the picked one, which shows the submit
		// replaced the old list rather than adding to it.
		JSONArray saved = post("User/getUserAreasOfExpertise/token/t/userId/" + me + "/isRemain/no").getJSONArray("result");
		assertEquals(1, saved.length());
		assertEquals(picked, saved.getJSONObject(0).getString("type_name"));
	}

	@Test
	public void expertiseThatFailedToLoadIsNotSubmittedAsEmpty() throws Exception {
		String me = signIn("13100000203", "pw1234");
		post("User/editUserAreasOfExpertiseMulti", "userId", me, "typeId", "3");
		// Every request whose path contains this prefix fails, so both expertise lists fail to
		// load and stay empty.
		StubServer.unreachable = "User/getUserAreasOfExpertise/";
		try {
			Activity pe = open(new Intent(RuntimeEnvironment.getApplication(), PersonalExpertiseFragmentActivity.class));
			waitUntil("the failed load", () -> "网络错误，请重试".equals(toast()));
			// A tap rather than a click, so that a disabled submit button really ignores it.
			tap(pe.findViewById(R.id.btnSubmit));
			// Gives any request the submit might have started real time to reach the stub server
			// before its state is checked.
			Thread.sleep(1000);
			idle(100);
		} finally {
			// Restored even when an assertion fails, because the field is static and shared with
			// later tests.
			StubServer.unreachable = null;
		}
		// Still exactly one saved type, the seeded one, which shows the empty lists were not
		// submitted over it.
		assertEquals(1, post("User/getUserAreasOfExpertise/token/t/userId/" + me + "/isRemain/no")
				.getJSONArray("result").length());
	}
}
