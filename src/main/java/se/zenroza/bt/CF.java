package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;

/**
 * Common static helpers: server address and tokens, stored values, the game's asset table and
 * rules, cash, alerts, screens and music.
 */
public class CF
{
	/*
	 * THE GAME'S NUMBERS (the server stand-in uses the same ones)
	 *
	 * Assets: key (LocalData holds the owned count under it), price, income per day, maximum owned
	 * (-1 = no limit). The tanks give no income; they add oil capacity.
	 */
	static final String[] ASSET_KEYS = {
		Key.REALEST_APARTM_STOREYS_3, Key.REALEST_APARTM_STOREYS_10, Key.REALEST_APARTM_HIGHRISE, Key.REALEST_APARTM_SKYSCRAPER,
		Key.LOCBUS_NEWSSTAND, Key.LOCBUS_PIZZERIA, Key.LOCBUS_FITNESS, Key.LOCBUS_CONSTRUCTION, Key.LOCBUS_TAXI,
		Key.OIL_TANKS_CAPACITY_SMALL, Key.OIL_TANKS_CAPACITY_MEDIUM, Key.OIL_TANKS_CAPACITY_LARGE };
	static final long[][] ASSET_VALUES = {
		{200000, 2000, 10}, {1000000, 10000, 5}, {5000000, 50000, 3}, {20000000, 200000, 1},
		{10000, 100, 100}, {100000, 1000, 10}, {400000, 4000, 5}, {2000000, 20000, 3}, {5000000, 50000, 1},
		{350000, 0, -1}, {500000, 0, -1}, {900000, 0, -1} };
	static final String[] APARTMENTS = { ASSET_KEYS[0], ASSET_KEYS[1], ASSET_KEYS[2], ASSET_KEYS[3] };
	static final String[] LOCAL_BUSINESSES = { ASSET_KEYS[4], ASSET_KEYS[5], ASSET_KEYS[6], ASSET_KEYS[7], ASSET_KEYS[8] };
	static final long MAX_BANK_LOAN = 5000000;
	static final double LOAN_INTEREST_PER_DAY = 0.005;
	/** Company income per employee and day (CFCollect.calculateCompanyIncome) */
	static final long COMPANY_INCOME_PER_EMPLOYEE = 100;
	static final int EMPLOYEES_PER_LEVEL = 10;
	static final int SHARES_PER_LEVEL = 1000;
	/** Level L starts at LEVEL_XP * (L-1)^2 XP */
	static final long LEVEL_XP = 500;

	private static final String ACCESS_TOKEN = "ACCESS_TOKEN_PLACEHOLDER";
	private static final Random RANDOM = new Random();

	/*
	 * SERVER
	 */

	public static String getBaseURL()
	{
		String url = System.getProperty("bizman.baseurl", "http://localhost:8080/");
		return url.endsWith("/") ? url : url + "/";
	}

	public static String getAccessToken()
	{
		return ACCESS_TOKEN;
	}

	/*
	 * Lowercase hex MD5 of the UTF-8 bytes, always 32 characters
	 */
	public static String md5(String s)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String tokenizeIdentifier(Context ctx, String salt, String ident)
	{
		return md5(salt + ACCESS_TOKEN + ident);
	}

	public static String getIdentifier(Context ctx)
	{
		SQLiteHelper sqh = new SQLiteHelper(ctx);
		String ident = sqh.getDataValue(Key.USER_IDENTIFIER);
		sqh.close();
		return ident;
	}

	/*
	 * True when the stored login passes the same check as WelcomeActivity's
	 */
	public static boolean isLoggedIn(Context ctx)
	{
		SQLiteHelper sqh = new SQLiteHelper(ctx);
		String id = sqh.getDataValue(Key.USER_ID);
		String ident = sqh.getDataValue(Key.USER_IDENTIFIER);
		String check = sqh.getDataValue(Key.USER_IDCHECK);
		sqh.close();
		return !id.equals("") && !ident.equals("") && md5("USRRET" + ACCESS_TOKEN + id + ident).equals(check);
	}

	public static boolean isInternetConnection(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static String urlEncode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static boolean isEmailValid(String s)
	{
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/*
	 * PLIST (SharedPreferences)
	 */

	public static String getPlistString(Context ctx, String key, String def)
	{
		return ctx.getSharedPreferences("plist", Context.MODE_PRIVATE).getString(key, def);
	}

	public static void savePlistString(Context ctx, String key, String value)
	{
		ctx.getSharedPreferences("plist", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static void setReloadMain(Context ctx, String value)
	{
		savePlistString(ctx, PLKEYS.PL_RELOAD_MAIN, value);
	}

	/*
	 * STORED VALUES
	 */

	/*
	 * The stored number, 0 when it is missing, "ERROR" or no number
	 */
	private static double getNumber(SQLiteHelper sqh, String key)
	{
		try
		{
			return Double.parseDouble(sqh.getDataValue(key).trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static int getKeyValueAsInt(SQLiteHelper sqh, String key)
	{
		return (int) getNumber(sqh, key);
	}

	/*
	 * The stored number as integer text, "0" when it is missing or no number
	 */
	public static String getKeyValueAsNumericString(SQLiteHelper sqh, String key)
	{
		return String.valueOf((long) getNumber(sqh, key));
	}

	public static String getKeyValueAsNumericStringMinimum1(SQLiteHelper sqh, String key)
	{
		return String.valueOf(Math.max(1, (long) getNumber(sqh, key)));
	}

	public static String getKeyValueAsString(SQLiteHelper sqh, String key)
	{
		return sqh.getDataValue(key);
	}

	public static String getKeyValueAsStringWithThousandSeparator(SQLiteHelper sqh, String key)
	{
		return CFFormat.formatNumberWithThousandSeparator(getKeyValueAsNumericString(sqh, key));
	}

	/*
	 * CASH
	 */

	/*
	 * userCash plus the earnings not yet sent to the server, minus the loan interest not yet sent
	 * (synchCEO5 folds them into userCash and zeroes them), as plain number text
	 */
	public static String getCurrentCash(SQLiteHelper sqh)
	{
		double cash = getNumber(sqh, Key.USER_CASH)
			+ getNumber(sqh, Key.OFFLINE_CEO_DAYTRADE_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_CEO_PHONE_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_CEO_MEETING_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_CEO_OPTIMIZE_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_CEO_MULTITASKING_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_INCOME_COMPANY_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_INCOME_APARTM_EARNINGS_UNSYNCHED)
			+ getNumber(sqh, Key.OFFLINE_INCOME_LOCBUS_EARNINGS_UNSYNCHED)
			- getNumber(sqh, Key.OFFLINE_INTEREST_BANKLOAN_INTEREST_UNSYNCHED);
		return BigDecimal.valueOf(cash).stripTrailingZeros().toPlainString();
	}

	public static int getCurrentCashAsInteger(SQLiteHelper sqh)
	{
		return (int) Double.parseDouble(getCurrentCash(sqh));
	}

	public static void setAvailableCash(TextView tv, SQLiteHelper sqh)
	{
		tv.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(getCurrentCash(sqh)));
	}

	/*
	 * ASSETS
	 */

	private static long getAssetValue(String key, int column, long def)
	{
		for (int i = 0; i < ASSET_KEYS.length; i++)
			if (ASSET_KEYS[i].equals(key))
				return ASSET_VALUES[i][column];
		return def;
	}

	public static int getOwnedByKey(SQLiteHelper sqh, String key)
	{
		return getKeyValueAsInt(sqh, key);
	}

	/*
	 * Unit price, -1 for a key without a price
	 */
	public static double getPriceByKeyAsDouble(SQLiteHelper sqh, String key)
	{
		return getAssetValue(key, 0, -1);
	}

	public static String getPriceByKeyAsString(SQLiteHelper sqh, String key)
	{
		return CFFormat.formatNumberWithThousandSeparator(String.valueOf(getAssetValue(key, 0, 0)));
	}

	/*
	 * Income per unit and day
	 */
	public static String getIncomeByKeyAsString(SQLiteHelper sqh, String key)
	{
		return CFFormat.formatNumberWithThousandSeparator(String.valueOf(getAssetValue(key, 1, 0)));
	}

	/*
	 * Most units one may own, -1 for no limit; for "userBankLoan" the largest loan
	 */
	public static int getMaxAvailableByKey(SQLiteHelper sqh, String key)
	{
		if (key.equals(Key.USER_BANKLOAN))
			return (int) MAX_BANK_LOAN;
		return (int) getAssetValue(key, 2, 0);
	}

	/*
	 * How many more units one may buy, -1 for no limit; for "userBankLoan" how much more one may loan
	 */
	public static int getCurrentlyAvailableByKey(SQLiteHelper sqh, String key)
	{
		int max = getMaxAvailableByKey(sqh, key);
		if (max == -1)
			return -1;
		return Math.max(0, max - getKeyValueAsInt(sqh, key));
	}

	private static double getSum(SQLiteHelper sqh, String[] keys, int column)
	{
		double sum = 0;
		for (String key : keys)
			sum += getOwnedByKey(sqh, key) * (column < 0 ? 1 : getAssetValue(key, column, 0));
		return sum;
	}

	public static int getApartmentsTotalOwned(SQLiteHelper sqh)
	{
		return (int) getSum(sqh, APARTMENTS, -1);
	}

	public static double getApartmentsTotalValue(SQLiteHelper sqh)
	{
		return getSum(sqh, APARTMENTS, 0);
	}

	public static double getApartmentsDailyIncome(SQLiteHelper sqh)
	{
		return getSum(sqh, APARTMENTS, 1);
	}

	public static int getLocBusTotalOwned(SQLiteHelper sqh)
	{
		return (int) getSum(sqh, LOCAL_BUSINESSES, -1);
	}

	public static double getLocBusTotalValue(SQLiteHelper sqh)
	{
		return getSum(sqh, LOCAL_BUSINESSES, 0);
	}

	public static double getLocBusDailyIncome(SQLiteHelper sqh)
	{
		return getSum(sqh, LOCAL_BUSINESSES, 1);
	}

	public static double getMaxAvailableShares(String shortname, int level)
	{
		return SHARES_PER_LEVEL * level;
	}

	public static String getCurrentEmployeeMaximum(SQLiteHelper sqh)
	{
		return String.valueOf(EMPLOYEES_PER_LEVEL * getLevelForXP(sqh, getKeyValueAsInt(sqh, Key.USER_XP)));
	}

	/*
	 * LEVELS
	 */

	public static int getLevelForXP(SQLiteHelper sqh, long xp)
	{
		int level = 1;
		while (getNextLevelValue(level) <= xp)
			level++;
		return level;
	}

	/*
	 * The XP at which the level after this one starts
	 */
	public static long getNextLevelValue(int level)
	{
		return LEVEL_XP * level * level;
	}

	/*
	 * SMALL HELPERS
	 */

	/*
	 * An integer, with an optional leading minus
	 */
	public static boolean isNumeric(String s)
	{
		return s != null && s.matches("-?\\d+");
	}

	/*
	 * A random value from min to max, both included
	 */
	public static int getRandomValueBetween(int min, int max)
	{
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static String getSecondsAsReadableHHMMSS(long secs)
	{
		return String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
	}

	/*
	 * ALERTS AND SCREENS
	 */

	public static void showSimpleAlert(Context ctx, String title, String message, String button)
	{
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public static void showInternetProblemAlert(Context ctx)
	{
		showSimpleAlert(ctx, "Internet problem", "Please verify your Internet connection and try again.", "OK");
	}

	public static void showInternetProblemToast(Context ctx)
	{
		showToast(ctx, "Please verify your Internet connection and try again.");
	}

	public static void showToast(Context ctx, String text)
	{
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	/*
	 * Shows the loading dialog with the text; nothing happens while it is already shown
	 */
	public static void showLoadingFragment(DialogFragment f, String text, FragmentManager fm)
	{
		try
		{
			if (f.isAdded())
				return;
			Bundle b = f.getArguments();
			if (b == null)
			{
				b = new Bundle();
				f.setArguments(b);
			}
			b.putString("loadingText", text);
			f.show(fm, "loadingFragment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Dismisses the loading dialog if it is shown; a dialog never shown is left alone
	 */
	public static void dismissLoadingFragment(DialogFragment f)
	{
		try
		{
			if (f != null && f.isAdded())
				f.dismissAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void launchNewActivity(Context ctx, Class<?> cls)
	{
		ctx.startActivity(new Intent(ctx, cls));
	}

	public static void launchNewActivityWithFlags(Context ctx, Class<?> cls, int flags)
	{
		ctx.startActivity(new Intent(ctx, cls).addFlags(flags));
	}

	public static void launchNewActivityClearTask(Context ctx, Class<?> cls)
	{
		launchNewActivityWithFlags(ctx, cls, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/*
	 * MUSIC
	 * "settingMusicAllowed" is "0" when the player turned music off ("" counts as allowed);
	 * "settingMusicPlaying" is "1" while the music plays.
	 */

	public static boolean isMusicAllowed(Context ctx)
	{
		return !getPlistString(ctx, "settingMusicAllowed", "1").equals("0");
	}

	public static boolean isMusicPlaying(Context ctx)
	{
		return getPlistString(ctx, "settingMusicPlaying", "0").equals("1");
	}

	/*
	 * Every screen's onResume: start or resume the music when it is allowed, else keep it paused
	 */
	public static void musicManageOnResume(Context ctx)
	{
		if (!isMusicAllowed(ctx))
		{
			setMusicPausePlaying(ctx);
			return;
		}
		CFAudioPlayer.get(ctx).play();
		savePlistString(ctx, "settingMusicPlaying", "1");
	}

	/*
	 * Pauses the music, keeping its place for the next resume
	 */
	public static void setMusicPausePlaying(Context ctx)
	{
		CFAudioPlayer.get(ctx).pause();
		savePlistString(ctx, "settingMusicPlaying", "0");
	}
}
