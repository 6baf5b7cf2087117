/*
 * Part of the game-server stand-in (see GameServer.java): collections and achievements. One
 * collector's opportunity (CO) a day per user, trading a CO plus cash for a collectible,
 * finalizing a set of eight, and the daytrader and meeting achievements.
 */
package bizserver;

import static bizserver.GameServer.*;

import java.time.LocalDate;
import java.util.Random;

final class Collectibles {

	/** Prices of collectibles 1..8, 11..18, 21..28, 31..38, as EnumCollectible holds them. */
	static final int[][] PRICES = {
		{ 10000, 5000, 5000, 5000, 5000, 5000, 10000, 5000 },
		{ 10000000, 3000000, 2500000, 2000000, 1500000, 1000000, 500000, 250000 },
		{ 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 },
		{ 20000000, 15000000, 8500000, 7800000, 7600000, 7500000, 6000000, 4500000 } };

	/** Achievement targets and rewards (cash, bizpoints, XP) per level 1..5, as AchievementActivity shows them. */
	static final long[] DAY = { 100000, 1000000, 10000000, 100000000, 1000000000 };
	static final long[] MEE = { 50000, 250000, 500000, 1000000, 10000000 };
	static final long[][] DAY_PAY = { { 50000, 5, 5 }, { 500000, 10, 10 }, { 1000000, 20, 15 }, { 5000000, 30, 20 }, { 50000000, 50, 25 } };
	static final long[][] MEE_PAY = { { 250000, 5, 5 }, { 1000000, 10, 10 }, { 2000000, 15, 15 }, { 5000000, 20, 20 }, { 25000000, 25, 25 } };

	static final Random RND = new Random();

	/** The price of collectible id, 0 for an unknown id. */
	static int price(int id)
	{
		return id > 0 && id < 40 && id % 10 >= 1 && id % 10 <= 8 ? PRICES[id / 10][id % 10 - 1] : 0;
	}

	static void register()
	{
		on("getCurrentCO.php", r -> {
			User u = Office.auth(r, tokenize("CURRENT_CO_TOKEN_SECRET", r.get("identifier")));
			if (u == null)
				return Office.denied(r);
			String coid = String.valueOf(todaysCO(u));
			return reply(r.php, "200", "OK", "coid", coid, "tkn", md5("CO_RESPONSE_TOKEN_SECRET" + coid));
		});
		on("getCO.php", r -> {
			User u = Office.auth(r, tokenize("COLLECT_CO_TOKEN_SECRET", r.get("identifier")));
			if (u == null)
				return Office.denied(r);
			int coid = todaysCO(u);
			if (coid < 0)
				return reply(r.php, "470", "CO has already been collected");
			u.add("CO" + coid, 1);
			u.set("CO_TAKEN", LocalDate.now().toEpochDay());
			return reply(r.php, "200", "OK", "coid", coid, "value", u.get("CO" + coid));
		});
		on("tradeInCO.php", r -> {
			String id = r.get("identifier"), type = r.get("type");
			int co = (int) r.num("type"), p = price(co);
			User u = Office.auth(r, md5("<TRADE_REQUEST_SALT>" + ACCESS_TOKEN + id + p));
			if (u == null || p == 0)
				return Office.denied(r);
			if (u.get("CO" + co) < 1)
				return reply(r.php, "470", "You have no Collector's Opportunity for this item.", "type", type);
			if (u.get("CI" + co) > 0)
				return reply(r.php, "204", "You already own this collectible.");
			if (u.get("userCash") < p)
				return reply(r.php, "204", "Sorry, not enough cash.");
			u.add("CO" + co, -1);
			u.set("CI" + co, 1);
			u.add("userCash", -p);
			String cov = str(u.get("CO" + co)), cash = str(u.get("userCash"));
			return reply(r.php, "200", "OK", "type", type, "co_value", cov, "collitem_value", "1", "newcash", cash,
					"tkn", md5("<TRADE_RESPONSE_SALT>" + id + type + cov + "1" + cash));
		});
		on("finalizeCollection.php", r -> {
			String id = r.get("identifier"), type = r.get("type");
			User u = Office.auth(r, md5("|73;7//1|77!/787/;370|" + id));
			int k = (int) r.num("type");
			if (u == null || k < 1 || k > 4)
				return Office.denied(r);
			for (int i = 1; i <= 8; i++)
				if (u.get("CI" + ((k - 1) * 10 + i)) < 1)
					return reply(r.php, "470", "The collection is not complete.");
			for (int i = 1; i <= 8; i++)
				u.set("CI" + ((k - 1) * 10 + i), 0);
			u.add("CC" + k, 1);
			String c = String.valueOf(u.getLong("CC" + k));
			return reply(r.php, "200", "OK", "c", c, "type", type, "tkn", md5("<FINALIZE_RESPONSE_SALT>" + c + id));
		});
		on("getUserAchievements.php", r -> {
			User u = Office.auth(r, md5("ACHIEVE_SALT_PREFIX" + r.get("identifier") + "ACHIEVE_SALT_SUFFIX"));
			if (u == null)
				return Office.denied(r);
			return reply(r.php, "200", "OK", "user", obj("ceoday", u.getLong("C1"), "ceomee", u.getLong("C3")),
					"usa", obj("DAY", u.getLong("ACH_DAY"), "MEE", u.getLong("ACH_MEE")));
		});
		on("collectAchievement.php", r -> {
			String id = r.get("identifier"), type = r.get("type"), level = r.get("level");
			User u = Office.auth(r, md5("COLLECT_SALT_PREFIX-" + ACCESS_TOKEN + id + type + level + "-COLLECT_SALT_SUFFIX"));
			boolean day = type.equals("DAY");
			if (u == null || !day && !type.equals("MEE"))
				return Office.denied(r);
			long l = u.getLong("ACH_" + type) + 1;
			if (!level.equals(String.valueOf(l)) || l > 5 || u.get(day ? "C1" : "C3") < (day ? DAY : MEE)[(int) l - 1])
				return reply(r.php, "470", "Achievement not reached.");
			long[] pay = (day ? DAY_PAY : MEE_PAY)[(int) l - 1];
			u.add("userCash", pay[0]);
			u.add("userBizpoints", pay[1]);
			u.add("userXP", pay[2]);
			u.set("ACH_" + type, l);
			return reply(r.php, "200", "OK", "type", type, "x1", u.get("userCash"), "x2", u.getLong("userBizpoints"),
					"x3", u.getLong("userXP"), "x4", l);
		});
	}

	/** Today's CO of the user: a collectible id, or -1 once it has been collected today. */
	static int todaysCO(User u)
	{
		long today = LocalDate.now().toEpochDay();
		if (u.get("CO_TAKEN") == today)
			return -1;
		if (u.get("CO_DAY") != today)
		{
			u.set("CO_DAY", today);
			u.set("CO_ID", RND.nextInt(4) * 10 + 1 + RND.nextInt(8));
		}
		return (int) u.get("CO_ID");
	}
}
