/*
 * Part of the game-server stand-in: the stock exchange (stock list, portfolio, rate history,
 * buying and selling shares). The catalogue is seeded below; rates move by a fixed formula of
 * the stock and the day, so every day has one rate and today's is the current one.
 */
package bizserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import bizserver.GameServer.Req;
import bizserver.GameServer.User;

final class Stocks
{
	/** id, name, short name, risk, type, base rate, dividend, min level, max shares per level. */
	static final String[][] STOCKS = {
		{ "1", "Northern Oil", "NOIL", "Medium", "Oil", "45", "1.2", "1", "1000" },
		{ "2", "Harbor Bank", "HBNK", "Low", "Finance", "120", "3.5", "1", "1000" },
		{ "3", "Bright Software", "BSW", "High", "Tech", "80", "0", "1", "1000" },
		{ "4", "City Construction", "CCON", "Medium", "Construction", "30", "0.8", "1", "1000" },
		{ "5", "Green Power", "GPWR", "High", "Energy", "15", "0", "1", "1000" },
		{ "6", "Food Market", "FMKT", "Low", "Retail", "60", "2", "1", "1000" } };

	static int nextId = 1;

	static void register()
	{
		GameServer.on("getStockList.php", r -> {
			User u = r.user();
			String err = refuse(r, GameServer.tokenize("SL", r.get("identifier")), u, "404");
			if (err != null)
				return err;
			List<String> list = new ArrayList<String>();
			for (String[] s : STOCKS)
			{
				Map<String, String> p = portfolio(u).get(s[0]);
				list.add(GameServer.obj("stoID", s[0], "stoName", s[1], "stoShortName", s[2], "stoRisk", s[3], "stoType", s[4],
						"stoCurrentRate", rate(s, 0), "stoCurrentDividend", s[6], "stoMinLevel", s[7], "stoMaxShares", s[8],
						"stopAmount", p == null ? "null" : p.get("stopAmount"), "stopPurchasePrice", p == null ? "null" : p.get("stopPurchasePrice")));
			}
			return GameServer.reply(r.php, "200", "OK", "list", GameServer.arr(list));
		});
		GameServer.on("getStockPortfolio.php", r -> {
			User u = r.user();
			String err = refuse(r, GameServer.md5("SP" + r.get("identifier")), u, "404");
			if (err != null)
				return err;
			List<String> list = new ArrayList<String>();
			for (Map<String, String> p : portfolio(u).values())
				list.add(GameServer.obj(p));
			return list.isEmpty() ? GameServer.reply(r.php, "204", "No stocks") : GameServer.reply(r.php, "200", "OK", "list", GameServer.arr(list));
		});
		GameServer.on("getStockData.php", r -> {
			String err = refuse(r, GameServer.md5("STOCKDATA" + GameServer.ACCESS_TOKEN + r.get("identifier")), r.user(), "404");
			if (err != null)
				return err;
			String[] s = stock(r.get("stock"));
			if (s == null)
				return GameServer.reply(r.php, "404", "Unknown stock");
			List<String> data = new ArrayList<String>();
			long today = LocalDate.now().toEpochDay();
			for (int k = (int) r.num("days"); k >= 0; k--)
				data.add(GameServer.obj("srID", s[0] + (today - k), "srStockID", s[0], "srDay", LocalDate.ofEpochDay(today - k).toString(), "srRate", rate(s, k)));
			return GameServer.reply(r.php, "200", "OK", "rate", rate(s, 0), "dividend", s[6], "name", s[1], "data", GameServer.arr(data));
		});
		GameServer.on("buyStock.php", r -> trade(r, "BUYSTOCK", 1));
		GameServer.on("sellStock.php", r -> trade(r, "SELLSTOCK", -1));
	}

	/** An error reply when the access token, the request token or the user is wrong; null when all is well. */
	static String refuse(Req r, String token, User u, String noUser)
	{
		if (!r.accessOk() || !token.equals(r.get("token")))
			return GameServer.reply(r.php, "401", "Invalid token");
		return u == null ? GameServer.reply(r.php, noUser, "Could not find user") : null;
	}

	/** The user's holdings by stock id, each a row as getStockPortfolio.php sends it. */
	static Map<String, Map<String, String>> portfolio(User u)
	{
		return u.data("portfolio", TreeMap::new);
	}

	static String[] stock(String id)
	{
		for (String[] s : STOCKS)
			if (s[0].equals(id))
				return s;
		return null;
	}

	/** The stock's rate daysAgo days before today, to two decimals. */
	static double rate(String[] s, int daysAgo)
	{
		long d = LocalDate.now().toEpochDay() - daysAgo;
		int id = Integer.parseInt(s[0]);
		double f = 1 + 0.15 * Math.sin(d * 0.21 + id) + 0.05 * Math.sin(d * 0.9 + 2 * id);
		return Math.round(Double.parseDouble(s[5]) * f * 100) / 100.0;
	}

	/** buyStock.php (sign 1) and sellStock.php (sign -1); a sale sells at most the shares owned. */
	static String trade(Req r, String salt, int sign)
	{
		User u = r.user();
		String id = r.get("stockid");
		String err = refuse(r, GameServer.md5(salt + GameServer.ACCESS_TOKEN + r.get("identifier") + id + r.get("amount") + r.get("rate")), u, "404");
		if (err != null)
			return err;
		String[] s = stock(id);
		double amount = r.num("amount");
		if (s == null)
			return GameServer.reply(r.php, "404", "Unknown stock");
		if (amount <= 0 || amount != Math.floor(amount))
			return GameServer.reply(r.php, "471", "Invalid amount");
		Map<String, String> p = portfolio(u).get(id);
		double owned = p == null ? 0 : Double.parseDouble(p.get("stopAmount"));
		double paid = p == null ? 0 : Double.parseDouble(p.get("stopPurchasePrice"));
		double rate = rate(s, 0);
		double profit = 0;
		if (sign > 0)
		{
			double max = Double.parseDouble(s[8]) * GameServer.levelForXP(u.getLong("userXP"));
			if (owned + amount > max)
				return GameServer.reply(r.php, "470", "You can only own " + GameServer.str(max) + " shares");
			if (Math.round(amount * rate) > u.get("userCash"))
				return GameServer.reply(r.php, "472", "Not enough cash");
			paid = Math.round((owned * paid + amount * rate) / (owned + amount) * 100) / 100.0;
		}
		else
		{
			if (owned == 0)
				return GameServer.reply(r.php, "472", "You own no shares of this stock");
			amount = Math.min(amount, owned);
			profit = Math.round(amount * (rate - paid));
		}
		double sum = Math.round(amount * rate);
		u.add("userCash", -sign * sum);
		u.add("userXP", 10);
		u.add("userTransCount", 1);
		Map<String, String> t = new HashMap<String, String>();
		Object[] tv = { nextId++, System.currentTimeMillis() / 1000, "ST", sign * amount, sum, profit, id, rate };
		for (int i = 0; i < tv.length; i++)
			t.put("t" + (i + 1), GameServer.str(tv[i]));
		u.data("transactions", ArrayList<Map<String, String>>::new).add(t);
		owned += sign * amount;
		if (owned == 0)
			portfolio(u).remove(id);
		else
		{
			if (p == null)
			{
				p = new HashMap<String, String>();
				p.put("stopID", String.valueOf(nextId++));
				p.put("stopStockID", id);
				p.put("stopSumDividend", "0");
				portfolio(u).put(id, p);
			}
			p.put("stopAmount", GameServer.str(owned));
			p.put("stopPurchasePrice", GameServer.str(paid));
			if (sign > 0)
				p.put("stopPurchaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		Object[] kv = { "userCash", u.get("userCash"), "userXP", u.get("userXP"), "userTransCount", u.get("userTransCount"),
				"stopExist", owned > 0 ? "1" : "0", "stop", owned > 0 ? "[" + GameServer.obj(p) + "]" : "[]" };
		return GameServer.reply(r.php, "200", "OK", kv);
	}
}
