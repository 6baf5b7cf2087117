package se.zenroza.bt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number and time texts. Every format is the same in every locale ("," groups thousands, "." marks
 * decimals), and none of them throws on text that is not a number.
 */
public class CFFormat
{
	/*
	 * The number rounded half up to the given decimals, or null when the text is no number
	 */
	private static BigDecimal round(String s, int decimals)
	{
		try
		{
			return new BigDecimal(s.trim()).setScale(decimals, RoundingMode.HALF_UP);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*
	 * "1234567.8" gives "1,234,568", "0.0" gives "0"; text that is no number comes back unchanged
	 */
	public static String formatNumberWithThousandSeparator(String s)
	{
		BigDecimal b = round(s, 0);
		if (b == null)
			return s == null ? "" : s;
		return new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US)).format(b);
	}

	/*
	 * Plain integer text without grouping, "0" when the text is no number
	 */
	public static String formatNumberWithNoDecimals(String s)
	{
		BigDecimal b = round(s, 0);
		return b == null ? "0" : b.toPlainString();
	}

	public static String formatNumberWithOneDecimal(String s)
	{
		BigDecimal b = round(s, 1);
		return b == null ? s : b.toPlainString();
	}

	public static String formatNumberWithTwoDecimals(String s)
	{
		BigDecimal b = round(s, 2);
		return b == null ? s : b.toPlainString();
	}

	/*
	 * Below 1,000 with two decimals ("12.35"), from 1,000 on grouped without decimals ("1,235")
	 */
	public static String formatNumberWithTwoDecimalsOrThousandSeparator(double d)
	{
		BigDecimal b = round(String.valueOf(d), 2);
		if (b == null)
			return String.valueOf(d);
		if (b.abs().compareTo(new BigDecimal(1000)) < 0)
			return b.toPlainString();
		return formatNumberWithThousandSeparator(b.toPlainString());
	}

	/*
	 * 3661 gives "1 hour 1 minute 1 second", 600 gives "10 minutes", 0 gives "0 seconds"
	 */
	public static String formatSecondsAsUserfriendlyString(int secs)
	{
		String s = part("", secs / 3600, "hour");
		s = part(s, secs % 3600 / 60, "minute");
		s = part(s, secs % 60, "second");
		return s.equals("") ? "0 seconds" : s;
	}

	private static String part(String s, int n, String unit)
	{
		if (n == 0)
			return s;
		return (s.equals("") ? "" : s + " ") + n + " " + unit + (n == 1 ? "" : "s");
	}
}
