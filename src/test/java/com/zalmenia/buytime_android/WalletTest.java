/*
 * Robolectric tests that drive the wallet screens end to end against the server that server()
 * starts before each test, and check both what the screens show and what the server stores
 * afterwards. Screens are reached by clicking rows and following next(), or opened directly by
 * intent. Server-side setup such as cards, tasks and trades is done through post so that each test
 * reaches its screen state quickly. Alipay success is controlled by the static ShadowPayTask.paid
 * flag, which the tests set before a tap they expect to pay and which the @After method resets.
 * Two tests also check through StubServer.CLEARTEXT that sensitive fields were not sent over plain
 * HTTP.
 */
package com.zalmenia.buytime_android;

import static com.zalmenia.buytime_android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.buytime_android.ui.AcceptTaskFragmentActivity;
import com.zalmenia.buytime_android.ui.AddBankCardInfoFragmentActivity;
import com.zalmenia.buytime_android.ui.FinancialManagementFragmentActivity;
import com.zalmenia.buytime_android.ui.MainActivity;
import com.zalmenia.buytime_android.ui.ManagedDepositFragmentActivity;
import com.zalmenia.buytime_android.ui.MyBankCardFragmentActivity;
import com.zalmenia.buytime_android.ui.MyDepositFragmentActivity;
import com.zalmenia.buytime_android.ui.MyWalletFragmentActivity;
import com.zalmenia.buytime_android.ui.PayListPageFragmentActivity;
import com.zalmenia.buytime_android.ui.TaskDetailFragmentActivity;
import com.zalmenia.buytime_android.ui.UserRechargeFragmentActivity;
import com.zalmenia.buytime_android.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import stubserver.StubServer;

/** Wallet, recharge, deposits, the pay page (wallet, Alipay, WeChat), withdrawal, records and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		server();
	}

	@After
	public void unpaid() {
		// The flag is static and outlives a test, so it is reset after each test; otherwise a
		// later test's Alipay tap would succeed without setting it.
		ShadowPayTask.paid = false;
	}

	private static Activity wallet() {
		// Runs the wallet through its create, start and resume steps and makes it visible, so its
		// views can be clicked and later reloads show up in the same instance.
		return Robolectric.buildActivity(MyWalletFragmentActivity.class).setup().visible().get();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Recharges through the wallet's recharge row and the pay page, paid by Alipay. */
	private static void recharge(Activity wallet, String amount) throws Exception {
		wallet.findViewById(R.id.llRecharge).performClick();
		Activity recharge = next(wallet);
		((EditText) recharge.findViewById(R.id.etRechargeMoney)).setText(amount);
		recharge.findViewById(R.id.btnSubmit).performClick();
		Activity pay = next(recharge);
		ShadowPayTask.paid = true;
		pay.findViewById(R.id.rlAliPay).performClick();
		waitUntil("recharge reaches the wallet", () -> shown(wallet, R.id.tvMyMoney).equals("￥" + amount));
		// Cleared again so that any later Alipay tap in the same test fails unless the test sets
		// the flag itself.
		ShadowPayTask.paid = false;
	}

	/** Types the password into the wallet-pay dialog and confirms. */
	private static void password(String password) {
		// The dialog must already be showing: callers tap the platform-pay or withdraw button
		// first, and this types into whichever dialog is the latest.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etPasswordVerifiction)).setText(password);
		d.findViewById(R.id.btnBalancePay).performClick();
	}

	private static void slowClick(View v) {
		// Runs passTapGuard() before every click made through this helper.
		passTapGuard();
		v.performClick();
	}

	private static Activity screen(Class<? extends Activity> c) {
		return open(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The texts of a list row, joined by "|". */
	private static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	/**
	 * Depth-first, in child order, so the joined texts follow the row's layout order. EditText and
	 * Button count too, because they are TextViews.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v instanceof TextView)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Adds the card on the server directly, skipping the screens. It returns the response "code",
	 * which the callers here do not read.
	 */
	private static String addCard(String uid, String no, String holder, String bank) {
		return post("User/applyBankcardAuth", "user_id", uid, "card_no", no, "card_holder", holder, "bank_name", bank,
				"reserve_phone", "13900000999").optString("code");
	}

	/**
	 * Needs a dialog to have been shown already, since getLatestDialog gives null when none has
	 * been.
	 */
	private static void loaded() {
		waitUntil("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Exact whole-text match, depth-first, and it stops at the first hit; it is used to find
	 * message texts inside dialog windows.
	 */
	private static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void walletShowsTheBalanceOpensItsRowsAndARechargePaidByAlipayRaisesIt() throws Exception {
		signIn("13900000901", "pw0901");
		Activity wallet = wallet();
		waitUntil("balance", () -> shown(wallet, R.id.tvMyMoney).equals("￥0"));

		wallet.findViewById(R.id.llRecharge).performClick();
		Activity recharge = next(wallet);
		assertTrue(recharge instanceof UserRechargeFragmentActivity);
		recharge.findViewById(R.id.btnSubmit).performClick();
		// The empty-amount toast is posted on the looper, so it is run before it is read.
		idle(100);
		assertEquals("请输入充值数额", toast());
		((EditText) recharge.findViewById(R.id.etRechargeMoney)).setText("100");
		recharge.findViewById(R.id.btnSubmit).performClick();
		// The recharge screen finishes as it hands over to the pay page, so backing out of paying
		// returns to the wallet.
		assertTrue(recharge.isFinishing());
		Activity pay = next(recharge);
		assertTrue(pay instanceof PayListPageFragmentActivity);
		assertTrue(texts(pay).contains("订单金额 ￥: 100.0"));
		assertTrue(texts(pay).contains("订单详情 : 个人账户充值"));
		// The platform-pay row is hidden for a recharge, since paying a recharge from the balance
		// it tops up makes no sense.
		assertEquals(View.GONE, pay.findViewById(R.id.rlPlatformPay).getVisibility());
		ShadowPayTask.paid = true;
		pay.findViewById(R.id.rlAliPay).performClick();
		waitUntil("wallet reloads", () -> shown(wallet, R.id.tvMyMoney).equals("￥100"));
		assertTrue(pay.isFinishing());
		// The server balance is read with a user id taken from a fresh login; a delta of 0
		// requires exactly 100.0.
		assertEquals(100.0, post("Pay/getAccountBalance/userId/" + post("User/login", "account", "13900000901",
				"password", "pw0901").getString("userId")).getDouble("result"), 0);

		wallet.findViewById(R.id.llWithdrawCash).performClick();
		Activity withdraw = next(wallet);
		// The hint shows the balance with one decimal ("100.0"), while the wallet label shows
		// "￥100".
		assertEquals("当前钱包余额100.0元", ((EditText) withdraw.findViewById(R.id.etWithdrawCashMoney)).getHint().toString());
		wallet.findViewById(R.id.llBankCard).performClick();
		assertEquals("银行卡", shown(next(wallet), R.id.tvAppCommonTitleName));
		wallet.findViewById(R.id.llDeposit).performClick();
		assertTrue(next(wallet) instanceof MyDepositFragmentActivity);
	}

	@Test
	public void depositsFromTheWalletRowAndFromManagedDepositGoToTheDepositNotTheBalance() throws Exception {
		String uid = signIn("13900000902", "pw0902");
		Activity wallet = wallet();
		wallet.findViewById(R.id.llDeposit).performClick();
		Activity deposit = next(wallet);
		slowClick(deposit.findViewById(R.id.btnSubmit));
		idle(100);
		assertEquals("请输入押金", toast());
		((EditText) deposit.findViewById(R.id.etDeposit)).setText(".");
		slowClick(deposit.findViewById(R.id.btnSubmit));
		idle(100);
		assertEquals("请输入正确的押金", toast());
		assertFalse(deposit.isFinishing());
		((EditText) deposit.findViewById(R.id.etDeposit)).setText("20");
		slowClick(deposit.findViewById(R.id.btnSubmit));
		Activity pay = next(deposit);
		assertTrue(texts(pay).contains("订单详情 : 追加押金"));
		assertEquals(View.GONE, pay.findViewById(R.id.rlPlatformPay).getVisibility());
		ShadowPayTask.paid = true;
		pay.findViewById(R.id.rlAliPay).performClick();
		// The wallet balance does not change for a deposit, so the test waits for the success
		// toast instead.
		waitUntil("deposit added", () -> "追加押金成功!".equals(toast()));

		Activity managed = Robolectric.buildActivity(ManagedDepositFragmentActivity.class).setup().visible().get();
		managed.findViewById(R.id.btnSubmit).performClick();
		idle(100);
		assertEquals("请输入托管的金额", toast());
		((EditText) managed.findViewById(R.id.etManagedDeposit)).setText(".");
		managed.findViewById(R.id.btnSubmit).performClick();
		idle(100);
		assertEquals("请输入正确的金额", toast());
		assertFalse(managed.isFinishing());
		((EditText) managed.findViewById(R.id.etManagedDeposit)).setText("15");
		managed.findViewById(R.id.btnSubmit).performClick();
		Activity pay2 = next(managed);
		assertTrue(texts(pay2).contains("订单详情 : 押金"));
		// The paid flag is still true from the first deposit, so this Alipay tap succeeds too.
		pay2.findViewById(R.id.rlAliPay).performClick();
		// 35.0 is 20 from the wallet deposit row plus 15 from managed deposit, while the balance
		// checked below stays 0.
		waitUntil("second deposit added", () -> post("User/index/userId/" + uid).optJSONObject("result")
				.optDouble("foregift") == 35.0);
		JSONObject me = post("User/index/userId/" + uid).getJSONObject("result");
		assertEquals(0.0, me.getDouble("balance"), 0);
	}

	@Test
	public void aBountyIsPaidFromTheWalletOnlyWhenItCoversItAndWithTheLoginPassword() throws Exception {
		String uid = signIn("13900000903", "pw0903");
		String taskId = post("Task/publishTask", "create_user_id", uid, "type_id", "2", "task_title", "买手机",
				"task_content", "买一部手机", "price", "30").getJSONObject("result").getString("id");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		((ViewPager) main.findViewById(R.id.vpAppMainContent)).setCurrentItem(3);
		waitUntil("me tab", () -> shown(main, R.id.tvWallet).equals("钱包 : 0"));
		Activity detail = open(new Intent(main, TaskDetailFragmentActivity.class).putExtra("taskId", taskId));
		waitUntil("task", () -> shown(detail, R.id.tvManagedPrice).equals("未托管"));

		slowClick(detail.findViewById(R.id.tvTaskDetailManagedPrice));
		Activity pay = next(detail);
		// The bounty is 30 and the balance is 0, so the page reports the shortfall and keeps the
		// platform-pay row disabled.
		waitUntil("shortfall", () -> shown(pay, R.id.tvBalance).equals("当前账户余额不足：￥ ： 0.0 元"));
		assertTrue(texts(pay).contains("订单金额 ￥: 30.0"));
		assertTrue(texts(pay).contains("订单详情 : 买手机"));
		assertFalse(pay.findViewById(R.id.rlPlatformPay).isEnabled());
		pay.findViewById(R.id.rlAliPay).performClick();
		// The paid flag is false here, so Alipay reports a failure.
		waitUntil("alipay unpaid", () -> "支付失败".equals(toast()));
		pay.findViewById(R.id.rlWXPay).performClick();
		Activity wx = next(pay);
		assertTrue(wx instanceof WXPayEntryActivity);
		// The WeChat entry screen finishes with a cancel toast and leaves the pay page open for
		// another choice.
		assertEquals("支付未完成 ， 您取消了本次支付!", toast());
		assertTrue(wx.isFinishing());
		assertFalse(pay.isFinishing());

		Activity wallet = wallet();
		recharge(wallet, "50");
		slowClick(detail.findViewById(R.id.tvTaskDetailManagedPrice));
		Activity pay2 = next(detail);
		waitUntil("covered", () -> shown(pay2, R.id.tvCurrentAccountBalance).equals("您可以进行平台支付!"));
		assertTrue(pay2.findViewById(R.id.rlPlatformPay).isEnabled());
		pay2.findViewById(R.id.rlPlatformPay).performClick();
		// An empty password is rejected at once on the device, so no wait is needed, unlike the
		// wrong password below, which waits for the server's reply.
		password("");
		assertEquals("密码不能为空", toast());
		password("wrong");
		waitUntil("wrong password", () -> "密码错误，请重新输入!".equals(toast()));
		// A wrong password leaves the balance untouched.
		assertEquals("￥50", shown(wallet, R.id.tvMyMoney));
		// The failed attempt closed the dialog, so platform pay is tapped again to get a new one.
		pay2.findViewById(R.id.rlPlatformPay).performClick();
		// Cleared just before this request, so the check below sees only the traffic from this
		// payment.
		StubServer.CLEARTEXT.clear();
		password("pw0903");
		waitUntil("paid", () -> "支付成功!".equals(toast()));
		assertFalse("the password went over plain http", StubServer.CLEARTEXT.contains("password"));
		assertTrue(pay2.isFinishing());
		// 50 recharged minus the 30 bounty leaves 20. The wallet, the main page and the task
		// detail are all still-open instances, so each must reload by itself.
		waitUntil("wallet", () -> shown(wallet, R.id.tvMyMoney).equals("￥20"));
		waitUntil("me tab", () -> shown(main, R.id.tvWallet).equals("钱包 : 20.0"));
		waitUntil("task", () -> shown(detail, R.id.tvManagedPrice).equals("已托管 ：￥30.0"));
	}

	@Test
	public void aTakerPaysTheQuoteDepositFromTheWallet() throws Exception {
		String owner = signIn("13900000904", "pw0904");
		JSONObject task = post("Task/publishTask", "create_user_id", owner, "type_id", "2", "task_title", "取快递",
				"task_content", "取一个快递", "price", "10", "pre_price", "5").getJSONObject("result");
		// Signing in as the taker makes the taker the current user for the recharge and the quote.
		String taker = signIn("13900000905", "pw0905");
		recharge(wallet(), "8");
		Intent quote = new Intent(RuntimeEnvironment.getApplication(), AcceptTaskFragmentActivity.class)
				.putExtra("taskId", task.getString("id")).putExtra("taskCode", task.getString("task_code"))
				.putExtra("taskTitle", "取快递").putExtra("currentProgress", 1).putExtra("taskSecurityDeposit", 5.0);
		Activity accept = open(quote);
		((EditText) accept.findViewById(R.id.etAcceptTaskBackprcie)).setText("10");
		((EditText) accept.findViewById(R.id.etAcceptTaskEmployerSay)).setText("我来");
		slowClick(accept.findViewById(R.id.btnSubmit));
		waitUntil("quoted", () -> accept.isFinishing());
		Activity pay = next(accept);
		waitUntil("covered", () -> shown(pay, R.id.tvCurrentAccountBalance).equals("您可以进行平台支付!"));
		pay.findViewById(R.id.rlPlatformPay).performClick();
		password("pw0905");
		waitUntil("paid", () -> "支付成功!".equals(toast()));
		JSONObject reply = post("Task/queryReplyInfo/taskId/" + task.getString("id") + "/receiverId/" + taker)
				.getJSONObject("result");
		assertEquals(5.0, reply.getDouble("paid_price"), 0);
		// The taker recharged 8 and paid the 5 deposit from the wallet, leaving 3.
		assertEquals(3.0, post("Pay/getAccountBalance/userId/" + taker).getDouble("result"), 0);
	}

	@Test
	public void aDepositPaidForAQuoteTheServerNoLongerHasSaysTheTaskWasNotTaken() throws Exception {
		signIn("13900000951", "pw0951");
		Activity pay = open(new Intent(RuntimeEnvironment.getApplication(), PayListPageFragmentActivity.class)
				.putExtra("orderAmount", 5.0).putExtra("taskCode", "RW1").putExtra("taskTitle", "取快递")
				.putExtra("currentProgress", "1").putExtra("payFlag", 3).putExtra("replyId", "99999"));
		ShadowPayTask.paid = true;
		pay.findViewById(R.id.rlAliPay).performClick();
		waitUntil("the refusal", () -> "保证金已支付 , 但接受任务失败 , 请联系客服!".equals(toast()));
	}

	@Test
	public void aFractionalAmountOpensThePayPageWhereTheDecimalSeparatorIsAComma() throws Exception {
		signIn("13900000952", "pw0952");
		Locale locale = Locale.getDefault();
		// GERMANY writes decimals with a comma, so the "12.5" check shows the amount keeps its
		// point under such a locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity recharge = screen(UserRechargeFragmentActivity.class);
			((EditText) recharge.findViewById(R.id.etRechargeMoney)).setText("12.5");
			recharge.findViewById(R.id.btnSubmit).performClick();
			assertTrue(texts(next(recharge)).contains("订单金额 ￥: 12.5"));
		} finally {
			// Restores the default locale even if an assertion fails, so other tests run under
			// their usual locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void withdrawalOffersToBindACardThenGoesToTheChosenCardAndTheWalletReloads() throws Exception {
		String uid = signIn("13900000906", "pw0906");
		Activity wallet = wallet();
		recharge(wallet, "100");
		wallet.findViewById(R.id.llWithdrawCash).performClick();
		Activity none = next(wallet);
		// Waits for the loading dialog to close, so that the latest dialog after the tap below is
		// the bind-card offer.
		loaded();
		slowClick(none.findViewById(R.id.btnSubmitWithdrawCash));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(has(offer.getWindow().getDecorView(), "您还未绑定银行卡 ，请先绑定银行卡 。"));
		offer.findViewById(R.id.confirm_button).performClick();
		assertEquals("添加银行卡", shown(next(none), R.id.tvAppCommonTitleName));

		addCard(uid, "6222021234567890", "王五", "中国工商银行-牡丹灵通卡-借记卡");
		addCard(uid, "6228481234561111", "王五", "中国农业银行-金穗通宝卡-借记卡");
		wallet.findViewById(R.id.llWithdrawCash).performClick();
		Activity withdraw = next(wallet);
		// The label is the bank name up to the first "-" plus the card's last four digits, for
		// example "6222021234567890" gives "中国工商银行(7890)".
		waitUntil("first card", () -> shown(withdraw, R.id.tvBankName).equals("中国工商银行(7890)"));
		slowClick(withdraw.findViewById(R.id.llSelectBankCard));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getAdapter().getCount());
		// Item 1 is the second card added, so the label switches to the 农业银行 card.
		shadowOf(picker).clickOnItem(1);
		assertEquals("中国农业银行(1111)", shown(withdraw, R.id.tvBankName));
		slowClick(withdraw.findViewById(R.id.btnSubmitWithdrawCash));
		idle(100);
		assertEquals("请输入提现的金额", toast());
		((EditText) withdraw.findViewById(R.id.etWithdrawCashMoney)).setText("500");
		slowClick(withdraw.findViewById(R.id.btnSubmitWithdrawCash));
		password("pw0906");
		// 500 is more than the 100 balance. The server refuses it only after the password step.
		waitUntil("refused", () -> "余额不足".equals(toast()));
		((EditText) withdraw.findViewById(R.id.etWithdrawCashMoney)).setText("30");
		slowClick(withdraw.findViewById(R.id.btnSubmitWithdrawCash));
		password("pw0906");
		waitUntil("applied", () -> "提现申请成功!".equals(toast()));
		assertTrue(withdraw.isFinishing());
		// 100 minus the 30 withdrawn leaves 70.
		waitUntil("wallet reloads", () -> shown(wallet, R.id.tvMyMoney).equals("￥70"));
		// Index 0 is the newest trade, the withdrawal just made, and its pay_name is the chosen
		// card's bank.
		JSONObject last = post("Pay/getUserTradeDetail/userId/" + uid).getJSONArray("result").getJSONObject(0);
		assertEquals("提现", last.getString("trade_use"));
		assertEquals("中国农业银行", last.getString("pay_name"));
	}

	@Test
	public void recordsListTheUsersTradesAndARowOpensItsDetail() throws Exception {
		String uid = signIn("13900000907", "pw0907");
		Activity empty = screen(FinancialManagementFragmentActivity.class);
		// The first visit, before any trade, shows the empty-state block.
		waitUntil("no trades", () -> empty.findViewById(R.id.llNoFinancialTips).getVisibility() == View.VISIBLE);
		recharge(wallet(), "60");
		JSONObject task = post("Task/publishTask", "create_user_id", uid, "type_id", "2", "task_title", "买耳机",
				"task_content", "买一副耳机", "price", "10").getJSONObject("result");
		post("User/balancePay", "userId", uid, "taskCode", task.getString("task_code"), "payMoney", "10", "orderId", "YE1",
				"tradeUse", "taskReward", "tradeIp", "127.0.0.1");
		post("Pay/client_pay_ok/tag/alipay", "out_trade_no", "YJ1_1", "total_fee", "5", "user_id", uid, "trade_use", "addDeposit");
		addCard(uid, "6222021234567890", "王五", "中国工商银行-牡丹灵通卡-借记卡");
		String card = post("User/getBankCardAccordingUsreId/userId/" + uid).getJSONArray("result").getJSONObject(0).getString("id");
		// Four trades now exist: a 60 recharge, a 10 bounty paid from the balance, a 5 deposit
		// through the Alipay callback and a 20 withdrawal.
		post("User/applyRefundFromBalance/userId/" + uid + "/takeMoney/20/cardId/" + card);

		Activity records = screen(FinancialManagementFragmentActivity.class);
		ListView list = (ListView) records.findViewById(R.id.lvFinancialManagementList);
		waitUntil("trades", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		// The rows come newest first, so they are the reverse of creation order. Money in is
		// marked "＋" and money out "—".
		assertTrue(row(list, 0), row(list, 0).startsWith("提现|20") && row(list, 0).endsWith("|—20.0|交易完成|"));
		assertTrue(row(list, 1), row(list, 1).startsWith("追加押金|") && row(list, 1).contains("|—5.0|"));
		assertTrue(row(list, 2), row(list, 2).startsWith("买耳机|") && row(list, 2).contains("|—10.0|"));
		assertTrue(row(list, 3), row(list, 3).startsWith("充值|") && row(list, 3).contains("|＋60.0|"));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Activity detail = next(records);
		waitUntil("detail", () -> shown(detail, R.id.tvPayStatus).length() > 0);
		assertEquals("充值", shown(detail, R.id.tvTradeUse));
		assertEquals("＋60.0", shown(detail, R.id.tvTradeMoney));
		assertEquals("充值", shown(detail, R.id.tvProductName));
		assertEquals("支付宝", shown(detail, R.id.tvPayWay));
		// The trade time begins with the year's first two digits.
		assertTrue(shown(detail, R.id.tvTradeTime).startsWith("20"));
		assertTrue(shown(detail, R.id.tvOrderId).startsWith("CZ"));
		assertEquals("交易成功", shown(detail, R.id.tvPayStatus));
	}

	@Test
	public void aCardIsAddedWithoutTheWatcherSpacesAndListedWithItsReviewStateAndARejectedOneShowsWhy() throws Exception {
		String uid = signIn("13900000908", "pw0908");
		// The real name 张三 differs from the holder 李四 of the card added next, which gives the
		// rejected state and the reason shown below.
		post("User/applyRealNameAuth", "user_id", uid, "real_name", "张三", "id_card", "110101199001011234");
		addCard(uid, "6228481234561111", "李四", "中国农业银行-金穗通宝卡-借记卡");
		Activity cards = screen(MyBankCardFragmentActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.lvBankCardList);
		waitUntil("one card", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("中国农业银行|未通过|借记卡| **** **** **** 1111|", row(list, 0));
		slowClick(list.getAdapter().getView(0, null, list).findViewById(R.id.tvIsVerify));
		assertEquals("持卡人姓名与实名认证姓名不一致", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		cards.findViewById(R.id.llAddBankCard).performClick();
		Activity add = next(cards);
		add.findViewById(R.id.btnNextBankCardInfo).performClick();
		idle(100);
		assertEquals("请填写银行卡号", toast());
		EditText number = (EditText) add.findViewById(R.id.etBankCardNumber);
		number.setText("6222021234567890");
		// The watcher groups the digits in fours with spaces.
		assertEquals("6222 0212 3456 7890", number.getText().toString());
		add.findViewById(R.id.btnNextBankCardInfo).performClick();
		assertTrue(add.isFinishing());
		Activity info = next(add);
		// The bank type is found from the typed number.
		assertEquals("中国工商银行-牡丹灵通卡-借记卡", shown(info, R.id.tvBankTypeName));
		((EditText) info.findViewById(R.id.etCardholderName)).setText("张三");
		slowClick(info.findViewById(R.id.btnSubmitBankInfo));
		idle(100);
		assertEquals("请输入银行预留手机号码", toast());
		((EditText) info.findViewById(R.id.etPhoneNumber)).setText("13900000908");
		StubServer.CLEARTEXT.clear();
		slowClick(info.findViewById(R.id.btnSubmitBankInfo));
		waitUntil("submitted", () -> "提交成功!".equals(toast()));
		assertTrue(info.isFinishing());
		// Cleared before the submit, so the check covers only this card request.
		assertFalse("the card number went over plain http", StubServer.CLEARTEXT.contains("card_no"));
		waitUntil("two cards", () -> list.getAdapter().getCount() == 2);
		assertEquals("中国工商银行|已通过|借记卡| **** **** **** 7890|", row(list, 1));
		// The second stored card keeps its digits without the watcher's spaces.
		assertEquals("6222021234567890", post("User/getBankCardAccordingUsreId/userId/" + uid).getJSONArray("result")
				.getJSONObject(1).getString("card_no"));
	}

	@Test
	public void aCardTheServerRefusesGetsTheMessageForItsCodeAndIsNotStored() throws Exception {
		String uid = signIn("13900000909", "pw0909");
		// Each case breaks one field: a 9-digit card number, a Latin holder name and a 7-digit
		// phone number. Each expects the server's message for that error.
		String[][] cases = {{"622202123", "张三", "13900000909", "银行卡格式错误"},
				{"6222021234567890", "Tom", "13900000909", "姓名必须为中文"},
				{"6222021234567890", "张三", "1390000", "手机号格式错误"}};
		for (String[] c : cases) {
			Activity info = open(new Intent(RuntimeEnvironment.getApplication(), AddBankCardInfoFragmentActivity.class)
					.putExtra("bankNumber", c[0]));
			((EditText) info.findViewById(R.id.etCardholderName)).setText(c[1]);
			((EditText) info.findViewById(R.id.etPhoneNumber)).setText(c[2]);
			slowClick(info.findViewById(R.id.btnSubmitBankInfo));
			waitUntil(c[3], () -> c[3].equals(toast()));
			assertFalse(info.isFinishing());
		}
		// None of the rejected cards reached the server.
		assertEquals(0, post("User/getBankCardAccordingUsreId/userId/" + uid).getJSONArray("result").length());
	}

	@Test
	public void aCardsDetailShowsItAndUnbindingTakesTheLoginPassword() throws Exception {
		String uid = signIn("13900000910", "pw0910");
		addCard(uid, "6222021234567890", "张三", "中国工商银行-牡丹灵通卡-借记卡");
		Activity cards = screen(MyBankCardFragmentActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.lvBankCardList);
		waitUntil("card", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// No real-name record exists for this user, so the card stays under review and the detail
		// hides its verify-info block.
		assertEquals("中国工商银行|审核中...|借记卡| **** **** **** 7890|", row(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = next(cards);
		assertEquals("中国工商银行-牡丹灵通卡-借记卡", shown(detail, R.id.tvBankName));
		assertEquals("审核中", shown(detail, R.id.tvIsVerify));
		assertEquals("6222021234567890", shown(detail, R.id.tvBankNo));
		assertEquals(View.GONE, detail.findViewById(R.id.llVerifyInfoBlock).getVisibility());
		// Each attempt opens a new dialog. The empty and wrong passwords leave the card bound, so
		// only the third attempt unbinds it.
		for (String pw : new String[] {"", "wrong", "pw0910"}) {
			detail.findViewById(R.id.btnSubmit).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(has(d.getWindow().getDecorView(), "为了确保是您本人操作 ， 请输入登录密码"));
			((EditText) d.findViewById(R.id.etPassword)).setText(pw);
			slowClick(d.findViewById(R.id.btnVerificationPassword));
			String want = pw.isEmpty() ? "请输入原密码" : pw.equals("wrong") ? "密码错误" : "解绑成功";
			waitUntil(want, () -> want.equals(toast()));
		}
		assertTrue(detail.isFinishing());
		// The still-open list reloads after unbinding and ends up empty.
		waitUntil("list reloads", () -> list.getAdapter().getCount() == 0);
	}
}
