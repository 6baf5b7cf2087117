/*
 * Checks collector's opportunities, collection items, completed collections and achievements end
 * to end: each test starts a business through Host, sets values on the GameServer user record, and
 * reads both the screens and the server afterwards. reopen restarts from the welcome screen so the
 * main screen pulls the new server values into the app. Values changed on the server after reopen
 * model changes the app has not seen, and the refusal tests check that the server's answer wins.
 * tile checks an item's button and check mark together.
 */
package se.zenroza.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;

/** Collector's opportunities, collections and achievements, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest
{
	@Test
	public void todaysCOIsCollectedOncePerDay() throws Exception
	{
		Host h = Host.newBusiness("CO Corp", "co1@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co1@coll.se");
		hex(h, R.id.hex_menu_icon_office);
		h.click("Collector's Opportunity");
		h.front(COActivity.class);
		// The server picks today's CO; its id gives the item's name and its local key.
		String id = String.valueOf(u.getLong("CO_ID"));
		assertEquals("Todays CO is: " + CFCO.getCollectibleNameByCOID(id), h.text(R.id.co_textview_infotext));
		assertTrue(h.front().findViewById(R.id.co_button_collect).isClickable());
		h.click("Collect");
		// The confirmation comes as a dialog, and the screen then locks the button.
		assertEquals("You now have a new Collector's Opportunity.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Todays CO has been collected.", h.text(R.id.co_textview_infotext));
		assertFalse(h.front().findViewById(R.id.co_button_collect).isClickable());
		// Collecting sets the server's CO count for that item to 1 and stores 1 locally.
		assertEquals(1, u.getLong("CO" + id));
		assertEquals("1", stored(h, CFCO.getCOKeyByCOID(id)));
		h.back();
		h.click("Collector's Opportunity");
		assertEquals("Todays CO has been collected.", h.text(R.id.co_textview_infotext));
		assertFalse(h.front().findViewById(R.id.co_button_collect).isClickable());
		// the next day brings a new CO
		long yesterday = LocalDate.now().toEpochDay() - 1;
		u.set("CO_TAKEN", yesterday);
		u.set("CO_DAY", yesterday);
		h.back();
		h.click("Collector's Opportunity");
		assertTrue(h.text(R.id.co_textview_infotext).startsWith("Todays CO is: "));
		assertTrue(h.front().findViewById(R.id.co_button_collect).isClickable());
	}

	@Test
	public void collectionsShowCOsCompletedAndOwned() throws Exception
	{
		Host h = Host.newBusiness("Show Corp", "co2@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co2@coll.se");
		// Two COs for item 5, one for item 12, item 1 owned and the first collection completed.
		u.set("CO5", 2);
		u.set("CO12", 1);
		u.set("CI1", 1);
		u.set("CC1", 1);
		// Values set on the server reach the app only through reopen.
		reopen(h);
		h.click(R.id.hex_menu_icon_collections);
		// 50,000 for the completed collection plus the owned 10,000 Vectrex give 60,000.
		assertEquals("Completed collections: 1\nCollection value: 60,000\n\n", h.text(R.id.hex_box_tv_info));
		h.click(R.id.hex_box_tv_confirmbutton);
		assertEquals("Completed collections: 1", h.text(R.id.collection_textview_consoles_number));
		assertEquals("Collector's Opportunites: 2", h.text(R.id.collection_textview_consoles_infotext));
		assertEquals("Collector's Opportunites: 1", h.text(R.id.collection_textview_moviecars_infotext));
		assertEquals("Completed collections: 0", h.text(R.id.collection_textview_coins_number));
		items(h, "Videogame consoles");
		// getCreatedFromResId tells which drawable resource a view shows.
		assertEquals(R.drawable.gfx_8consoles_1280x400, shadowOf(((ImageView) h.front().findViewById(R.id.collitems_image_8v)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gfx_console_320_neogeo, shadowOf(h.front().findViewById(R.id.collitems_image_5).getBackground()).getCreatedFromResId());
		assertEquals("Vectrex", h.text(R.id.collitem_textview_header_1));
		assertEquals("CO's: 0, Price: 10,000", h.text(R.id.collitems_textview_bottomtext_1));
		assertEquals("CO's: 2, Price: 5,000", h.text(R.id.collitems_textview_bottomtext_5));
		// An owned item shows Own it with a check, one with a CO offers Collect, and one with
		// neither offers Get CO.
		tile(h, 1, "Own it", true);
		tile(h, 5, "Collect", false);
		tile(h, 2, "Get CO", false);
	}

	@Test
	public void collectAnItemWithItsCO() throws Exception
	{
		Host h = Host.newBusiness("Buy Corp", "co3@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co3@coll.se");
		u.set("CO7", 1);
		u.set("CO11", 1);
		reopen(h);
		hex(h, R.id.hex_menu_icon_collections);
		items(h, "Videogame consoles");
		double cash = u.get("userCash");
		assertEquals("Available cash: 100,000", h.text(R.id.collitems_textview_statusrow));
		// Collecting item 7 spends its CO and its 10,000 price.
		h.click("Collect");
		assertEquals("Available cash: 90,000", h.text(R.id.collitems_textview_statusrow));
		assertEquals("CO's: 0, Price: 10,000", h.text(R.id.collitems_textview_bottomtext_7));
		tile(h, 7, "Own it", true);
		tile(h, 2, "Get CO", false);
		assertEquals(1, u.getLong("CI7"));
		assertEquals(0, u.getLong("CO7"));
		// The server's cash falls by the same 10,000.
		assertEquals(cash - 10000, u.get("userCash"), 0);
		h.back();
		items(h, "Famous cars");
		h.click("Collect");
		// The cars item costs more than the 90,000 left, so it is refused and its tile still
		// offers Collect.
		assertEquals("Sorry, not enough cash. Try some daytrading. :)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tile(h, 1, "Collect", false);
		assertEquals(0, u.getLong("CI11"));
	}

	@Test
	public void finalizeACompleteCollection() throws Exception
	{
		Host h = Host.newBusiness("Set Corp", "co4@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co4@coll.se");
		for (int i = 1; i <= 7; i++)
			u.set("CI" + i, 1);
		// Items 1–7 owned and a CO for item 8.
		u.set("CO8", 1);
		reopen(h);
		hex(h, R.id.hex_menu_icon_collections);
		items(h, "Videogame consoles");
		// Complete collection stays hidden until all eight items are owned.
		assertEquals(View.GONE, h.front().findViewById(R.id.collitems_button_complete).getVisibility());
		h.click("Collect");
		tile(h, 8, "Own it", true);
		h.click("Complete collection");
		h.front(CollectionsActivity.class);
		assertEquals("Completed collections: 1", h.text(R.id.collection_textview_consoles_number));
		// Completing counts the collection and takes back all eight items.
		assertEquals(1, u.getLong("CC1"));
		items(h, "Videogame consoles");
		for (int i = 1; i <= 8; i++)
		{
			tile(h, i, "Get CO", false);
			assertEquals(0, u.getLong("CI" + i));
		}
		h.back().back();
		h.click(R.id.hex_menu_icon_collections);
		// One completed collection worth 50,000, with no items left.
		assertEquals("Completed collections: 1\nCollection value: 50,000\n\n", h.text(R.id.hex_box_tv_info));
	}

	@Test
	public void claimAReachedAchievement() throws Exception
	{
		Host h = Host.newBusiness("Ach Corp", "co5@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co5@coll.se");
		// C1 at 150,000 passes the daytrader target of 100,000, while C3 at 10,000 stays under the
		// meeting target of 50,000.
		u.set("C1", 150000);
		u.set("C3", 10000);
		hex(h, R.id.hex_menu_icon_achievements);
		h.front(AchievementActivity.class);
		assertEquals("Daytrader 1", h.text(R.id.ach_textview_daytrader_header));
		assertEquals("Earn 100,000 on Daytrading.\nYou get 50,000 cash, 5 BIZP, 5 XP.", h.text(R.id.ach_textview_daytrader_infotext));
		assertEquals("Current: 150,000 / 100,000", h.text(R.id.ach_textview_daytrader_bottomtext));
		assertEquals(R.drawable.five_goldstars_0, stars(h, R.id.ach_image_5stars_daytrading));
		assertTrue(h.front().findViewById(R.id.ach_button_daytrader).isClickable());
		assertEquals("Current: 10,000 / 50,000", h.text(R.id.ach_textview_businessmeeting_bottomtext));
		assertFalse(h.front().findViewById(R.id.ach_button_businessmeeting).isClickable());
		long cash = u.getLong("userCash"), bp = u.getLong("userBizpoints"), xp = u.getLong("userXP");
		// Claiming pays 50,000 cash, 5 Bizpoints and 5 XP, moves on to the 1,000,000 target and
		// adds a star.
		h.click(R.id.ach_button_daytrader);
		assertEquals("Daytrader 2", h.text(R.id.ach_textview_daytrader_header));
		assertEquals("Current: 150,000 / 1,000,000", h.text(R.id.ach_textview_daytrader_bottomtext));
		assertEquals(R.drawable.five_goldstars_1, stars(h, R.id.ach_image_5stars_daytrading));
		assertFalse(h.front().findViewById(R.id.ach_button_daytrader).isClickable());
		assertEquals("Available cash: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(cash + 50000)), h.text(R.id.ach_textview_statusrow));
		assertEquals(cash + 50000, u.getLong("userCash"));
		assertEquals(bp + 5, u.getLong("userBizpoints"));
		assertEquals(xp + 5, u.getLong("userXP"));
		// The local copy gets the new Bizpoints and XP too.
		assertEquals(String.valueOf(bp + 5), stored(h, "userBizPoints"));
		assertEquals(String.valueOf(xp + 5), stored(h, "userXP"));
	}

	@Test
	public void tradeInRefusedByTheServer() throws Exception
	{
		Host h = Host.newBusiness("No Corp", "co6@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co6@coll.se");
		u.set("CO7", 1);
		u.set("CO8", 1);
		reopen(h);
		// meanwhile, on another device, the CO for item 7 and most of the cash were spent
		u.set("CO7", 0);
		u.set("userCash", 1000);
		hex(h, R.id.hex_menu_icon_collections);
		items(h, "Videogame consoles");
		// BUTTONS is 0-based, so index 6 is item 7.
		h.click(BUTTONS[6]);
		// The server's refusal shows as a toast and turns the tile to Get CO.
		assertEquals("You have no Collector's Opportunity for this item.", ShadowToast.getTextOfLatestToast());
		assertEquals("CO's: 0, Price: 10,000", h.text(R.id.collitems_textview_bottomtext_7));
		tile(h, 7, "Get CO", false);
		h.click(BUTTONS[7]);
		assertEquals("Sorry, not enough cash.", ShadowToast.getTextOfLatestToast());
		tile(h, 8, "Collect", false);
		// The app still shows 100,000, which covers the 10,000 price; the refusal comes from the
		// server's 1,000.
		assertEquals("Available cash: 100,000", h.text(R.id.collitems_textview_statusrow));
		assertEquals(0, u.getLong("CI8"));
		assertEquals(1000, u.getLong("userCash"));
	}

	@Test
	public void finalizeRefusedWhenTheServerLacksAnItem() throws Exception
	{
		Host h = Host.newBusiness("Half Corp", "co7@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co7@coll.se");
		for (int i = 1; i <= 8; i++)
			u.set("CI" + i, 1);
		reopen(h);
		// Item 3 is removed on the server after the app has seen it owned.
		u.set("CI3", 0);
		hex(h, R.id.hex_menu_icon_collections);
		items(h, "Videogame consoles");
		h.click("Complete collection");
		assertEquals("The collection is not complete.", ShadowToast.getTextOfLatestToast());
		h.front(CollItemsActivity.class);
		// Nothing is completed or taken back on either side.
		assertEquals(0, u.getLong("CC1"));
		assertEquals(1, u.getLong("CI8"));
		assertEquals("0", stored(h, "e460e9c92efbefcd06951f2c19d4a81e"));
	}

	@Test
	public void todaysCOCollectedElsewhereIsRefused() throws Exception
	{
		Host h = Host.newBusiness("Twice Corp", "co8@coll.se", "secret");
		GameServer.User u = GameServer.byEmail("co8@coll.se");
		hex(h, R.id.hex_menu_icon_office);
		h.click("Collector's Opportunity");
		String id = String.valueOf(u.getLong("CO_ID"));
		// Marked as taken today after the screen opened, as if collected on another device.
		u.set("CO_TAKEN", LocalDate.now().toEpochDay());
		h.click("Collect");
		assertEquals("CO has already been collected", ShadowToast.getTextOfLatestToast());
		assertFalse(h.front().findViewById(R.id.co_button_collect).isClickable());
		assertEquals(0, u.getLong("CO" + id));
		assertEquals("0", stored(h, CFCO.getCOKeyByCOID(id)));
	}

	private static int stars(Host h, int id)
	{
		// The resource id the star image was created from.
		return shadowOf(((ImageView) h.front().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void hex(Host h, int id) throws Exception
	{
		h.click(id).click(R.id.hex_box_tv_confirmbutton);
	}

	/** Opens a collection's items; the window gets focus as on a device, which places the check marks. */
	private static void items(Host h, String word) throws Exception
	{
		h.click(word);
		h.front(CollItemsActivity.class);
	}

	private static String stored(Host h, String key)
	{
		// Opened on the front activity and closed after one read.
		SQLiteHelper sqh = new SQLiteHelper(h.front());
		String v = sqh.getDataValue(key);
		sqh.close();
		return v;
	}

	/** The user closes and reopens the app: the main screen syncs everything from the server. */
	private static void reopen(Host h) throws Exception
	{
		// ACTION_MAIN starts the welcome screen as the launcher would, and the main screen must
		// then come to the front.
		h.start(new Intent(h.app, WelcomeActivity.class).setAction(Intent.ACTION_MAIN));
		h.front(Main2Activity.class);
	}

	/**
	 * Index k − 1 holds item k's button, as in CHECKS.
	 */
	private static final int[] BUTTONS = { R.id.collitems_button_1, R.id.collitems_button_2, R.id.collitems_button_3, R.id.collitems_button_4,
		R.id.collitems_button_5, R.id.collitems_button_6, R.id.collitems_button_7, R.id.collitems_button_8 };
	private static final int[] CHECKS = { R.id.collitems_check1, R.id.collitems_check2, R.id.collitems_check3, R.id.collitems_check4,
		R.id.collitems_check5, R.id.collitems_check6, R.id.collitems_check7, R.id.collitems_check8 };

	/** Asserts item k's button text and whether its check mark shows on the collage. */
	private static void tile(Host h, int k, String button, boolean checked)
	{
		assertEquals(button, h.text(BUTTONS[k - 1]));
		// Only a Collect button is clickable.
		assertEquals(button.equals("Collect"), h.front().findViewById(BUTTONS[k - 1]).isClickable());
		View c = h.front().findViewById(CHECKS[k - 1]), v = h.front().findViewById(R.id.collitems_image_8v);
		// A check counts as placed when it shares the collage's parent and its position in that
		// parent lies between 0 and the collage's width and height.
		boolean onCollage = c.getParent() == v.getParent() && c.getX() >= 0 && c.getY() >= 0
			&& c.getX() + c.getWidth() <= v.getWidth() && c.getY() + c.getHeight() <= v.getHeight();
		// A visible check off the collage fails a tile that should be checked.
		assertEquals(checked, c.getVisibility() == View.VISIBLE && onCollage);
	}
}
