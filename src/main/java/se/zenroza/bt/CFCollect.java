package se.zenroza.bt;

/**
 * Income that accrues over time (company, apartments, local businesses) and bank loan interest.
 * Each runs from its timestamp (epoch seconds) until now. Collected income and paid interest go
 * into their unsynched keys, which CF.getCurrentCash counts and Main2Activity's synchCEO5 call
 * sends to the server and zeroes; userCash itself is only written from server replies.
 */
public class CFCollect
{
	/*
	 * dailyAmount for the days since the timestamp under tsKey; 0 while no timestamp is stored
	 */
	private static double accrued(SQLiteHelper sqh, double dailyAmount, String tsKey)
	{
		long ts = CF.getKeyValueAsInt(sqh, tsKey);
		long secs = CFTime.getNowAsTimestampSecondsLong() - ts;
		if (ts <= 0 || secs <= 0)
			return 0;
		return dailyAmount * secs / 86400.0;
	}

	/*
	 * Adds the whole part of the amount to the unsynched key and restarts the timestamp
	 */
	private static void collect(SQLiteHelper sqh, double amount, String unsynchedKey, String tsKey)
	{
		long sum = CF.getKeyValueAsInt(sqh, unsynchedKey) + (long) amount;
		sqh.addData(unsynchedKey, String.valueOf(sum));
		sqh.addData(tsKey, String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
	}

	public static double calculateCompanyIncome(SQLiteHelper sqh)
	{
		double daily = CF.getKeyValueAsInt(sqh, Key.USER_EMPLOYEES) * CF.COMPANY_INCOME_PER_EMPLOYEE;
		return accrued(sqh, daily, Key.COLLECTWAIT_COMPANY_TIMESTAMP);
	}

	public static double calculateApartmIncome(SQLiteHelper sqh)
	{
		return accrued(sqh, CF.getApartmentsDailyIncome(sqh), Key.COLLECTWAIT_APARTM_TIMESTAMP);
	}

	public static double calculateLocBusIncome(SQLiteHelper sqh)
	{
		return accrued(sqh, CF.getLocBusDailyIncome(sqh), Key.COLLECTWAIT_LOCBUS_TIMESTAMP);
	}

	public static double calculateLoanInterest(SQLiteHelper sqh)
	{
		double daily = CF.getKeyValueAsInt(sqh, Key.USER_BANKLOAN) * CF.LOAN_INTEREST_PER_DAY;
		return accrued(sqh, daily, Key.INTERESTWAIT_BANKLOAN_TIMESTAMP);
	}

	public static void collectCompanyIncome(SQLiteHelper sqh, double amount)
	{
		collect(sqh, amount, Key.OFFLINE_INCOME_COMPANY_EARNINGS_UNSYNCHED, Key.COLLECTWAIT_COMPANY_TIMESTAMP);
	}

	public static void collectApartmIncome(SQLiteHelper sqh, double amount)
	{
		collect(sqh, amount, Key.OFFLINE_INCOME_APARTM_EARNINGS_UNSYNCHED, Key.COLLECTWAIT_APARTM_TIMESTAMP);
	}

	public static void collectLocBusIncome(SQLiteHelper sqh, double amount)
	{
		collect(sqh, amount, Key.OFFLINE_INCOME_LOCBUS_EARNINGS_UNSYNCHED, Key.COLLECTWAIT_LOCBUS_TIMESTAMP);
	}

	/*
	 * The interest is kept as a positive amount; CF.getCurrentCash and the server subtract it
	 */
	public static void payBackLoanInterest(SQLiteHelper sqh, double interest)
	{
		collect(sqh, interest, Key.OFFLINE_INTEREST_BANKLOAN_INTEREST_UNSYNCHED, Key.INTERESTWAIT_BANKLOAN_TIMESTAMP);
	}
}
