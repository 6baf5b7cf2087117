/*
 * Part of the game-server stand-in (see GameServer.java): the oil endpoints. The oilfields are seeded here.
 * Per user: userCash, userOil, WELLS (owned wells), DRILLED (drilled wells), "oilfields" in u.data (per oilfield:
 * status -1 unknown / 0 output known / 1 owned, and drilled 0/1) and oilTime (ms up to which production is counted).
 * Drilled wells fill the tanks (userTCS + userTCM + userTCL barrels) lazily, on each request.
 */
package bizserver;

import static bizserver.GameServer.*;

import java.util.ArrayList;
import java.util.List;

public final class Oil
{
	static final double COST = 85, REPORT = 10000, DAY = 86400000;
	static final int MAX_DRILLED = 10;
	/** Regions numbered as ConsessionActivity orders them; the user holds Europe alone, as the client shows. */
	static final String[] REGIONS = { "North America", "South America", "Europe", "Africa", "Middle East", "Asia", "Oceania" };
	static final String CONSESSIONS = "0010000";
	/** Oilfield i has id i+1 (its well has the same id); per field: region, level, price, barrels per day, drill cost. */
	static final String[] NAMES = { "North Sea 1", "North Sea 2", "Norwegian Shelf", "Barents Sea", "Persian Gulf" };
	static final int[][] FIELDS = { { 3, 1, 50000, 200, 20000 }, { 3, 2, 150000, 600, 50000 }, { 3, 3, 400000, 1500, 100000 },
		{ 3, 5, 1000000, 4000, 250000 }, { 5, 8, 3000000, 12000, 500000 } };

	/** The oil price per barrel (PRICE_OIL), a global setting; a whole number, as the client parses it with Integer.valueOf. */
	public static double price = 100;

	static double oilPrice()
	{
		return price;
	}

	static int[][] st(User u)
	{
		return u.data("oilfields", () ->
		{
			int[][] s = new int[FIELDS.length][2];
			for (int[] a : s)
				a[0] = -1;
			return s;
		});
	}

	/** Adds the oil the drilled wells produced since the last call, up to the tank capacity. */
	static void produce(User u)
	{
		int[][] s = st(u);
		double bpd = 0, now = System.currentTimeMillis(), t = u.get("oilTime");
		for (int i = 0; i < s.length; i++)
			if (s[i][0] == 1 && s[i][1] == 1)
				bpd += FIELDS[i][3];
		double b = bpd == 0 || t == 0 ? 0 : Math.floor((now - t) * bpd / DAY);
		double room = Math.max(0, u.get("userTCS") + u.get("userTCM") + u.get("userTCL") - u.get("userOil"));
		if (bpd == 0 || t == 0 || b >= room)
		{
			u.add("userOil", Math.min(b, room));
			u.set("oilTime", now);
		}
		else
		{
			u.add("userOil", b);
			u.set("oilTime", t + b * DAY / bpd);
		}
	}

	static void count(User u)
	{
		int w = 0, d = 0;
		for (int[] a : st(u))
			if (a[0] == 1)
			{
				w++;
				d += a[1];
			}
		u.set("WELLS", w);
		u.set("DRILLED", d);
	}

	/** The error reply for a wrong access token, request token or identifier, else null (and production accrued). */
	static String bad(Req r, String token)
	{
		if (!r.accessOk() || !token.equals(r.get("token")))
			return reply(r.php, "403", "Invalid token");
		User u = r.user();
		if (u == null)
			return reply(r.php, "204", "User not found");
		produce(u);
		return null;
	}

	/** The index of the oilfield (or well) the parameter names, -1 if none. */
	static int field(Req r, String k)
	{
		int i = (int) r.num(k) - 1;
		return i >= 0 && i < FIELDS.length ? i : -1;
	}

	static void register()
	{
		on("getOilInfo.php", r ->
		{
			String id = r.get("identifier"), e = bad(r, md5("OIL_INFO_SALT_PLACEHOLDER" + id + ACCESS_TOKEN));
			if (e != null)
				return e;
			String o = str(r.user().get("userOil")), p = str(oilPrice());
			return reply(r.php, "200", "OK", "oil", o, "price", p, "tkn", md5(o + p + "OIL_INFO_RESULT_SALT_PLACEHOLDER"));
		});
		on("sellOil.php", r ->
		{
			String e = bad(r, tokenize("SELL_OIL_SALT_PLACEHOLDER", r.get("identifier")));
			if (e != null)
				return e;
			User u = r.user();
			double a = Math.floor(r.num("amount")), p = oilPrice();
			if (a <= 0)
				return reply(r.php, "471", "Invalid amount");
			if (a > u.get("userOil"))
				return reply(r.php, "470", "Not enough oil");
			if (p < COST)
				return reply(r.php, "472", "The oil price is below the production cost");
			u.add("userOil", -a);
			u.add("userCash", a * (p - COST));
			String o = str(u.get("userOil")), c = str(u.get("userCash"));
			return reply(r.php, "200", "Oil sold", "newoil", o, "newcash", c, "tkn", md5(o + c + "SELL_RESULT_SALT_PLACEHOLDER"));
		});
		on("getOilfields.php", r ->
		{
			String e = bad(r, tokenize("GET_OILFIELDS_SECRET", r.get("identifier")));
			if (e != null)
				return e;
			int[][] s = st(r.user());
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < FIELDS.length; i++)
			{
				int[] f = FIELDS[i];
				int b = s[i][0] < 0 ? 0 : f[3];
				l.add(obj("oilID", i + 1, "conID", f[0], "F", NAMES[i], "regName", REGIONS[f[0] - 1], "L", f[1], "P", f[2], "oilBPD", b,
					"wellID", i + 1, "wellBPD", b, "wellStatus", s[i][0], "wellDrilled", s[i][1]));
			}
			return reply(r.php, "200", "OK", "oilfields", arr(l));
		});
		on("getWells.php", r ->
		{
			String e = bad(r, tokenize("SL", r.get("identifier")));
			if (e != null)
				return e;
			int[][] s = st(r.user());
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < FIELDS.length; i++)
				if (s[i][0] == 1)
					l.add(obj("wellID", i + 1, "oilConsessionID", FIELDS[i][0], "oilField", NAMES[i], "regionName", REGIONS[FIELDS[i][0] - 1],
						"wellBPD", FIELDS[i][3], "wellStatus", 1, "wellDrilled", s[i][1], "wellDriedUpTime", 0));
			return reply(r.php, "200", "OK", "wells", arr(l));
		});
		on("buyWell.php", r ->
		{
			String id = r.get("identifier"), e = bad(r, md5("BUY_WELL_SECRET_PREFIX" + id + "BUY_WELL_SECRET_SUFFIX"));
			if (e != null)
				return e;
			User u = r.user();
			int i = field(r, "oilid");
			if (i < 0)
				return reply(r.php, "474", "Oilfield not found");
			int[] f = FIELDS[i], s = st(u)[i];
			if (CONSESSIONS.charAt(f[0] - 1) != '1')
				return reply(r.php, "470", "No consession for this region");
			if (s[0] == 1)
				return reply(r.php, "471", "You already own it");
			if (levelForXP(u.getLong("userXP")) < f[1])
				return reply(r.php, "473", "Level too low");
			if (u.get("userCash") < f[2])
				return reply(r.php, "472", "Not enough money");
			u.add("userCash", -f[2]);
			s[0] = 1;
			s[1] = 0;
			count(u);
			String w = str(u.get("WELLS")), c = str(u.get("userCash"));
			return reply(r.php, "200", "Well bought", "wellid", i + 1, "bpd", f[3], "newcash", c, "wells", w,
				"tkn", md5(id + (i + 1) + f[3] + w + c));
		});
		on("drillWell.php", r ->
		{
			String id = r.get("identifier"), e = bad(r, md5("DRILL_WELL_SECRET" + id + r.get("wellid") + r.get("oilid") + "DRILL_WELL_SECRET"));
			if (e != null)
				return e;
			User u = r.user();
			int i = field(r, "wellid");
			if (i < 0 || i != field(r, "oilid"))
				return reply(r.php, "470", "Well could not be found");
			int[] s = st(u)[i];
			if (s[0] != 1)
				return reply(r.php, "471", "You don't own this well");
			if (s[1] == 1)
				return reply(r.php, "473", "The well is already drilled");
			if (u.get("DRILLED") >= MAX_DRILLED)
				return reply(r.php, "474", "At most " + MAX_DRILLED + " drilled wells");
			if (u.get("userCash") < FIELDS[i][4])
				return reply(r.php, "472", "Not enough money");
			u.add("userCash", -FIELDS[i][4]);
			s[1] = 1;
			count(u);
			String c = str(u.get("userCash"));
			return reply(r.php, "200", "Well drilled", "newcash", c, "drilled", str(u.get("DRILLED")), "tkn", md5(id + c + "DRILL_RESPONSE_SECRET"));
		});
		on("expertReportOilfield.php", r ->
		{
			String id = r.get("identifier"), e = bad(r, md5("EXPERT_REPORT_SECRET_PREFIX" + id + "EXPERT_REPORT_SECRET_SUFFIX"));
			if (e != null)
				return e;
			User u = r.user();
			int i = field(r, "oilid");
			if (i < 0)
				return reply(r.php, "470", "Oilfield not found");
			if (u.get("userCash") < REPORT)
				return reply(r.php, "472", "Not enough money");
			u.add("userCash", -REPORT);
			int[] s = st(u)[i];
			s[0] = Math.max(s[0], 0);
			String c = str(u.get("userCash"));
			return reply(r.php, "200", "Expert report", "wellid", i + 1, "newcash", c, "bpd", FIELDS[i][3],
				"tkn", md5(id + c + (i + 1) + FIELDS[i][3]));
		});
		on("sellWell.php", r ->
		{
			String id = r.get("identifier"), e = bad(r, md5("SELL_WELL_SECRET_PREFIX" + id + r.get("wellid") + "SELL_WELL_SECRET_SUFFIX"));
			if (e != null)
				return e;
			User u = r.user();
			int i = field(r, "wellid");
			if (i < 0)
				return reply(r.php, "470", "Well could not be found");
			int[] s = st(u)[i];
			if (s[0] != 1)
				return reply(r.php, "471", "You don't own this well");
			u.add("userCash", FIELDS[i][2] / 2);
			s[0] = 0;
			s[1] = 0;
			count(u);
			String w = str(u.get("WELLS")), c = str(u.get("userCash"));
			return reply(r.php, "200", "Well sold", "wellid", i + 1, "newcash", c, "wells", w, "drilled", str(u.get("DRILLED")),
				"tkn", md5(id + c + (i + 1) + w));
		});
	}
}
