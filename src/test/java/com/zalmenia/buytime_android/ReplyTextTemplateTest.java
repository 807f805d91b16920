/*
 * Robolectric tests for the reply-template screen: templates are seeded and checked directly on
 * the stub server with post and saved, while the screen is driven through its add button, the
 * long-press menu and the shared template dialog. The list reloads from the server after each
 * change, so the tests wait on the list count or row text before comparing with what saved
 * returns.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.ReplyTextTemplateFragmentActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reply templates: list, add, edit and delete, each saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTextTemplateTest {

	@Before
	public void setUp() {
		server();
	}

	/**
	 * The token sits in the path and no form fields are given, so this is a plain GET;
	 * optJSONArray yields null when result is no array.
	 */
	static JSONArray saved(String me) {
		return post("User/getUserTextTemplateList/token/t/userId/" + me).optJSONArray("result");
	}

	/** Types the text into the open template dialog and submits it. */
	static void submit(String text) throws InterruptedException {
		// Add and edit both open this dialog; the latest one shown is the one filled in.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etTextTemplateContent)).setText(text);
		passTapGuard();
		d.findViewById(R.id.btnSubmitTextTemplate).performClick();
	}

	/**
	 * Calls the long-click listener directly with the on-screen row, then picks a menu entry by
	 * index: in these tests 0 edits and 1 deletes.
	 */
	static void menu(ListView list, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
		idle(100);
	}

	/**
	 * getChildAt counts on-screen rows only, so position must be visible.
	 */
	static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.tvTextTemplateName)).getText().toString();
	}

	@Test
	public void templatesAreAddedEditedAndDeletedOnTheServerAndTheListReloads() throws Exception {
		String me = signIn("13100000301", "pw1234");
		post("User/addUserTextTemplate", "userId", me, "textTemplate", "您好，我可以做");
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), ReplyTextTemplateFragmentActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.lvTextTemplateList);
		waitUntil("the list", () -> list.getCount() == 1);
		assertEquals("您好，我可以做", row(list, 0));

		screen.findViewById(R.id.btnAddTextTemplate).performClick();
		assertEquals("新建回复文本模板", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tvTextTemplateDialogName)).getText().toString());
		// Whitespace-only text is refused with a prompt.
		submit("  ");
		assertEquals("请输入文本模板内容", toast());
		submit("明天上午有空");
		waitUntil("added", () -> list.getCount() == 2);
		assertEquals("添加文本模板成功!", toast());
		// The new template is second on the server, as on the screen.
		assertEquals("明天上午有空", saved(me).getJSONObject(1).getString("text_template"));

		menu(list, 1, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("编辑回复文本模板", ((TextView) edit.findViewById(R.id.tvTextTemplateDialogName)).getText().toString());
		assertEquals("明天上午有空", ((EditText) edit.findViewById(R.id.etTextTemplateContent)).getText().toString());
		submit("明天下午有空");
		waitUntil("edited", () -> "修改文本模板成功!".equals(toast()));
		waitUntil("reloaded", () -> row(list, 1).equals("明天下午有空"));
		assertEquals("明天下午有空", saved(me).getJSONObject(1).getString("text_template"));

		menu(list, 0, 1);
		waitUntil("deleted", () -> list.getCount() == 1);
		assertEquals("删除成功!", toast());
		assertEquals("明天下午有空", row(list, 0));
		assertEquals(1, saved(me).length());
	}

	@Test
	public void editingATemplateGoneFromTheServerSaysTheEditFailed() throws Exception {
		String me = signIn("13100000302", "pw1234");
		String id = post("User/addUserTextTemplate", "userId", me, "textTemplate", "旧模板").getJSONObject("result")
				.getString("id");
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), ReplyTextTemplateFragmentActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.lvTextTemplateList);
		waitUntil("the list", () -> list.getCount() == 1);
		idle(100);
		menu(list, 0, 0);
		// The template is deleted on the server while its edit dialog is open, so the save fails.
		post("User/deleteUserTextTemplate/token/t/id/" + id);
		submit("新模板");
		waitUntil("the failure", () -> "修改失败！".equals(toast()));
		assertEquals(0, saved(me).length());
	}
}
