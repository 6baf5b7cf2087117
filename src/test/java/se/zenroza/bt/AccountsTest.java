/*
 * Robolectric tests that drive the app screen by screen through Host against the in-process
 * GameServer. Each test first arranges server state directly, either by making an account with
 * account() or by setting a player's values. It then clicks and types through Host and checks
 * alerts, toasts, screen texts and the values the app stored through SQLiteHelper. One test swaps
 * two server handlers for its run and puts them back in a finally block.
 */
package se.zenroza.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;

/** Accounts and the main screen: create a business, log in, forgotten password, Facebook, come back later, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
	/**
	 * Runs after each test and clears the three bizman.fb.* properties and the active Facebook
	 * session, so a Facebook login set up by facebookLoginTwiceIsTheSameAccount does not carry
	 * into the next test.
	 */
	@After
	public void noFacebook()
	{
		for (String p : new String[] { "email", "name", "location" })
			System.clearProperty("bizman.fb." + p);
		com.facebook.Session.setActiveSession(null);
	}

	/** The title and message of the latest alert, which is then closed with its button. */
	static String alert()
	{
		// Title and message are read before the positive button closes the dialog, so a later
		// alert() call in a loop finds the next alert rather than this one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String s = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return s;
	}

	static String stored(String key)
	{
		// A new SQLiteHelper is opened on each call; the tests take "" to mean the app holds no
		// value for the key, as after a refused login or a logout.
		return new SQLiteHelper(RuntimeEnvironment.getApplication()).getDataValue(key);
	}

	/** An account that exists on the server already (made elsewhere). */
	static GameServer.User account(String email, String pwd, String name)
	{
		// Registers the user on the server first, then fills in the fields; the returned user can
		// be changed further, as logIn does with set("userXP", 700).
		GameServer.User u = GameServer.newUser();
		u.email = email;
		u.password = pwd;
		u.name = name;
		return u;
	}

	static Host emailScreen() throws Exception
	{
		return Host.launch().click("Log in / create with e-mail");
	}

	static void logOut(Host h) throws Exception
	{
		// Logs out through the menu item of the screen in front; h.settle() runs before the caller
		// checks which screen is in front.
		shadowOf(h.front()).clickMenuItem(R.id.action_logout);
		h.settle();
	}

	@Test
	public void createBusiness() throws Exception
	{
		Host h = Host.newBusiness("Acme Ltd", "create@a.se", "secret1");
		// "XP: 0/500" follows from CF.getNextLevelValue(1) = 500 * 1 * 1, the XP at which level 2
		// starts.
		assertTrue(h.screenText(), h.screenText().startsWith("Acme Ltd\nCash: 100,000\nAssets: 410,000\nCurrent loans: 0\nBizpoints: 10\n1\nLevel: 1\nXP: 0/500\n"));
		assertEquals("Acme Ltd", GameServer.byEmail("create@a.se").name);
	}

	@Test
	public void createBusinessChecksItsInputAndATakenEmail() throws Exception
	{
		account("taken@a.se", "secret1", "Taken");
		Host h = emailScreen();
		// Each row gives name, e-mail, password and the expected message. In each row only the one
		// field named in the message is invalid, while the fields checked before it are valid. A
		// single space counts as empty, and the password "1234" fails the five-character minimum.
		String[][] steps = { { "", "", "", "You must enter the name of your business" }, { "Acme", " ", "", "You must enter your e-mail address" },
			{ "Acme", "acme.se", "", "Invalid e-mail address" }, { "Acme", "taken@a.se", " ", "You must enter your password" },
			{ "Acme", "taken@a.se", "1234", "Password must be at least 5 characters" } };
		for (String[] s : steps)
		{
			h.type(R.id.createbusiness_edit_name, s[0]).type(R.id.createbusiness_edit_email, s[1]).type(R.id.createbusiness_edit_pw, s[2]);
			h.click("Create business");
			assertEquals("Input problem: " + s[3], alert());
		}
		// "12345" passes every input check, so the request reaches the server, which refuses the
		// taken e-mail with code 471.
		h.type(R.id.createbusiness_edit_pw, "12345").click("Create business");
		assertEquals("471 - E-mail already registered.", ShadowToast.getTextOfLatestToast());
		h.front(CreateBusinessActivity.class);
		assertEquals("", stored("userID"));
	}

	@Test
	public void logIn() throws Exception
	{
		// At 700 XP the player is level 2 because 500 <= 700 < 2000, and the screen shows
		// getNextLevelValue(2) = 2000 as the XP target.
		account("login@a.se", "secret1", "Login Co").set("userXP", 700);
		Host h = emailScreen().click("Existing business");
		h.type(R.id.createbusiness_edit_loginemail, "login@a.se").type(R.id.createbusiness_edit_loginpw, "wrong1").click("Log in");
		assertEquals("Invalid e-mail or password.", ShadowToast.getTextOfLatestToast());
		h.front(CreateBusinessActivity.class);
		h.type(R.id.createbusiness_edit_loginpw, "secret1").click("Log in");
		h.front(Main2Activity.class);
		assertEquals("Login Co", h.text(R.id.hex_menu_textview_account_header));
		assertEquals("Level: 2", h.text(R.id.hex_menu_textview_account_leveltext));
		assertEquals("XP: 700/2000", h.text(R.id.hex_menu_textview_account_xptext));
	}

	@Test
	public void forgottenPassword() throws Exception
	{
		account("forgot@a.se", "secret1", "Forgot Co");
		Host h = emailScreen().click("Existing business");
		// An unknown e-mail is refused by the server with code 404 before any password is needed.
		h.type(R.id.createbusiness_edit_loginemail, "nobody@a.se").click("Forgot password");
		assertEquals("404 - Unknown e-mail.", ShadowToast.getTextOfLatestToast());
		h.type(R.id.createbusiness_edit_loginemail, "forgot@a.se").click("Forgot password");
		assertEquals("Password request: A new password has been generated. Please check your e-mail.", alert());
	}

	@Test
	public void facebookLoginTwiceIsTheSameAccount() throws Exception
	{
		// without a Facebook account the login fails and its button comes back
		Host h = Host.launch().click("Log in with Facebook");
		System.setProperty("bizman.fb.email", "fb@a.se");
		System.setProperty("bizman.fb.name", "Fb Person");
		System.setProperty("bizman.fb.location", "Lund");
		// With the three properties set, the same button now completes a login as that person.
		h.click("Log in with Facebook");
		h.front(Main2Activity.class);
		assertEquals("Fb Person", h.text(R.id.hex_menu_textview_account_header));
		String id = stored("userID");
		assertEquals(String.valueOf(GameServer.byEmail("fb@a.se").id), id);
		logOut(h);
		h.click("Log in with Facebook");
		h.front(Main2Activity.class);
		assertEquals("Fb Person", h.text(R.id.hex_menu_textview_account_header));
		// The same userID after a logout and a second login shows that the server matched the
		// existing account by e-mail instead of making a new one.
		assertEquals(id, stored("userID"));
	}

	@Test
	public void comeBackLaterWithTheStoredLogin() throws Exception
	{
		Host.newBusiness("Back Co", "back@a.se", "secret1");
		Host h = Host.launch();
		h.front(Main2Activity.class);
		assertEquals("Back Co", h.text(R.id.hex_menu_textview_account_header));
		// A changed userIDCheck no longer equals md5("USRRET" + token + id + ident), so
		// CF.isLoggedIn fails and the next launch stops at MainLoginActivity.
		new SQLiteHelper(RuntimeEnvironment.getApplication()).addData("userIDCheck", CF.md5("tampered"));
		Host.launch().front(MainLoginActivity.class);
	}

	@Test
	public void mainScreenHexesAndShortcuts() throws Exception
	{
		Host h = Host.newBusiness("Hex Co", "hex@a.se", "secret1");
		h.click(R.id.hex_menu_icon_oil).click(R.id.hex_box_tv_confirmbutton);
		assertEquals("Missing skill: You first need to learn the oil business basics. If you lack money you could always try the bank.", alert());
		// Without S_OIL the oil hex shows the missing-skill alert; setting it to 1 lets the last
		// row of the loop reach OilActivity.
		GameServer.byEmail("hex@a.se").set("S_OIL", 1);
		// Each row gives the icon, the hex header, the start of the info text, the button label
		// and the expected screen. The numbers follow CF's asset table. One 3-storey building is
		// worth 200,000 and earns 2,000 a day. A newsstand (10,000 and 100) plus a pizzeria
		// (100,000 and 1,000) make 110,000 in value and 1,100 a day.
		Object[][] hexes = { { R.id.hex_menu_icon_office, "Office", "Incomes/bills", "Enter office", OfficeActivity.class },
			{ R.id.hex_menu_icon_stock, "Stock exchange", "Owned stocks: 0\nCurrent value: 0", "Go to stock exchange", StockListActivity.class },
			{ R.id.hex_menu_icon_realestate, "Real estate", "Buildings: 1\nValue: 200,000\nDaily income: 2,000", "View menu", RealEstateActivity.class },
			{ R.id.hex_menu_icon_ceo, "CEO actions", "Total: 0 BIZD", "View CEO actions", CEOActivity.class },
			{ R.id.hex_menu_icon_localbusiness, "Businesses", "Businesses: 2\nValue: 110,000\nDaily income: 1,100", "View menu", LocalBusinessActivity.class },
			{ R.id.hex_menu_icon_skills, "Skills", "Skill percentage: ", "View skills", SkillActivity.class },
			{ R.id.hex_menu_icon_collections, "Collections", "Completed collections: 0\nCollection value: 0", "View your collections", CollectionsActivity.class },
			{ R.id.hex_menu_icon_achievements, "Achievements", "Total achievements: 0", "View achievements", AchievementActivity.class },
			{ R.id.hex_menu_icon_oil, "Oil", "Wells: 0, Drilled: 0\nOil: 0,  Tank capacity: ", "Go to oil menu", OilActivity.class } };
		for (Object[] x : hexes)
		{
			h.click((Integer) x[0]);
			assertEquals(x[1], h.text(R.id.hex_box_tv_header));
			assertTrue(h.text(R.id.hex_box_tv_info), h.text(R.id.hex_box_tv_info).startsWith((String) x[2]));
			// asSubclass narrows the stored Class<?> to the Activity type that front() takes.
			h.click((String) x[3]).front(((Class<?>) x[4]).asSubclass(Activity.class));
			h.back().front(Main2Activity.class);
		}
		h.click("Mail").front(MessagesActivity.class);
		h.back().click("Trophies").front(AchievementActivity.class);
	}

	@Test
	public void closedScreensStopTheirTimers() throws Exception
	{
		Host h = Host.newBusiness("Timer Co", "timer@a.se", "secret1");
		h.click(R.id.hex_menu_icon_skills).click("View skills");
		SkillActivity skills = h.front(SkillActivity.class);
		h.back().click(R.id.hex_menu_icon_office).click("Enter office").click("Income");
		CollectActivity income = h.front(CollectActivity.class);
		h.back().back();
		Main2Activity main = h.front(Main2Activity.class);
		h.back();
		// Each screen's timer is a pending message with what 0 on its handler. A message left
		// after every screen is closed would be a loop still running for a finished screen.
		assertFalse(skills.h.hasMessages(0));
		assertFalse(income.h.hasMessages(0));
		assertFalse(main.hMainLoop.hasMessages(0));
	}

	@Test
	public void logOutForgetsTheAccount() throws Exception
	{
		Host h = Host.newBusiness("Out Co", "out@a.se", "secret1");
		logOut(h);
		h.front(MainLoginActivity.class);
		assertEquals("", stored("userID"));
		assertFalse(CF.isLoggedIn(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void loginRepliesWithABadTokenAreRefused() throws Exception
	{
		// The real handlers are saved so the finally block can put them back and later tests talk
		// to the unchanged server.
		Map<String, GameServer.Handler> m = GameServer.HANDLERS;
		Host h = emailScreen();
		String[] php = { "createUser2.php", "loginUser2.php" };
		GameServer.Handler[] real = { m.get(php[0]), m.get(php[1]) };
		try
		{
			for (int i = 0; i < 2; i++)
			{
				GameServer.Handler r = real[i];
				// The wrapper calls the real handler and replaces every 32-character lowercase hex
				// run, the shape of CF.md5 output, with md5("forged"). The reply then carries a
				// token the app refuses. A new local r is needed because the lambda cannot capture
				// the changing i.
				GameServer.on(php[i], q -> r.handle(q).replaceAll("[0-9a-f]{32}", CF.md5("forged")));
			}
			h.type(R.id.createbusiness_edit_name, "Tok Co").type(R.id.createbusiness_edit_email, "tok@a.se").type(R.id.createbusiness_edit_pw, "secret1");
			h.click("Create business");
			assertEquals("Failed token validation.", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			h.click("Existing business").type(R.id.createbusiness_edit_loginemail, "tok@a.se").type(R.id.createbusiness_edit_loginpw, "secret1");
			h.click("Log in");
			assertEquals("Failed token validation.", ShadowToast.getTextOfLatestToast());
			h.front(CreateBusinessActivity.class);
			assertEquals("", stored("userID"));
		}
		finally
		{
			for (int i = 0; i < 2; i++)
				GameServer.on(php[i], real[i]);
		}
	}

	@Test
	public void levelRuleAtItsBoundaries()
	{
		// Level L starts at 500 * (L-1)^2, which is 500, 2000 and 4500 for levels 2 to 4. Each
		// pair tests one of these starts or the XP value just below it. Passing null as the helper
		// works because getLevelForXP never uses it.
		long[][] xpLevel = { { 0, 1 }, { 499, 1 }, { 500, 2 }, { 1999, 2 }, { 2000, 3 }, { 4499, 3 }, { 4500, 4 } };
		for (long[] c : xpLevel)
			assertEquals("level at " + c[0] + " XP", c[1], CF.getLevelForXP(null, c[0]));
		assertEquals(500, CF.getNextLevelValue(1));
		assertEquals(2000, CF.getNextLevelValue(2));
		assertEquals(4500, CF.getNextLevelValue(3));
	}
}
