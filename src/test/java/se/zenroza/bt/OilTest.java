/*
 * Exercises the oil screens through Host against GameServer: selling oil, buying, drilling,
 * reporting on and selling wells, tank limits, and consessions. hub gives a new business the oil
 * skill in GameServer's user record and in the app's SQLiteHelper store, then opens OilActivity.
 * row, rowText and tapRow find an oilfield row by the name it shows and click a word inside it.
 * Several tests change GameServer records or the static Oil.price by hand, then check both the
 * screen text and the stored values; static changes are undone in finally.
 */
package se.zenroza.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;
import bizserver.GameServer.User;
import bizserver.Oil;

/** The oil jobs: the oil hub, the oil market, oilfields and wells, consessions. A tall screen shows every oilfield row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OilTest
{
	/**
	 * One day in milliseconds, used to move a user's oilTime back so a day of pumping is due.
	 */
	static final long DAY = 86400000;

	/** A new business with the oil skill learned, on the oil hub. */
	static Host hub(String email) throws Exception
	{
		Host h = Host.newBusiness("Oil Co", email, "secret");
		// Both GameServer's record and the local store get the skill, as in
		// oilHubShowsOilTanksAndWells, but without that test's reload and wait.
		GameServer.byEmail(email).set("S_OIL", 1);
		new SQLiteHelper(h.front()).addData(Key.SKILL_OILBUSINESS_LEVEL, "1");
		h.click(R.id.hex_menu_icon_oil).click("Go to oil menu");
		h.front(OilActivity.class);
		return h;
	}

	/** The row of the oilfield list that shows this name. */
	static View row(Host h, String name)
	{
		// Only rows the ListView has created as children are searched; a missing name fails with
		// the full screen text.
		ListView l = (ListView) h.front().findViewById(R.id.oilfield_list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (Host.find(l.getChildAt(i), name) != null)
				return l.getChildAt(i);
		throw new AssertionError("no row " + name + ":\n" + h.screenText());
	}

	static String rowText(Host h, String name)
	{
		StringBuilder sb = new StringBuilder();
		Host.texts(row(h, name), sb);
		return sb.toString();
	}

	static Host tapRow(Host h, String name, String word) throws Exception
	{
		// Host.find matches a visible TextView whose text equals the word exactly, and that view
		// is clicked directly, without the climb to a clickable parent that Host.click does.
		View b = Host.find(row(h, name), word);
		if (b == null)
			throw new AssertionError("no " + word + " in " + rowText(h, name));
		b.performClick();
		return h.settle();
	}

	/** The message of the alert on screen; OK closes it. */
	static String alert(Host h) throws Exception
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no alert", d != null && d.isShowing());
		String m = shadowOf(d).getMessage().toString();
		// Unlike OfficeTest.alert, this returns only the message and assumes a positive button
		// exists.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.settle();
		return m;
	}

	@Test
	public void oilHubShowsOilTanksAndWells() throws Exception
	{
		Host h = Host.newBusiness("Oil Co", "oil-hub@example.com", "secret");
		h.click(R.id.hex_menu_icon_oil).click("Go to oil menu");
		// Without the oil skill the menu shows this alert, and the main screen stays in front.
		assertTrue(alert(h).startsWith("You first need to learn the oil business basics."));
		h.front(Main2Activity.class);

		// the oil skill learned, with its tanker, and some oil; the main screen reloads as after SkillActivity
		User u = GameServer.byEmail("oil-hub@example.com");
		u.set("S_OIL", 1);
		u.set("userTCS", 250000);
		u.set("userOil", 1234);
		new SQLiteHelper(h.front()).addData(Key.SKILL_OILBUSINESS_LEVEL, "1");
		// The reload flag and 11 seconds of looper time let the main screen take up the new oil,
		// tank and skill values before the oil menu opens.
		CF.setReloadMain(h.front(), "1");
		h.idleFor(11000);
		h.click(R.id.hex_menu_icon_oil);
		assertTrue(h.screenText(), h.screenText().contains("Oil: 1,234,  Tank capacity: 250,000"));
		h.click("Go to oil menu");
		h.front(OilActivity.class);
		assertEquals("Oil to sell: 1,234", h.text(R.id.oil_textview_market_oiltosell));
		assertEquals("Tank capacity: 250,000", h.text(R.id.oil_textview_tanks_number));
		// No wells have been drilled yet, out of a limit of 10.
		assertEquals("Drilled wells: 0 / 10", h.text(R.id.oil_textview_oilfields_infotext1));
		assertEquals("Invested: 0", h.text(R.id.oil_textview_oilfields_infotext2));
	}

	@Test
	public void oilMarketSellsOil() throws Exception
	{
		Host h = hub("oil-market@example.com");
		User u = GameServer.byEmail("oil-market@example.com");
		u.set("userOil", 1234);
		h.click("Oil market");
		h.front(OilMarketActivity.class);
		// Price 100 minus cost 85 leaves 15 per barrel, and 1,234 barrels times 15 gives 18,510.
		assertEquals("Current oil price: 100 / barrel\nProduction cost: -85 / barrel\nYour oil: 1,234\nSell all and gain: 18,510",
			h.text(R.id.oilmarket_label_info));
		// Selling 1,000 of the 1,234 barrels gains 15,000, so cash goes from 100,000 to 115,000
		// and 234 barrels remain; the local store then holds the new cash as plain "115000".
		h.type(R.id.oilmarket_edittext_amount, "1000").click("Sell oil");
		assertEquals("Oil successfully sold.", alert(h));
		h.front(OilActivity.class);
		assertEquals("Oil to sell: 234", h.text(R.id.oil_textview_market_oiltosell));
		assertEquals(234, u.get("userOil"), 0);
		assertEquals(115000, u.get("userCash"), 0);
		assertEquals("115000", new SQLiteHelper(h.front()).getDataValue(Key.USER_CASH));
	}

	@Test
	public void sellChecksRefuseBadSales() throws Exception
	{
		Host h = hub("oil-sellchecks@example.com");
		User u = GameServer.byEmail("oil-sellchecks@example.com");
		u.set("userOil", 500);
		h.click("Oil market");
		// A non-number and more than the 500 barrels held are refused by alerts, while zero gets a
		// coded toast; none of the three changes the server's oil or cash.
		h.type(R.id.oilmarket_edittext_amount, "ten").click("Sell oil");
		assertEquals("Amount must be numeric.", alert(h));
		h.type(R.id.oilmarket_edittext_amount, "501").click("Sell oil");
		assertEquals("Not enough oil.", alert(h));
		h.type(R.id.oilmarket_edittext_amount, "0").click("Sell oil");
		assertEquals("471 - Invalid amount", ShadowToast.getTextOfLatestToast());
		assertEquals(500, u.get("userOil"), 0);
		assertEquals(100000, u.get("userCash"), 0);
		h.back();

		// Oil.price is static and shared, so it is set back to 100 in finally for the other tests.
		Oil.price = 80;
		try
		{
			h.click("Oil market");
			// At 80 each barrel loses 5 against the cost of 85, so 500 barrels give -2,500, and a
			// sale at a loss is refused.
			assertTrue(h.text(R.id.oilmarket_label_info).endsWith("Sell all and gain: -2,500"));
			h.type(R.id.oilmarket_edittext_amount, "100").click("Sell oil");
			assertEquals("Not a good idea selling. Wait until current oil price is higher.", alert(h));
			assertEquals(500, u.get("userOil"), 0);
		}
		finally
		{
			Oil.price = 100;
		}
	}

	@Test
	public void oilfieldsBuyDrillReportAndSellWells() throws Exception
	{
		Host h = hub("oil-fields@example.com");
		User u = GameServer.byEmail("oil-fields@example.com");
		h.click("Oilfields");
		h.front(OilfieldActivity.class);
		// Each visible TextView of the row adds a line: name, region, output, status, price and
		// two buttons; the output stays unknown until the well is bought or a report is paid for.
		assertEquals("North Sea 1\nEurope\nBarrels per day: UNKNOWN\nStatus: Available to buy\n50,000\nBuy well\nExpert report\n",
			rowText(h, "North Sea 1"));
		assertTrue(rowText(h, "Persian Gulf").contains("Middle East"));

		tapRow(h, "North Sea 1", "Buy well");
		// The well costs 50,000 of the 100,000 starting cash, and the bought row then shows 200
		// barrels per day.
		assertEquals("Available cash: 50,000", h.text(R.id.oilfield_textview_statusrow));
		assertEquals("North Sea 1\nEurope\nBarrels per day: 200\nStatus: Drilling needed\n50,000\nSell well\nDrill\n", rowText(h, "North Sea 1"));
		tapRow(h, "North Sea 1", "Drill");
		assertTrue(rowText(h, "North Sea 1").contains("Status: Pumping oil"));
		// Drilling costs 20,000 more, from 50,000 down to 30,000, and sets the well pumping.
		assertEquals("Available cash: 30,000", h.text(R.id.oilfield_textview_statusrow));
		tapRow(h, "North Sea 2", "Expert report");
		// The report costs 10,000, leaving 20,000, and shows 600 barrels per day on the unbought
		// North Sea 2.
		assertEquals("Expert reports that the oilfield gives 600 barrels per day.", alert(h));
		assertTrue(rowText(h, "North Sea 2").contains("Barrels per day: 600"));
		assertEquals(20000, u.get("userCash"), 0);
		h.back();
		assertEquals("Drilled wells: 1 / 10", h.text(R.id.oil_textview_oilfields_infotext1));
		assertEquals("Invested: 50,000", h.text(R.id.oil_textview_oilfields_infotext2));

		h.click("Oilfields");
		tapRow(h, "North Sea 1", "Sell well");
		assertEquals("Well sold", alert(h));
		// Selling returns 25,000 of the 50,000 paid, taking cash from 20,000 to 45,000, and clears
		// both the well and drilled counters.
		assertEquals("Available cash: 45,000", h.text(R.id.oilfield_textview_statusrow));
		assertTrue(rowText(h, "North Sea 1").contains("Status: Available to buy"));
		assertEquals(0, u.get("WELLS") + u.get("DRILLED"), 0);
	}

	@Test
	public void oilfieldActionsRefusedLeaveStateAsItWas() throws Exception
	{
		Host h = hub("oil-refused@example.com");
		User u = GameServer.byEmail("oil-refused@example.com");
		h.click("Oilfields");
		tapRow(h, "North Sea 1", "Buy well");
		// Cash is cut to 5,000 after the purchase, so each later action that costs money is
		// refused.
		u.set("userCash", 5000);
		tapRow(h, "North Sea 1", "Drill");
		assertEquals("472 - Not enough money", ShadowToast.getTextOfLatestToast());
		assertTrue(rowText(h, "North Sea 1").contains("Status: Drilling needed"));
		tapRow(h, "North Sea 2", "Expert report");
		assertEquals("Not enough money", alert(h));
		tapRow(h, "North Sea 2", "Buy well");
		// Level is checked before money: with no XP the level message shows, and with 500 XP the
		// money message does.
		assertEquals("Not high enough level to buy this well", alert(h));
		u.set("userXP", 500);
		tapRow(h, "North Sea 2", "Buy well");
		assertEquals("Not enough money", alert(h));
		// Only Europe's consession is owned, as the consession test shows, so a Persian Gulf well
		// is refused.
		tapRow(h, "Persian Gulf", "Buy well");
		assertEquals("You don't havae a consession for this region", alert(h));
		// After all the refusals, cash, well count and drilled count are unchanged, and North Sea
		// 2's output stays hidden because the report was never paid for.
		assertEquals(5000, u.get("userCash"), 0);
		assertEquals(1, u.get("WELLS"), 0);
		assertEquals(0, u.get("DRILLED"), 0);
		assertTrue(rowText(h, "North Sea 2").contains("Barrels per day: UNKNOWN"));
	}

	@Test
	public void wellsListOwnedWellsThatFillTheTanks() throws Exception
	{
		Host h = hub("oil-wells@example.com");
		User u = GameServer.byEmail("oil-wells@example.com");
		// A tank capacity of 250 is above one day of the well's 200 barrels and below two days.
		u.set("userTCS", 250);
		h.click("Oilfields");
		tapRow(h, "North Sea 1", "Buy well");
		tapRow(h, "North Sea 1", "Drill");
		h.back();
		h.click("Wells");
		ListView l = (ListView) h.front(WellsActivity.class).findViewById(R.id.well_list);
		// The wells list fills in the background, so the test waits up to 10 s of real time for
		// its first row.
		h.await(() -> l.getChildCount() > 0);
		assertEquals(1, l.getCount());
		assertTrue(h.screenText(), h.screenText().startsWith("North Sea 1\nEurope\nBarrels per day: 200\n"));
		h.back();

		// Moving oilTime back a day makes a day of pumping due: 200 barrels on the first visit,
		// then another 200 capped at the 250 tank capacity on the second.
		u.set("oilTime", System.currentTimeMillis() - DAY);
		h.click("Oil market");
		assertTrue(h.text(R.id.oilmarket_label_info).contains("Your oil: 200\n"));
		h.back();
		u.set("oilTime", System.currentTimeMillis() - DAY);
		h.click("Oil market");
		assertTrue(h.text(R.id.oilmarket_label_info).contains("Your oil: 250\n"));
	}

	@Test
	public void consessionsShowEuropeOwnedAndTheOthersNotAvailable() throws Exception
	{
		Host h = hub("oil-consessions@example.com");
		h.click("Consessions");
		h.front(ConsessionActivity.class);
		assertEquals("You own this consession.", h.text(R.id.consess_textview_eu_infotext));
		assertEquals("Value: 5,000,000", h.text(R.id.consess_textview_eu_number));
		// The buy button of the owned region is hidden.
		assertEquals(View.INVISIBLE, h.front().findViewById(R.id.consess_button_buy_eu).getVisibility());
		int[][] regions = { { R.id.consess_textview_na_infotext, R.id.consess_textview_na_number, R.id.consess_button_buy_na },
			{ R.id.consess_textview_sa_infotext, R.id.consess_textview_sa_number, R.id.consess_button_buy_sa },
			{ R.id.consess_textview_af_infotext, R.id.consess_textview_af_number, R.id.consess_button_buy_af },
			{ R.id.consess_textview_me_infotext, R.id.consess_textview_me_number, R.id.consess_button_buy_me },
			{ R.id.consess_textview_as_infotext, R.id.consess_textview_as_number, R.id.consess_button_buy_as },
			{ R.id.consess_textview_oc_infotext, R.id.consess_textview_oc_number, R.id.consess_button_buy_oc } };
		// Each of the six other regions shows the same price, and clicking its buy button gives an
		// alert that it is not yet available.
		for (int[] r : regions)
		{
			assertEquals("No consession.", h.text(r[0]));
			assertEquals("Price: 5,000,000", h.text(r[1]));
			h.click(r[2]);
			assertEquals("This consession is not yet available.", alert(h));
		}
	}
}
