/*
 * Part of the game-server stand-in (see GameServer.java): accounts. Create a business, log in by e-mail or
 * Facebook (keyed by e-mail), the forgotten-password request (there is no mail here: the password stays),
 * and the complete synch of the main screen.
 */
package bizserver;

import static bizserver.GameServer.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts
{
	static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	/** A new business with the starting values. */
	static User create(String email, String name)
	{
		User u = newUser();
		u.email = email.trim();
		u.name = name.trim();
		u.set("userCash", 100000);
		u.set("userBizpoints", 10);
		u.set("APARTM3", 1);
		u.set("LB5", 1);
		u.set("LB1", 1);
		for (String s : CeoSkills.SKILLS)
			u.set(s, s.equals("S_OIL") ? 0 : 1);
		return u;
	}

	/** The "user" object of the login replies. */
	static String user(User u)
	{
		CeoSkills.skills(u, false);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("U1", u.id);
		m.put("U2", u.identifier);
		m.put("U3", u.regDate);
		m.put("U4", u.name);
		m.put("U5", u.email);
		m.put("U6", levelForXP(u.getLong("userXP")));
		m.put("U7", u.getLong("userXP"));
		m.put("U8", u.getLong("userEmployees"));
		String[] k = { "P1", "APARTM3", "P2", "APARTM10", "P3", "APARTMHI", "P4", "APARTMSKY", "E1", "C1", "E2", "C2", "E3", "C3",
			"E4", "C4", "E5", "I1", "E6", "I2", "E7", "C5", "E8", "C6", "E9", "I3" };
		for (int i = 0; i < k.length; i += 2)
			m.put(k[i], u.get(k[i + 1]));
		for (String s : CeoSkills.SKILLS)
			m.put(s, u.get(s));
		m.put("tkn", md5("USRRET" + ACCESS_TOKEN + u.id + u.identifier));
		return obj(m);
	}

	static boolean ok(Req r, String token)
	{
		return r.accessOk() && token.equals(r.get("token"));
	}

	static void register()
	{
		on("createUser2.php", r -> {
			String email = r.get("email"), name = r.get("name"), pwd = r.get("pwd");
			if (!ok(r, md5("BIZCREATE" + ACCESS_TOKEN + name + email + pwd)))
				return CeoSkills.denied(r);
			if (byEmail(email) != null)
				return reply(r.php, "471", "E-mail already registered.");
			User u = create(email, name);
			u.password = pwd;
			return reply(r.php, "200", "OK", "user", user(u));
		});
		on("loginUser2.php", r -> {
			String email = r.get("email"), pwd = r.get("pwd");
			if (!ok(r, md5("BIZLOGIN" + ACCESS_TOKEN + email + pwd)))
				return CeoSkills.denied(r);
			User u = byEmail(email);
			if (u == null || !pwd.equals(u.password))
				return reply(r.php, "204", "Invalid e-mail or password.");
			return reply(r.php, "200", "OK", "user", user(u));
		});
		on("forgotPassword.php", r -> {
			String email = r.get("email");
			if (!ok(r, md5("BZ-BZ-BZ-BZ-" + ACCESS_TOKEN + email + "-BZ-BZ")))
				return CeoSkills.denied(r);
			return byEmail(email) == null ? reply(r.php, "404", "Unknown e-mail.") : reply(r.php, "200", "OK");
		});
		on("loginFacebook.php", r -> {
			String email = r.get("email");
			if (!ok(r, md5("FBLOGIN-X9" + ACCESS_TOKEN + email + "AWESOME")))
				return CeoSkills.denied(r);
			User u = byEmail(email);
			if (u != null)
				return reply(r.php, "470", "Existing user", "user", user(u));
			// the business is named after the Facebook user (the name outside the location object)
			Matcher m = NAME.matcher(r.get("graphObject").replaceAll("\"location\"\\s*:\\s*\\{[^}]*\\}", ""));
			u = create(email, m.find() ? m.group(1) : email.trim().replaceAll("@.*", ""));
			return reply(r.php, "200", "OK", "user", user(u));
		});
		on("completeSynch.php", r -> {
			User u = CeoSkills.auth(r, tokenize("COMPSYNCH", r.get("identifier")));
			if (u == null)
				return CeoSkills.denied(r);
			u.set("assets", r.num("assets"));
			Oil.produce(u);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userID", u.id);
			m.put("userBusinessName", u.name);
			m.put("userXP", u.getLong("userXP"));
			for (String k : ("userCash userBizpoints userOil userTCS userTCM userTCL userTransCount userBankLoan APARTM3 APARTM10"
				+ " APARTMSKY APARTMHI LB1 LB2 LB3 LB4 LB5 CC1 CC2 CC3 CC4 WELLS DRILLED").split(" "))
				m.put(k, u.get(k));
			for (int s = 0; s < 4; s++)
				for (int i = 1; i <= 8; i++)
				{
					m.put("CO" + (s * 10 + i), u.get("CO" + (s * 10 + i)));
					m.put("CI" + (s * 10 + i), u.get("CI" + (s * 10 + i)));
				}
			m.put("PRICE_OIL", Oil.oilPrice());
			m.put("UPGRADE", "0");
			m.put("LATESTVER", r.get("ver"));
			return reply(r.php, "200", "OK", "user", obj(m));
		});
	}
}
