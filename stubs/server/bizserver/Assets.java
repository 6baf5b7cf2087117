/*
 * Part of the game-server stand-in: apartments and local businesses (buy and sell), oil tanks
 * (buy) and the bank loan (take and pay back). Prices and maxima mirror CF's asset table.
 */
package bizserver;

import bizserver.GameServer.Req;
import bizserver.GameServer.User;

final class Assets
{
	/** type sent by the client, user state name, price, maximum owned. */
	static final String[][] ASSETS = {
		{ "APARTM3", "APARTM3", "200000", "10" }, { "APARTM10", "APARTM10", "1000000", "5" },
		{ "APARTMHI", "APARTMHI", "5000000", "3" }, { "APARTMSKY", "APARTMSKY", "20000000", "1" },
		{ "LB_NEW", "LB5", "10000", "100" }, { "LB_PIZ", "LB1", "100000", "10" }, { "LB_FIT", "LB2", "400000", "5" },
		{ "LB_CON", "LB3", "2000000", "3" }, { "LB_TAX", "LB4", "5000000", "1" } };

	/** type, user state name (capacity in barrels), price, barrels added per tank. */
	static final String[][] TANKS = {
		{ "TANK1", "userTCS", "350000", "250000" }, { "TANK2", "userTCM", "500000", "500000" },
		{ "TANK3", "userTCL", "900000", "1000000" } };

	static final double MAX_LOAN = 5000000;

	static void register()
	{
		GameServer.on("buyForType.php", r -> forType(r, "PURRR", 1));
		GameServer.on("sellForType.php", r -> forType(r, "BIZZZ912", -1));
		GameServer.on("buyTank.php", r -> {
			User u = r.user();
			String type = r.get("type");
			String err = Stocks.refuse(r, md5("TANKR", r, type), u, "204");
			if (err != null)
				return err;
			String[] t = find(TANKS, type);
			double n = r.num("amount");
			if (t == null)
				return GameServer.reply(r.php, "472", "Invalid type");
			if (n <= 0 || n != Math.floor(n))
				return GameServer.reply(r.php, "471", "Nothing to buy");
			if (n * Double.parseDouble(t[2]) > u.get("userCash"))
				return GameServer.reply(r.php, "473", "Not enough cash");
			u.add("userCash", -n * Double.parseDouble(t[2]));
			u.add(t[1], n * Double.parseDouble(t[3]));
			u.add("userXP", 10 * n);
			String[] v = { s(u, "userTCS"), s(u, "userTCM"), s(u, "userTCL"), s(u, "userCash"),
					String.valueOf(GameServer.levelForXP(u.getLong("userXP"))), s(u, "userXP") };
			return GameServer.reply(r.php, "200", "OK", "c1", v[0], "c2", v[1], "c3", v[2], "cash", v[3], "level", v[4], "xp", v[5],
					"tkn", GameServer.md5("TANKBIL" + String.join("", v)));
		});
		GameServer.on("bankLoan.php", r -> {
			User u = r.user();
			String err = Stocks.refuse(r, md5("LOANR777", r, ""), u, "404");
			if (err != null)
				return err;
			double n = r.num("amount");
			double loan = u.get("userBankLoan");
			if (n <= 0 || n != Math.floor(n))
				return GameServer.reply(r.php, "471", "Amount must be greater than 0");
			if (r.get("type").equals("1"))
			{
				if (loan + n > MAX_LOAN)
					return GameServer.reply(r.php, "474", "You can't loan more than " + GameServer.str(MAX_LOAN - loan));
			}
			else if (!r.get("type").equals("0"))
				return GameServer.reply(r.php, "400", "Invalid type");
			else if (n > loan)
				return GameServer.reply(r.php, "473", "You can't pay back more than you have loaned");
			else if (n > u.get("userCash"))
				return GameServer.reply(r.php, "472", "Not enough cash");
			else
				n = -n;
			u.add("userBankLoan", n);
			u.add("userCash", n);
			return GameServer.reply(r.php, "200", "OK", "bankloan", s(u, "userBankLoan"), "cash", s(u, "userCash"),
					"tkn", GameServer.md5("MOMONEY" + s(u, "userBankLoan") + s(u, "userCash")));
		});
	}

	/** buyForType.php (sign 1) and sellForType.php (sign -1); a sale pays back the price. */
	static String forType(Req r, String salt, int sign)
	{
		User u = r.user();
		String err = Stocks.refuse(r, md5(salt, r, ""), u, "404");
		if (err != null)
			return err;
		String[] a = find(ASSETS, r.get("type"));
		double n = r.num("amount");
		if (a == null)
			return GameServer.reply(r.php, "400", "Invalid type");
		if (r.get("amount").trim().isEmpty())
			return GameServer.reply(r.php, "473", "No amount");
		if (n <= 0 || n != Math.floor(n))
			return GameServer.reply(r.php, "471", "Nothing to buy");
		double price = n * Double.parseDouble(a[2]);
		if (sign > 0 && u.get(a[1]) + n > Double.parseDouble(a[3]))
			return GameServer.reply(r.php, "470", "More than allowed");
		if (sign > 0 && price > u.get("userCash"))
			return GameServer.reply(r.php, "474", "Not enough cash");
		if (sign < 0 && n > u.get(a[1]))
			return GameServer.reply(r.php, "472", "You can't sell more than you have");
		u.add(a[1], sign * n);
		u.add("userCash", -sign * price);
		return GameServer.reply(r.php, "200", "OK", "amount", s(u, a[1]), "cash", s(u, "userCash"), "type", a[0],
				"tkn", GameServer.md5("SURDEG" + s(u, a[1]) + s(u, "userCash")));
	}

	static String md5(String salt, Req r, String type)
	{
		return GameServer.md5(salt + GameServer.ACCESS_TOKEN + r.get("identifier") + r.get("amount") + type);
	}

	static String[] find(String[][] table, String type)
	{
		for (String[] t : table)
			if (t[0].equals(type))
				return t;
		return null;
	}

	static String s(User u, String k)
	{
		return GameServer.str(u.get(k));
	}
}
