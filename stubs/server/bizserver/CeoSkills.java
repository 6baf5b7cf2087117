/*
 * Part of the game-server stand-in (see GameServer.java): the CEO sync (a one-time cash key, then the
 * unsynched earnings added to cash, bizpoints and the lifetime totals C1..C6, I1..I4) and the skills.
 * Per user: the skill levels S_DAY..S_VEN, the running upgrade skillUpd (skill id, 0 = none) finishing at
 * skillFin (unix seconds; applied on the next request), and the cash key in u.data "cashKey".
 */
package bizserver;

import static bizserver.GameServer.*;

final class CeoSkills
{
	/** The skill level names by skill id 1..8. */
	static final String[] SKILLS = { "S_DAY", "S_GLF", "S_OIL", "S_PRO", "S_PER", "S_CON", "S_PEO", "S_VEN" };
	/** Upgrade hours per skill, from the first level up (as CFSkill.getUpgradeTimeAsText); the length gives the maximum. */
	static final int[][] HOURS = { { 2, 4, 8, 12, 24, 48, 96, 168, 240, 336 }, { 2, 4, 8, 12, 24, 48, 96, 168, 240, 336, 480, 720 },
		{ 2 }, { 6, 12, 24, 48, 96 }, { 2, 4, 8, 12, 24 }, { 8, 12, 24, 48, 96 }, { 4, 8, 12, 24, 48 },
		{ 2, 4, 8, 12, 24, 48, 72, 96, 120 } };
	/** Upgrade prices of oil (0 to 1) and venture capital (levels 2..10); the other skills cost time alone. */
	static final int[] OIL_PRICE = { 2500000 }, VEN_PRICE = { 10000, 25000, 50000, 75000, 100000, 150000, 200000, 250000, 300000 };

	/** The user when accesstoken, identifier and the request token are right, else null. */
	static User auth(Req r, String token)
	{
		User u = r.user();
		return r.accessOk() && u != null && token.equals(r.get("token")) ? u : null;
	}

	static String denied(Req r)
	{
		return reply(r.php, "401", "Invalid token.");
	}

	static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	/** Completes the running upgrade when its time has passed (or at once) and returns the running skill id, 0 if none. */
	static int skills(User u, boolean finish)
	{
		int s = (int) u.get("skillUpd");
		if (s > 0 && (finish || u.getLong("skillFin") <= now()))
		{
			u.add(SKILLS[s - 1], 1);
			if (s == 3)
				u.add("userTCS", 250000); // the oil skill includes one oil tanker (SkillActivity)
			u.set("skillUpd", s = 0);
		}
		return s;
	}

	/** The bizpoints that finish the running upgrade now: one per started hour left. */
	static long required(User u)
	{
		return (Math.max(0, u.getLong("skillFin") - now()) + 3599) / 3600;
	}

	static void register()
	{
		on("getCashKey.php", r -> {
			String id = r.get("identifier"), type = r.get("type");
			User u = auth(r, md5("TOKEN_SALT_PLACEHOLDER" + id + type));
			if (u == null)
				return denied(r);
			String key = md5("KEY" + id + System.nanoTime()).substring(0, 16);
			u.data.put("cashKey", key);
			return reply(r.php, "200", "OK", "key", key, "type", type);
		});
		on("synchCEO5.php", r -> {
			String[] p = { "daytrade", "phone", "meeting", "golf", "opt", "icomp", "iapartm", "ilocbus", "iloan", "multi" };
			User u = r.user();
			StringBuilder t = new StringBuilder("CEO" + r.get("identifier") + (u == null ? "" : u.data.remove("cashKey")));
			for (String k : p)
				t.append(r.get(k));
			if (u == null || auth(r, md5(t.toString())) == null)
				return reply(r.php, "470", "Invalid token or key.");
			double d = r.num("daytrade"), ph = r.num("phone"), m = r.num("meeting"), g = r.num("golf"), o = r.num("opt"),
				mu = r.num("multi"), ic = r.num("icomp"), ia = r.num("iapartm"), il = r.num("ilocbus"), ln = r.num("iloan");
			u.add("userCash", d + ph + m + o + mu + ic + ia + il - ln);
			u.add("userBizpoints", g);
			u.set("assets", r.num("assets"));
			double[] add = { d, ph, m, g, o, mu, ic, ia, il, ln };
			String[] tot = { "C1", "C2", "C3", "C4", "C5", "C6", "I1", "I2", "I3", "I4" };
			for (int i = 0; i < add.length; i++)
				u.add(tot[i], add[i]);
			Oil.produce(u);
			String cash = str(u.get("userCash")), bp = str(u.get("userBizpoints"));
			boolean off = Math.abs(r.num("client_ts") - now()) > 3600;
			return reply(r.php, "200", "OK", "userCash", cash, "userBizpoints", bp, "userOil", u.get("userOil"),
				"cashToken", md5("CASH" + cash + bp), "diffwarning", off ? "1" : "0", "C1", u.get("C1"), "C2", u.get("C2"),
				"C3", u.get("C3"), "C4", u.get("C4"), "C5", u.get("C5"), "C6", u.get("C6"), "I1", u.get("I1"),
				"I2", u.get("I2"), "I3", u.get("I3"), "I4", u.get("I4"));
		});
		on("getUserSkills.php", r -> {
			String id = r.get("identifier");
			User u = auth(r, tokenize("USERSKILLZ", id));
			if (u == null)
				return denied(r);
			int upd = skills(u, false);
			java.util.List<String> data = new java.util.ArrayList<String>();
			for (int i = 1; i <= 8; i++)
			{
				String l = str(u.get(SKILLS[i - 1]));
				data.add(obj("skillid", i, "level", l, "ctrl", md5("SALTY" + id + i + l + "OXD"), "ts", ""));
			}
			String left = String.valueOf(upd == 0 ? 0 : u.getLong("skillFin") - now());
			return reply(r.php, "200", "OK", "token", md5("HURK" + id), "data", arr(data), "upd", upd, "secleft", left,
				"slt", md5("SLT" + left));
		});
		on("upgradeSkill.php", r -> {
			String id = r.get("identifier"), type = r.get("type");
			User u = auth(r, md5("7480SKL" + ACCESS_TOKEN + id + type));
			int s = (int) r.num("type");
			if (u == null || s < 1 || s > 8)
				return denied(r);
			if (skills(u, false) != 0)
				return reply(r.php, "471", "An upgrade is already running.");
			int i = (int) u.get(SKILLS[s - 1]) - (s == 3 ? 0 : 1);
			if (i >= HOURS[s - 1].length)
				return reply(r.php, "472", "Maximum level.");
			int price = s == 3 ? OIL_PRICE[i] : s == 8 ? VEN_PRICE[i] : 0;
			if (u.get("userCash") < price)
				return reply(r.php, "470", "Not enough cash.");
			u.add("userCash", -price);
			u.add("userXP", 10);
			long secs = HOURS[s - 1][i] * 3600L, fin = now() + secs;
			u.set("skillUpd", s);
			u.set("skillFin", fin);
			return reply(r.php, "200", "OK", "xp", u.getLong("userXP"), "type", s, "fin", fin, "secsleft", secs,
				"token", md5("FINTS" + fin + id + secs));
		});
		on("getBizpointsNeeded.php", r -> {
			String id = r.get("identifier"), skill = r.get("skill");
			User u = auth(r, md5("a9b05b7c9021e8edf2f297e2f69f64ae" + id + skill + "f01f034c44a741e459a3ec5002adc9bb"));
			if (u == null)
				return denied(r);
			if (!skill.equals(String.valueOf(skills(u, false))))
				return reply(r.php, "471", "No upgrade running for this skill.");
			String req = String.valueOf(required(u)), diff = String.valueOf(u.getLong("skillFin") - now()),
				days = String.valueOf(Long.parseLong(diff) / 86400), bp = String.valueOf(u.getLong("userBizpoints"));
			return reply(r.php, "200", "OK", "required", req, "diff", diff, "days", days, "bizp", bp, "skill", skill,
				"tkn", md5("e459a3ec5002adc9bbf01f034c44a741" + req + diff + days + bp + skill + "44a741e459a3ec5002adc9bbf01f034c"));
		});
		on("speedUpSkill.php", r -> {
			String id = r.get("identifier"), skill = r.get("skill");
			User u = auth(r, md5("297e2f69f021e8ed64aea9b05b7c9f2f" + id + skill + r.get("amount") + "a741e459a3f01f034c2adc944ec500bb"));
			if (u == null)
				return denied(r);
			if (!skill.equals(String.valueOf(skills(u, false))))
				return reply(r.php, "471", "No upgrade running for this skill.");
			long need = required(u);
			if (u.get("userBizpoints") < need)
				return reply(r.php, "470", "Not enough Bizpoints.");
			u.add("userBizpoints", -need);
			skills(u, true);
			String bp = str(u.get("userBizpoints")), lvl = str(u.get(SKILLS[Integer.parseInt(skill) - 1]));
			return reply(r.php, "200", "OK", "newbp", bp, "newlevel", lvl, "skill", skill,
				"tkn", md5("H8777" + bp + lvl + skill + "1e44a74459a3ec500111111bf01f034c"));
		});
	}
}
