/*
 * Drives the stock screens through Host, which launches the app and types into or clicks views by
 * id or label. It also reads the same business on the server side through GameServer to check cash
 * and holdings directly. Each test creates its own business with a distinct e-mail, opens the
 * stock list from the main screen's stock menu and opens a stock by clicking its list row. It then
 * buys or sells by typing an amount and pressing the button. Outcomes are read back from alert
 * dialogs, toasts, list rows and the main-screen popup, with expected sums computed from the rate
 * the detail screen shows.
 */
package se.zenroza.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;

/** The stock list, a stock's details with its graph, buying and selling shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockTest
{
	@Test
	public void stockListShowsStocksSharesByLevelAndCash() throws Exception
	{
		Host h = Host.newBusiness("Stock List Ltd", "stocklist@example.com", "secret1");
		openList(h);
		assertEquals("Available cash: 100,000", h.text(R.id.stocklist_textview_statusrow));
		String row = texts(row(h, "Harbor Bank"));
		// (?s) lets . cross newlines, so this finds a line holding only the rate with exactly two
		// decimals somewhere inside the row's texts.
		assertTrue(row, row.matches("(?s).*\\n\\d+\\.\\d\\d\\n.*"));
		assertTrue(row, row.contains("Available shares: 1,000"));
		// The list is expected to hold exactly six stocks.
		assertEquals(6, ((ListView) h.front().findViewById(R.id.stocklist_list)).getCount());
	}

	@Test
	public void stockDetailsShowPositionTotalsAndGraph() throws Exception
	{
		Host h = Host.newBusiness("Stock Detail Ltd", "stockdetail@example.com", "secret1");
		openList(h);
		open(h, "Northern Oil");
		StockGraphActivity a = h.front(StockGraphActivity.class);
		assertEquals("Northern Oil (NOIL)", h.text(R.id.stockinfo_textview_company));
		// The rate is read from the screen rather than fixed, so every expected total below
		// follows whatever rate the server currently gives.
		double rate = Double.parseDouble(h.text(R.id.stockinfo_textview_price));
		assertEquals("0", h.text(R.id.stockinfo_textview_own));
		assertEquals("0", h.text(R.id.stockinfo_textview_earning));
		// Affordable shares are the cash divided by the rate, rounded down: at a rate of 96.5,
		// 100000 / 96.5 = 1036.27 gives "1,036".
		assertEquals("You have 100,000 available cash and you can afford " + fmt((long) Math.floor(100000 / rate)) + " out of 1,000 available shares.", h.text(R.id.stockinfo_textview_infotext));
		h.type(R.id.stockinfo_edittext_buyamount, "100");
		// The buy total is rounded to whole units and signed: at a rate of 12.34, 100 shares give
		// "-1,234".
		assertEquals("-" + fmt(Math.round(rate * 100)), h.text(R.id.stockinfo_textview_buytotal));
		h.type(R.id.stockinfo_edittext_sellamount, "20");
		assertEquals("+" + fmt(Math.round(rate * 20)), h.text(R.id.stockinfo_textview_selltotal));
		// Input that is not a number clears the total instead of showing an error.
		h.type(R.id.stockinfo_edittext_buyamount, "x");
		assertEquals("", h.text(R.id.stockinfo_textview_buytotal));

		// the graph got the stock from getStockData.php and draws its red rate line across the 30 days
		DrawView g = (DrawView) a.findViewById(R.id.stockinfo_drawview_graph_7d);
		assertNotNull(g.objStock);
		assertEquals("1", g.objStock.id);
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 240);
		Bitmap b = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(b));
		// Counts pixels of the line colour in the left sixth (x < 80) and right sixth (x > 400) of
		// the 480-wide bitmap, so the line must reach both ends.
		int left = 0, right = 0;
		for (int x = 0; x < 480; x++)
			for (int y = 0; y < 240; y++)
				if (b.getPixel(x, y) == 0xffaa0000)
				{
					if (x < 80)
						left++;
					if (x > 400)
						right++;
				}
		assertTrue("line at the start " + left + " and end " + right, left > 0 && right > 0);
		// a second rate on a day that has one already does not hang the drawing
		StockRateObject r = new StockRateObject();
		r.id = "extra";
		r.stockid = "1";
		// Five days back lies inside the drawn range, so the added rate makes two rates on one
		// plotted day.
		r.day = LocalDate.now().minusDays(5).toString();
		r.rate = "50";
		new SQLiteHelper(a).addStockRate(r);
		// Drawing runs on a daemon thread joined with a ten-second limit, so a loop that never
		// ends fails the assertion instead of blocking the run or keeping the JVM alive.
		Thread t = new Thread(() -> g.draw(new Canvas(b)));
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse("the graph hangs", t.isAlive());
	}

	@Test
	public void syncAgeIsCountedInHours()
	{
		// Nine hours ago, formatted to the minute, is older than 8 hours but not older than 12.
		String nineHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 9 * 3600000L));
		assertTrue(CFTime.isStringTimeMoreThanXHoursOld(nineHoursAgo, 8));
		assertFalse(CFTime.isStringTimeMoreThanXHoursOld(nineHoursAgo, 12));
	}

	@Test
	public void buyingLowersCashAndShowsTheHolding() throws Exception
	{
		Host h = Host.newBusiness("Stock Buy Ltd", "stockbuy@example.com", "secret1");
		GameServer.User u = GameServer.byEmail("stockbuy@example.com");
		// Cash is taken from the server before the buy, so the check below is independent of the
		// starting value.
		double cash = u.get("userCash");
		openList(h);
		open(h, "Northern Oil");
		double rate = Double.parseDouble(h.text(R.id.stockinfo_textview_price));
		buy(h, "10");
		assertEquals("You have successfully bought 10 shares.", done(h));
		// The charge must be exactly the rate times the amount, rounded to a whole unit.
		assertEquals(cash - Math.round(10 * rate), u.get("userCash"), 0);
		// The holding is stored under stock id "1", the id the graph test sees for this stock,
		// with the share count in stopAmount.
		assertEquals("10", portfolio(u).get("1").get("stopAmount"));
		h.front(StockListActivity.class);
		assertEquals("Available cash: " + fmt((long) (cash - Math.round(10 * rate))), h.text(R.id.stocklist_textview_statusrow));
		assertTrue(texts(row(h, "Northern Oil")).contains("Your shares: 10/1,000"));
		// Back returns to the main screen, where the stock icon's popup summarises the holdings.
		h.back();
		assertTrue(popup(h).startsWith("Owned stocks: 10\n"));
	}

	@Test
	public void buyChecksAmountShareMaximumByLevelAndCash() throws Exception
	{
		Host h = Host.newBusiness("Stock Rule Ltd", "stockrule@example.com", "secret1");
		GameServer.User u = GameServer.byEmail("stockrule@example.com");
		openList(h);
		open(h, "Northern Oil");
		buy(h, "ten");
		assertEquals("Amount must be numeric", alert());
		buy(h, "1001");
		assertEquals("Amount is too large. You can only own 1,000 shares", alert());
		// Neither rejected amount created a holding.
		assertTrue(portfolio(u).isEmpty());
		buy(h, "1000");
		assertEquals("You have successfully bought 1000 shares.", done(h));
		// the shares owned count towards the maximum
		open(h, "Northern Oil");
		buy(h, "1");
		assertEquals("Amount is too large. You can only own 1,000 shares", alert());
		h.back();
		// at most 54,000 is spent, so 1000 Harbor Bank shares (at least 96 each) cost more than the cash left
		open(h, "Harbor Bank");
		double cash = u.get("userCash");
		buy(h, "1000");
		// The server's refusal arrives as a toast, and the following lines check that it left cash
		// and holdings untouched.
		assertEquals("472 - Not enough cash", ShadowToast.getTextOfLatestToast());
		assertEquals(cash, u.get("userCash"), 0);
		assertEquals(1, portfolio(u).size());
		// the XP this buy brings lifts the business to level 2, which allows 2000 shares a stock
		u.set("userXP", 490);
		buy(h, "1");
		// After Continue, the app is back on the stock list, so the row can be read without
		// navigating.
		done(h);
		assertTrue(texts(row(h, "Northern Oil")).contains("Your shares: 1,000/2,000"));
		open(h, "Northern Oil");
		// 1001 more on top of the 1000 owned exceeds the level-2 limit of 2000.
		buy(h, "1001");
		assertEquals("Amount is too large. You can only own 2,000 shares", alert());
	}

	@Test
	public void sellingSomeThenAllRemovesTheHolding() throws Exception
	{
		Host h = Host.newBusiness("Stock Sell Ltd", "stocksell@example.com", "secret1");
		GameServer.User u = GameServer.byEmail("stocksell@example.com");
		openList(h);
		open(h, "Northern Oil");
		double rate = Double.parseDouble(h.text(R.id.stockinfo_textview_price));
		buy(h, "10");
		done(h);
		double cash = u.get("userCash");
		open(h, "Northern Oil");
		sell(h, "4");
		assertEquals("You have successfully sold 4 shares.", done(h));
		// A sale credits the rate times the amount, rounded.
		assertEquals(cash + Math.round(4 * rate), u.get("userCash"), 0);
		assertTrue(texts(row(h, "Northern Oil")).contains("Your shares: 6/1,000"));
		h.back();
		assertTrue(popup(h).startsWith("Owned stocks: 6\n"));
		openList(h);
		open(h, "Northern Oil");
		sell(h, "6");
		assertEquals("You have successfully sold 6 shares.", done(h));
		// After both sales, cash is expected back at the pre-buy value plus the rounded value of
		// all ten shares.
		assertEquals(cash + Math.round(10 * rate), u.get("userCash"), 0);
		assertTrue(portfolio(u).isEmpty());
		assertTrue(texts(row(h, "Northern Oil")).contains("Available shares: 1,000"));
		h.back();
		assertEquals("Owned stocks: 0\nCurrent value: 0", popup(h));
	}

	@Test
	public void sellChecksAmountAndCapsAtTheSharesOwned() throws Exception
	{
		Host h = Host.newBusiness("Stock Cap Ltd", "stockcap@example.com", "secret1");
		GameServer.User u = GameServer.byEmail("stockcap@example.com");
		openList(h);
		open(h, "Food Market");
		double cash = u.get("userCash");
		sell(h, "5");
		// Selling before owning anything is refused by the server, and cash is checked unchanged
		// after this and the non-numeric attempt.
		assertEquals("472 - You own no shares of this stock", ShadowToast.getTextOfLatestToast());
		sell(h, "five");
		assertEquals("Amount must be numeric", alert());
		assertEquals(cash, u.get("userCash"), 0);
		buy(h, "5");
		done(h);
		open(h, "Food Market");
		sell(h, "8");
		// Asking to sell 8 of 5 owned sells only 5. Buying and selling at the same rate leave cash
		// where it started.
		assertEquals("You have successfully sold 5 shares.", done(h));
		assertEquals(cash, u.get("userCash"), 0);
		assertTrue(portfolio(u).isEmpty());
	}

	static void openList(Host h) throws Exception
	{
		// click returns the Host, so the menu entry in the opened box can be clicked in the same
		// chain.
		h.click(R.id.hex_menu_icon_stock).click("Go to stock exchange");
		h.front(StockListActivity.class);
	}

	static String popup(Host h) throws Exception
	{
		h.click(R.id.hex_menu_icon_stock);
		// The same icon opens a box whose info text summarises holdings; trim drops surrounding
		// whitespace.
		return h.text(R.id.hex_box_tv_info).trim();
	}

	static View row(Host h, String name)
	{
		ListView lv = (ListView) h.front(StockListActivity.class).findViewById(R.id.stocklist_list);
		// populateItems makes Robolectric create the adapter's row views, so getChildAt finds them
		// without a real layout pass.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).startsWith(name + "\n"))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + name + " in\n" + h.screenText());
	}

	static void open(Host h, String name) throws Exception
	{
		row(h, name).performClick();
		// settle lets posted work run, such as the detail activity starting, before the front
		// activity is checked.
		h.settle().front(StockGraphActivity.class);
	}

	static String texts(View v)
	{
		StringBuilder sb = new StringBuilder();
		// Row matching in row relies on the texts collected here starting with the company name
		// line.
		Host.texts(v, sb);
		return sb.toString();
	}

	static void buy(Host h, String amount) throws Exception
	{
		h.type(R.id.stockinfo_edittext_buyamount, amount).click("Buy");
	}

	static void sell(Host h, String amount) throws Exception
	{
		h.type(R.id.stockinfo_edittext_sellamount, amount).click("Sell");
	}

	static String alert()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String m = shadowOf(d).getMessage().toString();
		// Dismissing the dialog removes it from the screen before the next step.
		d.dismiss();
		return m;
	}

	/** Checks the "Transaction complete" dialog, presses Continue and returns its message. */
	static String done(Host h) throws Exception
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Transaction complete", shadowOf(d).getTitle().toString());
		String m = shadowOf(d).getMessage().toString();
		// Pressing Continue and then settling runs whatever the button triggers before the caller
		// reads the screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.settle();
		return m;
	}

	static Map<String, Map<String, String>> portfolio(GameServer.User u)
	{
		// The user's holdings, keyed by stock id; each holding is a map of fields such as
		// stopAmount.
		return u.data("portfolio", TreeMap::new);
	}

	static String fmt(long n)
	{
		// Locale.US fixes the grouping mark to a comma whatever the device locale, matching texts
		// such as "100,000".
		return String.format(Locale.US, "%,d", n);
	}
}
