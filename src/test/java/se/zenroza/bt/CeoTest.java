/*
 * Exercises the CEO screen's actions, the multitasking round, skill upgrades and the music
 * setting, checking each result on screen, in the app's local database through sqh, and in the
 * GameServer user record. Random outcomes are fixed by rolls, which reseeds the shared Random in
 * CF, and withServer swaps a server reply for the length of one step. Cooldowns are ended early by
 * editing stored timestamps, and leaving the app is modelled by driving the activity lifecycle, so
 * no test waits the real time. Pending earnings reach the server only when the main screen's sync
 * runs, which the tests let happen by idling up to 45 seconds.
 */
package se.zenroza.bt;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bizserver.GameServer;

/** CEO actions, multitasking, skills, the main screen's sync of their earnings, and the music. */
@RunWith(RobolectricTestRunner.class)
public class CeoTest
{
	/**
	 * Local database keys used as given; each holds earnings not yet synced, reading the pending
	 * amount before the main screen's sync and "0" after it.
	 */
	static final String DAY_UN = "3bb725ad6831bf224065b272df96bc26", PHONE_UN = "6b76be9566284a4a8312144d0341faa0",
		GOLF_UN = "70423a0b3687d2acc1404a638c4d87f6", MULTI_UN = "68314be94a4adfa6b7564a0628213410";
	/**
	 * Local database keys holding cooldown start times in seconds; moving them back 3,600 or
	 * clearing them ends the cooldown.
	 */
	static final String MEETING_TS = "f07d28a4aea4a575947451b1122faa0a", GOLF_TS = "1901c7c1b4071f4e18f870ba9582b4f6";
	Host h;
	/**
	 * Opened on the application context in start, so it stays usable while screens come and go.
	 */
	SQLiteHelper sqh;
	String email;

	/**
	 * Must run first in every test, since the other helpers read h, sqh and email.
	 */
	void start(String name) throws Exception
	{
		email = name + "@ceo.test";
		h = Host.newBusiness(name, email, "pw1234");
		sqh = new SQLiteHelper(h.app);
	}

	GameServer.User user()
	{
		return GameServer.byEmail(email);
	}

	void hex(int id) throws Exception
	{
		h.click(id).click(R.id.hex_box_tv_confirmbutton);
	}

	String t(int id)
	{
		return h.text(id);
	}

	String stored(String key)
	{
		return sqh.getDataValue(key);
	}

	ActivityController<?> front()
	{
		// The topmost controller on the stack, used to drive that activity through pause, stop,
		// restart and resume.
		return h.stack.get(h.stack.size() - 1);
	}

	/** The user leaves the app (home button) and comes back to the same screen. */
	void awayAndBack() throws Exception
	{
		// Pause then stop, then restart then resume, is the order Android follows for leaving with
		// home and coming back; settle runs what the resumed screen queues.
		front().pause().stop();
		front().restart().resume();
		h.settle();
	}

	/** Taps a CEO action; returns the cooldown shown at once (yellow), before the one-second earnings flash runs. */
	String tap(int panel, int cooldown) throws Exception
	{
		// performClick without settling, so the cooldown text is read at the moment it turns
		// yellow.
		h.front().findViewById(panel).performClick();
		TextView v = (TextView) h.front().findViewById(cooldown);
		assertEquals(Color.YELLOW, v.getCurrentTextColor());
		return v.getText().toString();
	}

	static Object field(Class<?> c, String name) throws Exception
	{
		// getDeclaredField with setAccessible reaches a private static field, and get(null) reads
		// it without an instance.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Seeds the app's random numbers so that the next rolls of 1..100 give these values. */
	static void rolls(int... r) throws Exception
	{
		// Tries seeds 0, 1, 2 and on until one gives nextInt(100) + 1 draws that match r in order,
		// so every value must be in 1..100 or the search never ends; one value takes about 100
		// seeds on average, two about 10,000.
		for (long s = 0;; s++)
		{
			Random x = new Random(s);
			int i = 0;
			while (i < r.length && x.nextInt(100) + 1 == r[i])
				i++;
			// i reaches r.length only when every wanted roll matched; that seed is then set on
			// CF's Random so its next draws repeat this sequence.
			if (i == r.length)
			{
				((Random) field(CF.class, "RANDOM")).setSeed(s);
				return;
			}
		}
	}

	interface Step
	{
		void run() throws Exception;
	}

	/** Runs the steps while the server stand-in answers php by the handler made from the real one. */
	static void withServer(String php, java.util.function.UnaryOperator<GameServer.Handler> with, Step steps) throws Exception
	{
		// HANDLERS maps a php name to the handler that answers it; the real one is handed to with,
		// so the replacement can wrap it or ignore it.
		Map<String, GameServer.Handler> m = GameServer.HANDLERS;
		GameServer.Handler real = m.get(php);
		m.put(php, with.apply(real));
		try
		{
			steps.run();
		}
		finally
		{
			// Restored in finally, so a failing step still leaves the real handler for later steps
			// and tests.
			m.put(php, real);
		}
	}

	AlertDialog alert()
	{
		// The latest dialog Robolectric recorded, which may already be dismissed.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	String alertText()
	{
		return Shadows.shadowOf(alert()).getMessage().toString();
	}

	void yes() throws Exception
	{
		// Accepts the dialog, then settles so that what accepting set off is visible to the next
		// check.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.settle();
	}

	@Test
	public void ceoActionsEarnOnceThenCoolDown() throws Exception
	{
		start("ceo-actions");
		hex(R.id.hex_menu_icon_ceo);
		// Two trades at 10 each, the level 1 payout, give 20.
		h.click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_daytrading);
		assertEquals("Total earned: 20", t(R.id.ceo_textview_daytrading_earned));
		assertEquals("15 seconds", tap(R.id.ceo_rl_phone, R.id.ceo_textview_phone_cooldown));
		assertEquals("10 minutes", tap(R.id.ceo_rl_meeting, R.id.ceo_textview_meeting_cooldown));
		// 31 misses golf's 30% chance, so the golf tap below earns nothing and only starts its
		// cooldown.
		rolls(31);
		// Phone and meeting are tapped again inside their cooldowns, so their totals show one
		// payout each: 250 and 1,000.
		h.click(R.id.ceo_rl_golf).click(R.id.ceo_rl_phone).click(R.id.ceo_rl_meeting);
		assertEquals("Total earned: 250", t(R.id.ceo_textview_phone_earned));
		assertEquals("Total earned: 1,000", t(R.id.ceo_textview_meeting_earned));
		// The stored value at this key, read as seconds, is where the phone countdown stands; two
		// seconds later the label shows two less.
		int left = (int) Double.parseDouble(stored("9769073b2df1ed21af22ec695df6f68e"));
		h.idleFor(2000);
		assertEquals((left - 2) + " seconds", t(R.id.ceo_textview_phone_cooldown));
		// optimize is tapped just before the app is left: its cooldown is kept, and the others go on counting down
		h.front().findViewById(R.id.ceo_rl_optimize).performClick();
		awayAndBack();
		assertEquals("1 hour cooldown. Please wait...", t(R.id.ceo_textview_optimize_infotext));
		// 2 + 14 seconds is past the phone's 15-second cooldown.
		h.idleFor(14000);
		assertEquals("Click for phone conference.", t(R.id.ceo_textview_phone_infotext));
		h.click(R.id.ceo_rl_phone);
		assertEquals("Total earned: 500", t(R.id.ceo_textview_phone_earned));
		// meeting and golf run out while the screen is closed
		h.back();
		// Both start times move an hour back, past the 10-minute meeting and 30-minute golf
		// cooldowns.
		for (String k : new String[] { MEETING_TS, GOLF_TS })
			sqh.addData(k, String.valueOf(Long.parseLong(stored(k)) - 3600));
		hex(R.id.hex_menu_icon_ceo);
		assertEquals("Click to play golf.", t(R.id.ceo_textview_golf_infotext));
		// The phone was tapped just before, so its 15-second cooldown is still running on
		// reopening.
		assertEquals("15 second cooldown. Please wait...", t(R.id.ceo_textview_phone_infotext));
		h.click(R.id.ceo_rl_meeting).click(R.id.ceo_rl_optimize);
		// A second meeting payout: 1,000 + 1,000.
		assertEquals("Total earned: 2,000", t(R.id.ceo_textview_meeting_earned));
		assertEquals("Total earned: 5,000", t(R.id.ceo_textview_optimize_earned));
	}

	@Test
	public void mainScreenSyncsCeoEarnings() throws Exception
	{
		start("ceo-sync");
		hex(R.id.hex_menu_icon_ceo);
		// Golf wins on a first roll of 1, and a second roll of 1 pays 10 Bizpoints.
		rolls(1, 1);
		h.click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_phone).click(R.id.ceo_rl_golf);
		assertEquals("Total Bizpoints earned: 10", t(R.id.ceo_textview_golf_earned));
		h.back();
		// 100,000 + 20 from two trades + 250 from the phone.
		assertEquals("Cash: 100,270", t(R.id.hex_menu_textview_account_cash));
		// The 10 Bizpoints a new business starts with plus the 10 from golf.
		assertEquals("Bizpoints: 20", t(R.id.hex_menu_textview_account_reputefavorpayoff));
		// 45 seconds lets the main screen's sync run, after which server, local cash and the
		// pending keys agree.
		h.idleFor(45000);
		assertEquals(100270, user().get("userCash"), 0);
		assertEquals(20, user().get("userBizpoints"), 0);
		assertEquals("100270", stored("userCash"));
		for (String k : new String[] { DAY_UN, PHONE_UN, GOLF_UN })
			assertEquals("0", stored(k));
		// Once the pending amounts are cleared, the shown cash does not count them twice.
		assertEquals("Cash: 100,270", t(R.id.hex_menu_textview_account_cash));
	}

	@Test
	public void multitaskingRoundEarnsAndSyncs() throws Exception
	{
		start("ceo-multi");
		hex(R.id.hex_menu_icon_ceo);
		h.click(R.id.ceo_rl_daytrading);
		h.click("Multitasking").click("Start multitasking");
		JugglingActivity j = h.front(JugglingActivity.class);
		assertEquals("Max per click: 500  -  Interval: 1.0s", t(R.id.jugg_textview_info));
		// Normal raises the top payout to 750 and shortens the interval to 0.8 seconds.
		h.click("Normal");
		assertEquals("Max per click: 750  -  Interval: 0.8s", t(R.id.jugg_textview_info));
		h.click("Start").click("1"); // an unlit box: -300
		// A lit box pays by colour when clicked, green 750 and amber 300; the test keeps its own
		// sum to match the app's total.
		int earned = -300, green = Color.parseColor("#44aa44"), amber = Color.parseColor("#cc8800");
		while (t(R.id.jugg_button_start).equals("Running..."))
		{
			// Checks all nine boxes every 100 ms, well inside the 0.8-second interval.
			h.idleFor(100);
			for (int b = 1; b <= 9; b++)
			{
				// A box is found by its label 1..9, and its colour read from its ColorDrawable
				// background.
				int c = ((ColorDrawable) Host.find(j.getWindow().getDecorView(), "" + b).getBackground()).getColor();
				if (c == green || c == amber)
				{
					earned += c == green ? 750 : 300;
					h.click("" + b);
				}
			}
		}
		// Locale.US gives the comma grouping the toast uses.
		String e = String.format(java.util.Locale.US, "%,d", earned);
		assertEquals("Your multitasking has earned you " + e, ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(earned), stored(MULTI_UN));
		h.back();
		assertEquals("Total earned: " + e, t(R.id.ceo_textview_multitasking_earned));
		h.click("Actions");
		// The one trade before the round gives 10.
		assertEquals("Total earned: 10", t(R.id.ceo_textview_daytrading_earned));
		h.back().idleFor(45000);
		assertEquals(earned, user().get("C6"), 0);
		// 100,000 + 10 + the round's earnings, all applied by the sync.
		assertEquals(100010 + earned, user().get("userCash"), 0);
		assertEquals("0", stored(MULTI_UN));
	}

	@Test
	public void skillsUpgradeSpeedUpAndLearnOil() throws Exception
	{
		start("ceo-skills");
		hex(R.id.hex_menu_icon_skills);
		assertEquals("Level 1", t(R.id.skill_textview_daytrading_level));
		assertEquals("Coming soon", t(R.id.skill_textview_oil_level));
		assertEquals("0 %", t(R.id.skill_bar3_text2));
		h.click(R.id.skill_button_daytrading_upgrade);
		assertEquals("Speed up", t(R.id.skill_button_daytrading_upgrade));
		// A two-hour upgrade; 01:59 with any seconds allows for time passing before the read.
		assertTrue(t(R.id.skill_textview_daytrading_time).matches("01:59:\\d\\d|02:00:00"));
		// While one upgrade runs, golf's button is not clickable.
		assertFalse(h.front().findViewById(R.id.skill_button_golf_upgrade).isClickable());
		// a refused price request shows the server's message and takes the loading screen away
		withServer("getBizpointsNeeded.php", real -> r -> GameServer.reply(r.php, "471", "No upgrade running for this skill."),
			() -> h.click(R.id.skill_button_daytrading_upgrade));
		// The toast joins the server's code and message with " - ".
		assertEquals("471 - No upgrade running for this skill.", ShadowToast.getTextOfLatestToast());
		assertFalse(h.front(SkillActivity.class).loadingFragment.isAdded());
		h.click(R.id.skill_button_daytrading_upgrade);
		assertEquals("Do you want to use 2 Bizpoints to finish the skill instantly?", alertText());
		yes();
		assertEquals("Level 2", t(R.id.skill_textview_daytrading_level));
		assertEquals("10 %", t(R.id.skill_bar1_text2));
		// 10 − 2 = 8 Bizpoints left in the local copy.
		assertEquals("8", stored("userBizPoints"));
		assertEquals(2, user().get("S_DAY"), 0);
		// the oil business costs 2,500,000: cash (as from a bank loan) reaches the app with the main screen's next sync
		user().set("userCash", 3000000);
		// 11 seconds lets one main-screen sync bring the 3,000,000 into the app.
		h.back().idleFor(11000);
		hex(R.id.hex_menu_icon_skills);
		h.click(R.id.skill_button_oil_upgrade);
		// 3,000,000 − 2,500,000: the first tap pays and starts the upgrade.
		assertEquals(500000, user().get("userCash"), 0);
		// The second tap offers Speed up, accepted with yes.
		h.click(R.id.skill_button_oil_upgrade);
		yes();
		assertEquals("Level 1", t(R.id.skill_textview_oil_level));
		assertEquals("100 %", t(R.id.skill_bar3_text2));
		h.back();
		hex(R.id.hex_menu_icon_oil);
		h.front(OilActivity.class);
	}

	@Test
	public void musicPlaysAcrossScreensAndPausesWhenAppIsLeft() throws Exception
	{
		start("ceo-music");
		assertTrue(CF.isMusicPlaying(h.app));
		List<String> changes = new ArrayList<String>();
		// Records each new value of settingMusicPlaying in order.
		SharedPreferences.OnSharedPreferenceChangeListener l = (p, k) -> {
			if (k.equals("settingMusicPlaying"))
				changes.add(p.getString(k, ""));
		};
		h.app.getSharedPreferences("plist", 0).registerOnSharedPreferenceChangeListener(l);
		hex(R.id.hex_menu_icon_ceo);
		h.click("Multitasking").click("Start multitasking");
		h.front(JugglingActivity.class);
		// Moving between screens inside the app writes no change.
		assertTrue(changes.isEmpty());
		front().pause().stop();
		assertFalse(CF.isMusicPlaying(h.app));
		front().restart().resume();
		assertTrue(CF.isMusicPlaying(h.app));
		// Leaving wrote 0 and coming back wrote 1.
		assertEquals("[0, 1]", changes.toString());
	}

	@Test
	public void earningsFollowSkillLevelsAndCooldownLengths() throws Exception
	{
		start("ceo-levels");
		// Levels are set on the server; the app learns them from the main screen's fetch during
		// the 45-second idle.
		user().set("S_DAY", 3);
		user().set("S_CON", 2);
		user().set("S_PEO", 4);
		user().set("S_PRO", 6);
		h.idleFor(45000); // the main screen fetches the skills once
		sqh.addData("d62a40a91f82e3caa1961ac86b1b66eb", "1"); // owns a taxi company
		hex(R.id.hex_menu_icon_ceo);
		assertEquals("Level 3", t(R.id.ceo_textview_daytrading_level));
		assertEquals("Level 2", t(R.id.ceo_textview_phone_level));
		assertEquals("Level 4", t(R.id.ceo_textview_meeting_level));
		// Per-click payouts follow the levels, such as 30 for daytrading at level 3 against 10 at
		// level 1.
		assertEquals("Level 6", t(R.id.ceo_textview_optimize_level));
		for (String c : new String[] { "\n30/click", "\n400/click", "\n1750/click", "\n17500/click" })
			assertTrue(c, h.screenText().contains(c));
		// Meeting at level 4 cools down for 7 minutes, against 10 at level 1.
		assertEquals("7 minutes", tap(R.id.ceo_rl_meeting, R.id.ceo_textview_meeting_cooldown));
		rolls(100);
		assertEquals("30 minutes", tap(R.id.ceo_rl_golf, R.id.ceo_textview_golf_cooldown)); // lost, cooldown all the same
		h.settle();
		// 100 misses the 30% chance, so no Bizpoints are added.
		assertEquals("Total Bizpoints earned: 0", t(R.id.ceo_textview_golf_earned));
		h.click(R.id.ceo_rl_phone);
		// Phone at level 2 pays 400 instead of 250.
		assertEquals("Total earned: 400", t(R.id.ceo_textview_phone_earned));
	}

	@Test
	public void ventureTriplesOrLosesTheStake() throws Exception
	{
		start("ceo-venture");
		hex(R.id.hex_menu_icon_ceo);
		assertEquals("Triple or nothing. 67% chance.", t(R.id.ceo_textview_venture_earned));
		// Three trades put 30 pending, the stake the venture plays with.
		h.click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_daytrading);
		// 67 is the highest roll that still wins the 67% chance.
		rolls(67);
		h.click(R.id.ceo_rl_venture);
		// The 30 is tripled to 90, and the stake goes back to 0.
		assertEquals("Total earned: 90", t(R.id.ceo_textview_daytrading_earned));
		assertEquals("0", t(R.id.ceo_textview_venture_perclick));
		h.click(R.id.ceo_rl_daytrading).click(R.id.ceo_rl_daytrading);
		rolls(68);
		// 68 loses, so the 20 from two trades is gone and the total stays 90.
		h.click(R.id.ceo_rl_venture);
		assertEquals("Total earned: 90", t(R.id.ceo_textview_daytrading_earned));
		// leaving saves the pending points, and the stake goes with them
		h.click(R.id.ceo_rl_daytrading);
		// The trade made before leaving is saved on exit, so it is no longer part of the stake.
		awayAndBack();
		h.click(R.id.ceo_rl_daytrading);
		// Only the trade made after coming back is at stake.
		assertEquals("10", t(R.id.ceo_textview_venture_perclick));
		rolls(100);
		h.click(R.id.ceo_rl_venture);
		// Losing the 10 leaves the 90 plus the saved 10.
		assertEquals("Total earned: 100", t(R.id.ceo_textview_daytrading_earned));
		awayAndBack();
		assertEquals("Total earned: 100", t(R.id.ceo_textview_daytrading_earned));
		// 100 waits in the local database for the sync.
		assertEquals("100", stored(DAY_UN));
	}

	@Test
	public void golfWinsAtTheShownChanceAndPaysByTheTable() throws Exception
	{
		start("ceo-golf");
		hex(R.id.hex_menu_icon_ceo);
		assertEquals("30% chance", t(R.id.ceo_textview_golf_perclick));
		// Each play is first roll, second roll, expected Bizpoints: a first roll up to 30 wins and
		// the second sets the payout, 10 for 1–2, 7 for 3–5, 5 for 6–10, 3 for 11–20, 2 for 21–35
		// and 1 from 36; 31 loses.
		int[][] plays = { { 30, 2, 10 }, { 1, 3, 7 }, { 1, 5, 7 }, { 1, 6, 5 }, { 1, 10, 5 }, { 1, 11, 3 }, { 1, 20, 3 },
			{ 1, 21, 2 }, { 1, 35, 2 }, { 1, 36, 1 }, { 31, 1, 0 } };
		int total = 0;
		for (int[] p : plays)
		{
			rolls(p[0], p[1]);
			h.click(R.id.ceo_rl_golf);
			total += p[2];
			assertEquals("rolls " + p[0] + ", " + p[1], "Total Bizpoints earned: " + total, t(R.id.ceo_textview_golf_earned));
			// Pausing, clearing the golf start time and resuming ends the cooldown so the next
			// play counts.
			front().pause();
			sqh.addData(GOLF_TS, "");
			front().resume();
		}
		// 10 + 7 + 7 + 5 + 5 + 3 + 3 + 2 + 2 + 1 + 0 = 45 Bizpoints await sync.
		assertEquals(String.valueOf(total), stored(GOLF_UN));
	}

	@Test
	public void skillMaximaAndUpgradePrices() throws Exception
	{
		start("ceo-max");
		String[] names = { "S_DAY", "S_GLF", "S_OIL", "S_PRO", "S_PER", "S_CON", "S_PEO", "S_VEN" };
		// The top level of each skill in names, in the same order as buttons.
		int[] max = { 11, 13, 1, 6, 6, 6, 6, 10 };
		int[] buttons = { R.id.skill_button_daytrading_upgrade, R.id.skill_button_golf_upgrade, R.id.skill_button_oil_upgrade,
			R.id.skill_button_prodflow_upgrade, R.id.skill_button_personell_upgrade, R.id.skill_button_confidence_upgrade,
			R.id.skill_button_peoplereading_upgrade, R.id.skill_button_venture_upgrade };
		// One level below the top, every upgrade button must still be clickable.
		for (int i = 0; i < 8; i++)
			user().set(names[i], max[i] - 1);
		hex(R.id.hex_menu_icon_skills);
		for (int b : buttons)
			assertTrue(h.front().findViewById(b).isClickable());
		for (String last : new String[] { "Time: 14 days", "Time: 30 days", "Price: 2,500,000. Time: 2 hours.", "Time: 5 days, Price: 300,000" })
			assertTrue(last, h.screenText().contains(last));
		// 100,000 cash buys neither the oil business nor venture level 10
		h.click(buttons[2]);
		assertEquals("You don't have enough cash available.", alertText());
		alert().dismiss();
		h.click(buttons[7]);
		assertEquals("You don't have enough cash available.", alertText());
		// Both refusals came before any upgrade started, so the server's skillUpd stays 0.
		assertEquals(0, user().get("skillUpd"), 0);
		for (int i = 0; i < 8; i++)
			user().set(names[i], max[i]);
		// Leaving and coming back makes the screen read the top levels just set on the server.
		awayAndBack();
		for (int b : buttons)
			assertFalse(h.front().findViewById(b).isClickable());
		// Nine pieces from split mean eight Maximum level labels, one per skill.
		assertEquals(9, h.screenText().split("Maximum level").length);
		assertEquals("You've reached the maximum level. Your chance of gaining Bizpoints is 90%.", t(R.id.skill_textview_golf_infotext));
		assertEquals("100 %", t(R.id.skill_bar2_text2));
		assertEquals("100 %", t(R.id.skill_bar3_text2));
	}

	@Test
	public void onlyVerifiedRepliesAreStored() throws Exception
	{
		start("ceo-verify");
		hex(R.id.hex_menu_icon_ceo);
		h.click(R.id.ceo_rl_phone).back();
		// A sync reply whose cashToken fails the check: the app keeps its cash and its pending
		// phone 250.
		withServer("synchCEO5.php", real -> r -> GameServer.reply(r.php, "200", "OK", "userCash", "1", "userBizpoints", "1",
			"userOil", "0", "cashToken", "forged", "diffwarning", "0"), () -> h.idleFor(45000));
		assertEquals("100000", stored("userCash"));
		assertEquals("250", stored(PHONE_UN));
		// The shown cash still adds the pending 250 to 100,000.
		assertEquals("Cash: 100,250", t(R.id.hex_menu_textview_account_cash));
		// skill levels whose check value fails count as the base level: the oil business stays unlearned
		withServer("getUserSkills.php", real -> r -> real.handle(r).replace("ctrl\\\":\\\"", "ctrl\\\":\\\"x"),
			() -> hex(R.id.hex_menu_icon_skills));
		// Prefixing x to each escaped ctrl value in the skills reply makes every check fail, so
		// the oil key stores 0.
		assertEquals("0", stored("c71f8412bca75ea5b375af0e32c53212"));
		assertEquals("Coming soon", t(R.id.skill_textview_oil_level));
		// With the real handlers back, the next sync moves the pending 250 into cash on both
		// sides.
		h.back().idleFor(11000);
		assertEquals("0", stored(PHONE_UN));
		assertEquals("100250", stored("userCash"));
		assertEquals(100250, user().get("userCash"), 0);
	}
}
