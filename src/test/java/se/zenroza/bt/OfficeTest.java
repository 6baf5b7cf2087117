/*
 * Drives the office screens end to end through Host against the in-process GameServer, and checks
 * both what the screens show and what GameServer.byEmail has stored afterwards. office, hire and
 * trade bring the app into a state through real clicks. alert reads and dismisses the latest
 * dialog, and rows lays out a ListView so that its row views exist to read. spoil swaps a
 * GameServer handler for a wrapper that corrupts a reply token and counts calls; each test puts
 * the real handler back in a finally block, as it also does with the static IabHelper.paidForTests
 * flag, so later tests get normal replies.
 */
package se.zenroza.bt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;
import se.zenroza.bt.util.IabHelper;

/** The office: overview, employees, transactions, top lists, messages, shop and market. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest
{
	/** A new business in its office. */
	static Host office(String email) throws Exception
	{
		Host h = Host.newBusiness("Biz " + email.substring(0, email.indexOf('@')), email, "secret1");
		h.click(R.id.hex_menu_icon_office).click("Enter office");
		// front(Class) throws an AssertionError naming the screen actually in front, so a missed
		// navigation fails here rather than at a later click.
		h.front(OfficeActivity.class);
		return h;
	}

	/** "title: message" of the alert on screen, which is then closed with its button. */
	static String alert(Host h) throws Exception
	{
		// A dialog already closed by an earlier call fails the isShowing check, so a step that
		// raised no new alert fails here instead of rereading an old one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no alert", d != null && d.isShowing());
		String s = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		(b != null && b.getVisibility() == View.VISIBLE ? b : d.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
		h.settle();
		return s;
	}

	/** The texts of the rows of a list on the screen in front. */
	static String rows(Host h, int list)
	{
		ListView lv = (ListView) h.front().findViewById(list);
		// The list is measured and laid out by hand so its adapter's rows exist as child views;
		// 2000 pixels of height leaves room for all the rows the tests read.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			Host.texts(lv.getChildAt(i), sb.append(i == 0 ? "" : "|"));
		return sb.toString().replace('\n', ' ');
	}

	static Host hire(Host h, String amount) throws Exception
	{
		// click settles after the tap, so the alert from the hire attempt is already showing when
		// this returns.
		return h.type(R.id.empl_edittext_hireamount, amount).click("Hire");
	}

	/** Makes the stand-in answer php with its reply token "key" spoilt (key null: unchanged), counting the calls in n[0]; returns the real handler. */
	static GameServer.Handler spoil(String php, final String key, final int[] n) throws Exception
	{
		// The real handler is fetched before the swap so the wrapper can delegate to it and the
		// caller can restore it.
		final GameServer.Handler real = GameServer.HANDLERS.get(php);
		GameServer.on(php, r -> {
			n[0]++;
			String s = real.handle(r);
			// A "0" is inserted right after the opening quote of the key's value, so "tkn":"abc"
			// becomes "tkn":"0abc"; the reply stays well formed but its token no longer matches,
			// while a null key passes the reply through and only the count changes.
			return key == null ? s : s.replace("\"" + key + "\":\"", "\"" + key + "\":\"0");
		});
		return real;
	}

	@Test
	public void officeShowsTheBusinessOverview() throws Exception
	{
		Host h = office("overview@office.test");
		String s = h.screenText();
		// A fresh business starts with 100,000 cash, 10 bizpoints and room for 10 employees.
		for (String t : new String[] { "Available cash: 100,000", "Bizpoints: 10", "Employees: 0/10", "Total transactions: 0",
			"Total collected: 0", "Total loaned: 0", "Current bizpoints: 10" })
			assertTrue(t + " in\n" + s, s.contains(t));
	}

	@Test
	public void hiringStoresTheNewCount() throws Exception
	{
		Host h = office("hire@office.test");
		h.click("Employees").front(EmployeesActivity.class);
		assertEquals("Max 10", h.text(R.id.empl_textview_hiremax));
		hire(h, "3");
		assertEquals("Hiring complete: You now have 3 employees hired.", alert(h));
		h.front(OfficeActivity.class);
		assertTrue(h.screenText().contains("Employees: 3/10"));
		assertEquals(3, GameServer.byEmail("hire@office.test").getLong("userEmployees"));
	}

	@Test
	public void hiringChecksTheAmount() throws Exception
	{
		Host h = office("hirechecks@office.test");
		GameServer.User u = GameServer.byEmail("hirechecks@office.test");
		// 500 XP raises the hiring limit from 10 to 20, which the "Max 20" label confirms.
		u.set("userXP", 500);
		h.click("Employees");
		assertEquals("Max 20", h.text(R.id.empl_textview_hiremax));
		// Zero, a non-number, more than the limit of 20, and -1 each get their own alert, and the
		// stored count is still 0 after all four.
		hire(h, "0");
		assertEquals("Ehmm...: No apparent logic in hiring noone.", alert(h));
		hire(h, "two");
		assertEquals("Invalid amount: You must enter a number of people to hire.", alert(h));
		hire(h, "21");
		assertEquals("Invalid amount: You can only hire 20 employees.", alert(h));
		hire(h, "-1");
		assertEquals("Hiring failed: You could not hire requested amount. Please try again.", alert(h));
		assertEquals(0, u.getLong("userEmployees"));
		hire(h, "20");
		assertEquals("Hiring complete: You now have 20 employees hired.", alert(h));
		// With the limit reached, the office shows an alert instead of opening the employee
		// screen, so OfficeActivity stays in front.
		h.click("Employees").front(OfficeActivity.class);
		assertEquals("Employees: You currently have 20 employees. Level up to hire more.", alert(h));
	}

	@Test
	public void repliesWithBadTokensAreRefused() throws Exception
	{
		Host h = office("tokens@office.test");
		GameServer.User u = GameServer.byEmail("tokens@office.test");
		u.set("userXP", 500);
		int[] n = { 0 };
		// Each of the three screens below gets one reply with a spoiled token; the shared counter
		// shows at the end that each made exactly one call, 3 in total.
		GameServer.Handler real = spoil("getUserEmpl.php", "tkn", n);
		try
		{
			h.click("Employees");
		}
		finally
		{
			// Restoring in finally keeps the static handler table normal for later tests even if
			// the click throws.
			GameServer.on("getUserEmpl.php", real);
		}
		assertEquals("Error retrieving employee status. Please try again later.", ShadowToast.getTextOfLatestToast());
		// The refused reply leaves the limit at 10, even though the stored 500 XP would give 20.
		assertEquals("Max 10", h.text(R.id.empl_textview_hiremax));
		h.back();

		// The shop offers purchases only while this static flag is set, as shopUnpaidAddsNothing
		// shows.
		IabHelper.paidForTests = true;
		real = spoil("addBizpoints.php", "token", n);
		try
		{
			h.click("Shop").click(R.id.shop_button_buy_100BP);
		}
		finally
		{
			IabHelper.paidForTests = false;
			GameServer.on("addBizpoints.php", real);
		}
		assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
		h.back();
		// The refused purchase leaves the office screen at 10 bizpoints.
		assertTrue(h.screenText().contains("Bizpoints: 10"));

		// Without this reset, the shop's "Invalid token" toast would satisfy the next check even
		// if the market showed none.
		ShadowToast.reset();
		real = spoil("bizpoints2Money.php", "token", n);
		try
		{
			h.click("Market").click("Bizpoints to money").click("Convert");
		}
		finally
		{
			GameServer.on("bizpoints2Money.php", real);
		}
		assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
		assertEquals("Bizpoints: 10", h.text(R.id.bizmarket_tv_bizpoints));
		assertEquals(3, n[0]);
	}

	/** Buys or sells shares of the first stock through the stock exchange screens, back to the main screen. */
	static void trade(Host h, boolean buy, String amount) throws Exception
	{
		h.click(R.id.hex_menu_icon_stock).click("Go to stock exchange");
		// Called only for its layout, so the first row view exists to click.
		rows(h, R.id.stocklist_list);
		((ListView) h.front().findViewById(R.id.stocklist_list)).getChildAt(0).performClick();
		h.settle().type(buy ? R.id.stockinfo_edittext_buyamount : R.id.stockinfo_edittext_sellamount, amount).click(buy ? "Buy" : "Sell");
		// alert closes the confirmation, and one back then leaves Main2Activity in front, which
		// front asserts.
		assertTrue(alert(h).startsWith("Transaction complete"));
		h.back().front(Main2Activity.class);
	}

	@Test
	public void transactionsListTheTrades() throws Exception
	{
		Host h = Host.newBusiness("Trader", "trans@office.test", "secret1");
		trade(h, true, "20");
		h.click(R.id.hex_menu_icon_office).click("Enter office");
		assertTrue(h.screenText().contains("Total transactions: 1"));
		h.click("Transactions").front(TransactionActivity.class);
		// The buy row shows the price and then a negative amount, the money paid.
		assertTrue(rows(h, R.id.transaction_list).matches("Bought 20 shares Bright Software \\(BSW\\) Price [0-9.]+ -[0-9,]+ "));
		h.back().back();
		trade(h, false, "5");
		h.click(R.id.hex_menu_icon_office).click("Enter office");
		h.click("Transactions");
		String all = rows(h, R.id.transaction_list);
		// The newest trade comes first: the sale of 5 sits above the earlier purchase of 20.
		assertTrue(all, all.matches("Sold 5 shares Bright Software \\(BSW\\) Price [0-9.]+\\. Profit: -?[0-9,]+ [0-9,]+ \\|Bought 20 shares .*"));
	}

	@Test
	public void topListsRankTheUsers() throws Exception
	{
		Host h = office("top@office.test").back();
		trade(h, true, "500");
		// Eleven seconds of looper time let the main screen sync, so its assets figure includes
		// the 500 shares; the part after "Assets: " is kept so it can be found in the Assets
		// ranking.
		String assets = h.idleFor(11000).text(R.id.hex_menu_textview_account_assets).substring("Assets: ".length());
		GameServer.User me = GameServer.byEmail("top@office.test");
		// idle, never synced: worth a little more than the stand-in's own sum for me, which leaves out my shares
		GameServer.User idle = GameServer.newUser();
		idle.name = "Idle Trading";
		// Idle's cash is my cash plus the fixed 310000 margin plus one, so my row can come above
		// Idle's only if the ranking uses the assets the app synced.
		idle.set("userCash", me.get("userCash") + 310000 + 1);
		GameServer.User rival = GameServer.newUser();
		rival.name = "Rival Holdings";
		rival.set("userXP", 900000000);
		rival.set("userCash", 900000000);
		rival.set("C1", 900000000);
		// Rival's 900,000,000 against my 800,000,000 fixes the order of the first two rows in
		// every list.
		me.set("userXP", 800000000);
		me.set("C1", 800000000);
		h.click(R.id.hex_menu_icon_office).click("Enter office").click("Top users");
		for (String list : new String[] { "Overall", "Assets", "Day trading" })
		{
			h.click(list).front(TopListActivity.class);
			String r = rows(h, R.id.toplist_list);
			if (list.equals("Assets"))
			{
				assertTrue(r, r.startsWith("1. Rival Holdings 900,000,000 |"));
				// In Assets, my row must show the exact figure from the main screen and come
				// before Idle Trading.
				assertTrue(r, r.contains(". Biz top " + assets + " |") && r.indexOf("Biz top") < r.indexOf("Idle Trading"));
			}
			else
				assertTrue(r, r.startsWith("1. Rival Holdings 900,000,000 |2. Biz top 800,"));
			h.back();
		}
	}

	@Test
	public void messagesOpenAndTurnRead() throws Exception
	{
		Host h = Host.newBusiness("Mailer", "mail@office.test", "secret1");
		h.click("Mail").front(MessagesActivity.class);
		// The welcome message is the first row right after a business is created.
		assertTrue(rows(h, R.id.messages_list).startsWith("Welcome Welcome to your new business!"));
		View row = ((ListView) h.front().findViewById(R.id.messages_list)).getChildAt(0);
		// An unread message's icon is fully opaque.
		assertEquals(1f, row.findViewById(R.id.rowdata_msg_icon).getAlpha(), 0);
		row.findViewById(R.id.rowdata_msg_ll).performClick();
		h.settle().front(MessageViewActivity.class);
		assertEquals("Welcome", h.text(R.id.msgview_tv_subject));
		assertTrue(h.text(R.id.msgview_tv_message).startsWith("Welcome to your new business!"));
		h.back().front(MessagesActivity.class);
		// The list is laid out again so the row read next reflects the state after returning.
		rows(h, R.id.messages_list);
		row = ((ListView) h.front().findViewById(R.id.messages_list)).getChildAt(0);
		// After it has been opened, the message's icon is dimmed to 0.3 alpha.
		assertEquals(0.3f, row.findViewById(R.id.rowdata_msg_icon).getAlpha(), 0.01);
	}

	@Test
	public void shopUnpaidAddsNothing() throws Exception
	{
		Host h = office("shop@office.test");
		h.click("Shop").front(ShopActivity.class);
		for (int id : new int[] { R.id.shop_button_buy_100BP, R.id.shop_button_buy_500BP })
		{
			// Without the paid flag, both buy buttons show this text and are disabled, and the
			// stored bizpoints stay at 10.
			assertEquals("Problem retrieving price", h.text(id));
			assertFalse(h.front().findViewById(id).isEnabled());
		}
		assertEquals(10, GameServer.byEmail("shop@office.test").getLong("userBizpoints"));
	}

	@Test
	public void shopPaidAddsBizpoints() throws Exception
	{
		Host h = office("paid@office.test");
		IabHelper.paidForTests = true;
		try
		{
			h.click("Shop");
			assertTrue(h.text(R.id.shop_button_buy_100BP).startsWith("Buy 100 Bizpoints: "));
			h.click(R.id.shop_button_buy_100BP);
		}
		finally
		{
			IabHelper.paidForTests = false;
		}
		// Buying 100 raises the stored bizpoints from 10 to 110, and the office shows the new
		// value after back.
		assertEquals(110, GameServer.byEmail("paid@office.test").getLong("userBizpoints"));
		h.back();
		assertTrue(h.screenText().contains("Bizpoints: 110"));
	}

	@Test
	public void bizpointsTurnIntoMoney() throws Exception
	{
		Host h = office("b2m@office.test");
		h.click("Market").click("Bizpoints to money").front(Bizpoints2MoneyActivity.class);
		assertEquals("Bizpoints: 10", h.text(R.id.bizmarket_tv_bizpoints));
		// Converting all 10 bizpoints leaves 0 and takes cash from 100,000 to 200,000, that is
		// 10,000 per bizpoint.
		h.click("Convert");
		assertEquals("Bizpoints: 0", h.text(R.id.bizmarket_tv_bizpoints));
		GameServer.User u = GameServer.byEmail("b2m@office.test");
		assertEquals(0, u.getLong("userBizpoints"));
		assertEquals(200000, u.getLong("userCash"));
		int[] n = { 0 };
		// With a null key the wrapper only counts calls; a second Convert with 0 bizpoints must
		// not reach the server, so the count stays 0.
		GameServer.Handler real = spoil("bizpoints2Money.php", null, n);
		try
		{
			h.click("Convert");
		}
		finally
		{
			GameServer.on("bizpoints2Money.php", real);
		}
		assertEquals(0, n[0]);
		// Three backs leave the converter, the market and the office, returning to Main2Activity.
		h.back().back().back().front(Main2Activity.class);
		// The main screen keeps the old cash until its next sync, which the 11 seconds of looper
		// time below bring about.
		assertTrue(h.screenText().contains("Cash: 100,000"));
		h.idleFor(11000);
		assertTrue(h.screenText().contains("Cash: 200,000"));
	}
}
