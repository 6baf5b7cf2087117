/*
 * Drives the app's asset screens through Host, which starts a new business, clicks views by id or
 * label and reads their text, then checks both the screen and the GameServer user record. Income
 * and loan interest that build up over time come from writing backdated timestamps, in seconds,
 * into the app's local database through db(), so no test waits a real day. The helpers buy and
 * loan type into the shared buy/sell amount field and return the alert that follows, or "" when
 * none shows. sync idles until the four unsynced totals read zero.
 */
package se.zenroza.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bizserver.GameServer;

/** Real estate, local businesses, oil tanks, the bank loan and collecting income. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest
{
	/**
	 * The running app for the current test; every helper acts on it, so each test assigns it first
	 * through Host.newBusiness.
	 */
	Host h;

	@Test
	public void realEstateOverviewShowsDailyIncomes() throws Exception
	{
		h = Host.newBusiness("Estate Co", "estate@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_realestate);
		// A new business starts with one 3-storey building worth 200,000 that yields 2,000 a day;
		// the text is also the assertion message, so a failure shows the whole info box.
		assertTrue(h.text(R.id.hex_box_tv_info), h.text(R.id.hex_box_tv_info).contains("Buildings: 1\nValue: 200,000\nDaily income: 2,000"));
		h.click(R.id.hex_box_tv_confirmbutton);
		h.front(RealEstateActivity.class);
		assertEquals("Daily income: 2,000", h.text(R.id.realestate_textview_apartm_number));
		// 1,100 is the newsstand's 100 plus the pizzeria's 1,000 a day, the two local businesses a
		// new business starts with.
		assertEquals("Daily income: 1,100", h.text(R.id.realestate_textview_localbusiness_number));
	}

	@Test
	public void apartmentsBuyAndSell() throws Exception
	{
		h = Host.newBusiness("Flat Co", "flat@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_realestate).click(R.id.hex_box_tv_confirmbutton);
		h.click("Apartment buildings");
		assertEquals("You own: 1 of 10, Income: 2,000/day", h.text(R.id.apartm_textview_small_infotext));
		assertEquals("Price: 200,000", h.text(R.id.apartm_textview_small_number));
		assertEquals("You own: 0 of 1, Income: 200,000/day", h.text(R.id.apartm_textview_skyscraper_infotext));
		assertEquals("Price: 20,000,000", h.text(R.id.apartm_textview_skyscraper_number));
		h.click("3-storey building");
		// Ten 3-storey buildings exist and one is already owned, so 9 remain to buy.
		assertTrue(h.text(R.id.buysell_label_info).contains("Available to buy: 9/10"));
		h.click("Sell");
		assertEquals("You own: 0 of 10, Income: 2,000/day", h.text(R.id.apartm_textview_small_infotext));
		// Selling the one building at its 200,000 price lifts the starting 100,000 to 300,000.
		assertEquals("Available cash: 300,000", h.text(R.id.apartm_textview_statusrow));
		h.click("3-storey building");
		// Two buildings cost 400,000, more than the 300,000 on hand; 11 and the huge number both
		// exceed the 10 available, so the count check holds even past the int range; a word fails
		// the numeric check.
		assertEquals("You don't have enough cash.", buy("2"));
		assertEquals("Not enough available.", buy("11"));
		assertEquals("Not enough available.", buy("99999999999"));
		assertEquals("Amount must be numeric", buy("one"));
		buy("1");
		assertEquals("You own: 1 of 10, Income: 2,000/day", h.text(R.id.apartm_textview_small_infotext));
		// 300,000 minus one 200,000 building.
		assertEquals("Available cash: 100,000", h.text(R.id.apartm_textview_statusrow));
		// The server record must agree with the screen, not only the local copy.
		assertEquals(1, GameServer.byEmail("flat@assets.test").get("APARTM3"), 0);
	}

	@Test
	public void localBusinessesShowMaximaAndTrade() throws Exception
	{
		h = Host.newBusiness("Shop Co", "shop@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_localbusiness).click(R.id.hex_box_tv_confirmbutton);
		assertEquals("Own: 1 of 100, Income: 100/day", h.text(R.id.locbus_textview_newsstand_infotext));
		assertEquals("Own: 1 of 10, Income: 1,000/day", h.text(R.id.locbus_textview_pizza_infotext));
		assertEquals("Own: 0 of 5, Income: 4,000/day", h.text(R.id.locbus_textview_fitness_infotext));
		assertEquals("Own: 0 of 3, Income: 20,000/day", h.text(R.id.locbus_textview_construct_infotext));
		assertEquals("Own: 0 of 1, Income: 50,000/day + CEO perks.", h.text(R.id.locbus_textview_taxi_infotext));
		h.click("Newsstand");
		assertTrue(h.text(R.id.buysell_label_info).contains("Price: 10,000\nAvailable to buy: 99/100"));
		// Three newsstands at 10,000 each take 30,000 from 100,000, leaving 70,000, and the owned
		// count goes from 1 + 3 to 4.
		buy("3");
		assertEquals("Own: 4 of 100, Income: 100/day", h.text(R.id.locbus_textview_newsstand_infotext));
		assertEquals("Available cash: 70,000", h.text(R.id.locbus_textview_statusrow));
		h.click("Pizzeria");
		h.click("Sell");
		assertEquals("Own: 0 of 10, Income: 1,000/day", h.text(R.id.locbus_textview_pizza_infotext));
		// Selling the one pizzeria returns 100,000: 70,000 + 100,000 = 170,000.
		assertEquals("Available cash: 170,000", h.text(R.id.locbus_textview_statusrow));
		GameServer.User u = GameServer.byEmail("shop@assets.test");
		assertEquals(4, u.get("LB5"), 0);
		assertEquals(0, u.get("LB1"), 0);
	}

	@Test
	public void oilTanksAddCapacity() throws Exception
	{
		h = Host.newBusiness("Tank Co", "tank@assets.test", "secret1");
		GameServer.User u = GameServer.byEmail("tank@assets.test");
		// The oil skill and the cash are written to both the server record and the app's local
		// database, so the screens and the server agree without waiting for a sync.
		u.set("S_OIL", 1);
		u.set("userCash", 1000000);
		db().addData(Key.SKILL_OILBUSINESS_LEVEL, "1");
		db().addData("userCash", "1000000");
		h.click(R.id.hex_menu_icon_oil).click(R.id.hex_box_tv_confirmbutton);
		h.click("Tanks");
		assertEquals("Your current capacity: 0 barrels", h.text(R.id.tanks_textview_small_infotext));
		h.click("Small tank");
		h.click("Buy");
		// One small tank adds 250,000 barrels.
		assertEquals("Your current capacity: 250,000 barrels", h.text(R.id.tanks_textview_small_infotext));
		h.click("Large tank");
		// The small tank took 350,000 of the 1,000,000, and the 650,000 left is not enough for a
		// large tank.
		assertEquals("You don't have enough cash.", buy("1"));
		// Three backs leave the buy/sell, tanks and oil screens for the main screen, whose hex box
		// then rereads the capacity.
		h.back().back().back();
		h.click(R.id.hex_menu_icon_oil);
		assertTrue(h.text(R.id.hex_box_tv_info), h.text(R.id.hex_box_tv_info).contains("Tank capacity: 250,000"));
		assertEquals(650000, u.get("userCash"), 0);
	}

	@Test
	public void bankLoanTakenAndPaidBackWithInterest() throws Exception
	{
		h = Host.newBusiness("Loan Co", "loan@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_office).click(R.id.hex_box_tv_confirmbutton);
		h.click("Bank");
		// The amount field is prefilled with a 1,000,000 loan.
		assertEquals("1000000", h.text(R.id.buysell_edittext_amount));
		h.click("Loan money");
		assertEquals("Total loaned: 1,000,000", h.text(R.id.office_tv_bank_bottomrow));
		h.back();
		assertEquals("Current loans: 1,000,000", h.text(R.id.hex_menu_textview_account_loan));
		// The starting 100,000 plus the 1,000,000 loan.
		assertEquals("Cash: 1,100,000", h.text(R.id.hex_menu_textview_account_cash));
		// Moving the interest timestamp back 86,400 seconds lets exactly one day of interest build
		// up.
		db().addData(Key.INTERESTWAIT_BANKLOAN_TIMESTAMP, String.valueOf(now() - 86400));
		h.click(R.id.hex_menu_icon_office).click(R.id.hex_box_tv_confirmbutton);
		h.click("Bank");
		// One day on 1,000,000 comes to 5,000 of interest.
		assertTrue(h.text(R.id.buysell_textview_yellow), h.text(R.id.buysell_textview_yellow).endsWith(": 5,000"));
		h.type(R.id.buysell_edittext_amount, "400000").click("Pay back");
		assertEquals("Total loaned: 600,000", h.text(R.id.office_tv_bank_bottomrow));
		h.back();
		assertEquals("Current loans: 600,000", h.text(R.id.hex_menu_textview_account_loan));
		// Paying back also settles the owed interest: 1,100,000 − 400,000 − 5,000 = 695,000, and
		// the loan drops to 600,000.
		assertEquals("Cash: 695,000", h.text(R.id.hex_menu_textview_account_cash));
		// The local values are checked first, so sync then shows that the server ends with the
		// same cash and loan.
		sync();
		GameServer.User u = GameServer.byEmail("loan@assets.test");
		assertEquals(695000, u.get("userCash"), 0);
		assertEquals(600000, u.get("userBankLoan"), 0);
	}

	@Test
	public void collectedIncomeBecomesCashAtSync() throws Exception
	{
		h = Host.newBusiness("Rent Co", "rent@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_office).click(R.id.hex_box_tv_confirmbutton);
		h.click("Employees");
		h.type(R.id.empl_edittext_hireamount, "10").click("Hire");
		// Ten employees give the company line an income to collect.
		assertEquals("You now have 10 employees hired.", alert());
		long day = now() - 86400;
		// All three income timestamps are backdated one day, so every line has a full day pending.
		for (String k : new String[] { Key.COLLECTWAIT_COMPANY_TIMESTAMP, Key.COLLECTWAIT_APARTM_TIMESTAMP, Key.COLLECTWAIT_LOCBUS_TIMESTAMP })
			db().addData(k, String.valueOf(day));
		h.click("Income");
		h.idleFor(1000);
		// A day of 10 employees pays 1,000, the one building 2,000 and the two local businesses
		// 1,100.
		assertEquals("Employees: 10 - Collect: 1,000", h.text(R.id.collect_textview_company_bottomtext));
		assertEquals("Buldings: 1 - Collect: 2,000", h.text(R.id.collect_textview_apartm_bottomtext));
		assertEquals("Buldings: 2 - Collect: 1,100", h.text(R.id.collect_textview_locbus_bottomtext));
		// The three buttons share the label Collect, so they are picked by position.
		for (int i = 0; i < 3; i++)
			click("Collect", i);
		assertEquals("Employees: 10 - Collect: 0.00", h.text(R.id.collect_textview_company_bottomtext));
		assertEquals("Buldings: 1 - Collect: 0.00", h.text(R.id.collect_textview_apartm_bottomtext));
		assertEquals("Buldings: 2 - Collect: 0.00", h.text(R.id.collect_textview_locbus_bottomtext));
		h.back().back();
		// 100,000 + 1,000 + 2,000 + 1,100 = 104,100, shown before any sync.
		assertEquals("Cash: 104,100", h.text(R.id.hex_menu_textview_account_cash));
		sync();
		GameServer.User u = GameServer.byEmail("rent@assets.test");
		assertEquals(104100, u.get("userCash"), 0);
		// After the sync the shown cash is unchanged, so the collected income is not counted
		// twice.
		assertEquals("Cash: 104,100", h.text(R.id.hex_menu_textview_account_cash));
	}

	@Test
	public void incomeAccruesByTimeAndIsCollectedWithTrades() throws Exception
	{
		h = Host.newBusiness("Accrue Co", "accrue@assets.test", "secret1");
		// Apartments are backdated half a day, 43,200 seconds, and local businesses a full day.
		db().addData(Key.COLLECTWAIT_APARTM_TIMESTAMP, String.valueOf(now() - 43200));
		db().addData(Key.COLLECTWAIT_LOCBUS_TIMESTAMP, String.valueOf(now() - 86400));
		h.click(R.id.hex_menu_icon_realestate).click(R.id.hex_box_tv_confirmbutton);
		h.click("Apartment buildings");
		h.click("3-storey building");
		// half a day of one 3-storey building, collected with the sale
		assertTrue(yellow(), yellow().endsWith(": 1,000"));
		h.click("Sell");
		// 100,000 + 200,000 from the sale + 1,000 collected with it.
		assertEquals("Available cash: 301,000", h.text(R.id.apartm_textview_statusrow));
		h.back();
		h.click("Local businesses");
		h.click("Newsstand");
		// a day of the newsstand and the pizzeria
		assertTrue(yellow(), yellow().endsWith(": 1,100"));
		buy("1");
		// 301,000 + 1,100 collected − 10,000 for the newsstand = 292,100.
		assertEquals("Available cash: 292,100", h.text(R.id.locbus_textview_statusrow));
		h.click("Newsstand");
		// The trade collected the pending income, so reopening the newsstand shows no yellow box.
		assertEquals("", yellow());
		h.back().back().back();
		h.click(R.id.hex_menu_icon_office).click(R.id.hex_box_tv_confirmbutton);
		h.click("Income");
		h.idleFor(1000);
		// No buildings remain and nothing is left to collect.
		assertEquals("Buldings: 0 - Collect: 0.00", h.text(R.id.collect_textview_apartm_bottomtext));
		// No loan was taken in this test, so nothing is owed.
		assertEquals("Owed interest: 0.00", h.text(R.id.collect_textview_bankloan_bottomtext));
	}

	@Test
	public void loanInterestPaidAtIncomeAndLoanLimits() throws Exception
	{
		h = Host.newBusiness("Debt Co", "debt@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_office).click(R.id.hex_box_tv_confirmbutton);
		h.click("Bank");
		h.click("Loan money");
		// Two days at 5,000 a day on the 1,000,000 loan give the 10,000 shown below.
		db().addData(Key.INTERESTWAIT_BANKLOAN_TIMESTAMP, String.valueOf(now() - 2 * 86400));
		h.click("Income");
		h.idleFor(1000);
		assertEquals("Owed interest: 10,000", h.text(R.id.collect_textview_bankloan_bottomtext));
		h.click("Pay interest");
		assertEquals("Owed interest: 0.00", h.text(R.id.collect_textview_bankloan_bottomtext));
		h.back();
		// 1,100,000 − 10,000 of interest.
		assertEquals("Available cash: 1,090,000", h.text(R.id.office_tv_statusrow));
		h.click("Bank");
		// The interest was just paid, so the Bank screen shows nothing owed.
		assertEquals("", yellow());
		// Total loans stop at 5,000,000: with 1,000,000 already taken, 4,000,000 is the most that
		// can be added.
		assertEquals("Not enough available.", loan("4000001"));
		// a loan needs no cash
		loan("4000000");
		h.click("Bank");
		assertTrue(h.text(R.id.buysell_label_info).contains("Available to loan: 0\nCurrent loan: 5,000,000"));
		assertEquals("Not enough available.", loan("1"));
		h.type(R.id.buysell_edittext_amount, "5000001").click("Pay back");
		// 5,000,001 is more than the 5,000,000 loaned.
		assertEquals("You can't pay back more than you have loaned.", alert());
	}

	@Test
	public void emptyAmountAndServerRefusedSales() throws Exception
	{
		h = Host.newBusiness("Sell Co", "sell@assets.test", "secret1");
		h.click(R.id.hex_menu_icon_localbusiness).click(R.id.hex_box_tv_confirmbutton);
		h.click("Fitness center");
		// An empty amount is refused before anything is checked against what is owned.
		assertEquals("Enter amount", buy(""));
		h.type(R.id.buysell_edittext_amount, "1").click("Sell");
		// No fitness center is owned, so selling one is refused; an amount of 0 gets its own
		// message.
		assertEquals("You can't sell more than you have.", alert());
		h.type(R.id.buysell_edittext_amount, "0").click("Sell");
		assertEquals("You're not buying anything.", alert());
		h.front(BuySellActivity.class);
		// None of the refused trades touched the server's 100,000.
		assertEquals(100000, GameServer.byEmail("sell@assets.test").get("userCash"), 0);
	}

	/** The message of the alert in front, which is then closed with its button. */
	String alert() throws Exception
	{
		// The latest dialog Robolectric recorded; a missing or already dismissed one yields "",
		// which is how buy and loan report that no alert came.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return "";
		String m = shadowOf(d).getMessage().toString();
		// Pressing the positive button closes the dialog, and settle runs what the click queued,
		// so the next step sees the screen behind it.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.settle();
		return m;
	}

	/** Types the amount on the buy/sell screen and presses Buy; returns the alert it shows, if any. */
	String buy(String amount) throws Exception
	{
		h.type(R.id.buysell_edittext_amount, amount).click("Buy");
		return alert();
	}

	/** Lets the main screen's sync chain run until the unsynced earnings and interest have reached the server. */
	void sync() throws Exception
	{
		// Up to six waits of 10.5 seconds, 63 seconds in all, stopping early once all four totals
		// are zero.
		for (int i = 0; i < 6 && !unsynced().equals("0000"); i++)
			h.idleFor(10500);
		// Fails the test if any total is still unsynced after the last wait.
		assertEquals("0000", unsynced());
	}

	/**
	 * Joins the four unsynced totals as ints; no nonzero int prints with a leading 0, so the
	 * result is "0000" only when every total is 0.
	 */
	String unsynced()
	{
		String s = "";
		for (String k : new String[] { Key.OFFLINE_INCOME_COMPANY_EARNINGS_UNSYNCHED, Key.OFFLINE_INCOME_APARTM_EARNINGS_UNSYNCHED,
				Key.OFFLINE_INCOME_LOCBUS_EARNINGS_UNSYNCHED, Key.OFFLINE_INTEREST_BANKLOAN_INTEREST_UNSYNCHED })
			s += CF.getKeyValueAsInt(db(), k);
		return s;
	}

	/**
	 * Like buy, but presses Loan money; returns the alert text, or "" when the loan went through.
	 */
	String loan(String amount) throws Exception
	{
		h.type(R.id.buysell_edittext_amount, amount).click("Loan money");
		return alert();
	}

	/** The yellow box's text on the buy/sell screen, "" when it is hidden. */
	String yellow()
	{
		return h.front().findViewById(R.id.buysell_rl_yellow).getVisibility() == View.VISIBLE ? h.text(R.id.buysell_textview_yellow) : "";
	}

	/** Clicks the n-th (from 0) view that shows this word. */
	void click(String word, int n) throws Exception
	{
		// Rebuilt on each call, so positions count the screen as it is after any earlier click.
		List<View> all = new ArrayList<View>();
		find(h.front().getWindow().getDecorView(), word, all);
		// Throws if fewer than n + 1 views show the word.
		all.get(n).performClick();
		h.settle();
	}

	/**
	 * Depth-first walk that adds matching TextViews, buttons included, in layout order; that order
	 * sets the numbering click uses.
	 */
	static void find(View v, String word, List<View> all)
	{
		// The whole text must equal the word; a label that only contains it does not match.
		if (v instanceof TextView && word.equals(((TextView) v).getText().toString()))
			all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), word, all);
	}

	/**
	 * Epoch seconds, the unit of the stored timestamps that the tests move back by 43,200 or
	 * 86,400.
	 */
	static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * A new helper on the front activity for each call, used to write backdated timestamps and to
	 * read the unsynced totals.
	 */
	SQLiteHelper db()
	{
		return new SQLiteHelper(h.front());
	}
}
