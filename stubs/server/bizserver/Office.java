/*
 * Part of the game-server stand-in (see GameServer.java): the Office area. Employees, stock
 * transactions, top lists, messages and bizpoints (shop purchase, bizpoints to cash).
 */
package bizserver;

import static bizserver.GameServer.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Office {

	/** Cash paid for one bizpoint by bizpoints2Money.php. */
	static final int BIZPOINT_CASH = 10000;

	/** Employees allowed at a level (mirrors CF.getCurrentEmployeeMaximum). */
	static int maxEmployees(int level)
	{
		return 10 * level;
	}

	/** The user when accesstoken, identifier and the request token are right, else null. */
	static User auth(Req r, String token)
	{
		User u = r.user();
		return r.accessOk() && u != null && token.equals(r.get("token")) ? u : null;
	}

	static String denied(Req r)
	{
		return reply(r.php, "401", "Access denied");
	}

	/** The assets figure that the app last synced; before its first sync, cash plus what the user's buildings are worth (prices as in CF). */
	static double assets(User u)
	{
		if (u.v.containsKey("assets"))
			return u.get("assets");
		String[] k = { "APARTM3", "APARTM10", "APARTMHI", "APARTMSKY", "LB5", "LB1", "LB2", "LB3", "LB4" };
		int[] p = { 200000, 1000000, 5000000, 20000000, 10000, 100000, 400000, 2000000, 5000000 };
		double a = u.get("userCash");
		for (int i = 0; i < k.length; i++)
			a += u.get(k[i]) * p[i];
		return a;
	}

	static void register()
	{
		on("getUserEmpl.php", r -> {
			String id = r.get("identifier");
			User u = auth(r, tokenize("EMPL", id));
			if (u == null)
				return denied(r);
			String lvl = String.valueOf(levelForXP(u.getLong("userXP"))), empl = String.valueOf(u.getLong("userEmployees"));
			return reply(r.php, "200", "OK", "empl", empl, "lvl", lvl, "xp", u.getLong("userXP"), "tkn", md5(lvl + empl));
		});
		on("hireEmpl.php", r -> {
			String id = r.get("identifier"), amount = r.get("amount");
			User u = auth(r, md5("TOKEN_SALT_PLACEHOLDER" + ACCESS_TOKEN + id + amount));
			if (u == null)
				return denied(r);
			long n = (long) r.num("amount"), free = maxEmployees(levelForXP(u.getLong("userXP"))) - u.getLong("userEmployees");
			if (n <= 0 || n != r.num("amount") || n > free)
				return reply(r.php, "470", "You can hire " + Math.max(free, 0) + " more.");
			u.add("userEmployees", n);
			return reply(r.php, "200", "OK", "empl", u.getLong("userEmployees"));
		});
		on("getTransactions.php", r -> {
			User u = auth(r, tokenize("GETRANZ", r.get("identifier")));
			if (u == null)
				return denied(r);
			List<Map<String, String>> all = u.data("transactions", ArrayList::new);
			if (all.isEmpty())
				return reply(r.php, "204", "No transactions");
			List<String> out = new ArrayList<String>();
			for (int i = all.size() - 1; i >= 0; i--)
				if (Double.parseDouble(all.get(i).get("t2")) >= r.num("ts"))
					out.add(obj(all.get(i)));
			return reply(r.php, "200", "OK", "data", arr(out));
		});
		on("getTopList.php", r -> {
			if (auth(r, tokenize("TOP_9090", r.get("identifier"))) == null)
				return denied(r);
			String type = r.get("type");
			Map<User, Double> val = new HashMap<User, Double>();
			for (User u : USERS)
				val.put(u, type.equals("ASSETS") ? assets(u) : Math.floor(u.get(type.equals("DAYTRADING") ? "C1" : "userXP")));
			List<User> top = new ArrayList<User>(USERS);
			top.sort((a, b) -> Double.compare(val.get(b), val.get(a)));
			List<String> out = new ArrayList<String>();
			for (User u : top.subList(0, Math.min(100, top.size())))
				out.add(obj("userID", u.id, "userBusinessName", u.name == null ? "" : u.name, "value", val.get(u)));
			return reply(r.php, "200", "OK", "data", arr(out));
		});
		on("getMessages.php", r -> {
			User u = auth(r, tokenize("SALT_PLACEHOLDER_MESSAGES", r.get("identifier")));
			if (u == null)
				return denied(r);
			List<String> out = new ArrayList<String>();
			for (Map<String, String> m : messages(u))
				out.add(obj(m));
			return reply(r.php, "200", "OK", "msgs", arr(out));
		});
		on("setMessageRead.php", r -> {
			String id = r.get("identifier"), msg = r.get("msgid");
			User u = auth(r, md5("XYZXYZ" + id + msg));
			if (u == null)
				return denied(r);
			for (Map<String, String> m : messages(u))
				if (m.get("msgID").equals(msg))
				{
					m.put("msgRead", "1");
					return reply(r.php, "200", "OK", "msgID", msg);
				}
			return reply(r.php, "204", "No such message");
		});
		on("addBizpoints.php", r -> {
			String id = r.get("identifier"), bp = r.get("bp");
			User u = auth(r, md5("REQUEST_TOKEN_PREFIX_PLACEHOLDER" + id + bp + r.get("uni") + "REQUEST_TOKEN_SUFFIX_PLACEHOLDER"));
			if (u == null)
				return denied(r);
			long n = (long) r.num("bp");
			if (n <= 0 || n != r.num("bp"))
				return reply(r.php, "470", "Invalid amount");
			u.add("userBizpoints", n);
			String newbp = String.valueOf(u.getLong("userBizpoints"));
			return reply(r.php, "200", "OK", "newbp", newbp, "token", md5(newbp + "RESPONSE_TOKEN_SALT_PLACEHOLDER"));
		});
		on("bizpoints2Money.php", r -> {
			String id = r.get("identifier");
			User u = auth(r, md5("0909" + id + r.get("bp") + r.get("uni") + "SALT_PLACEHOLDER"));
			if (u == null)
				return denied(r);
			if (u.getLong("userBizpoints") <= 0)
				return reply(r.php, "470", "You have no bizpoints.");
			u.add("userCash", u.getLong("userBizpoints") * (double) BIZPOINT_CASH);
			u.set("userBizpoints", 0);
			return reply(r.php, "200", "OK", "newbp", "0", "token", md5("0RESPONSE_SALT_PLACEHOLDER"));
		});
	}

	/** The user's messages; a new business starts with a welcome message. */
	static List<Map<String, String>> messages(User u)
	{
		return u.data("messages", () -> {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			Map<String, String> m = new HashMap<String, String>();
			m.put("msgID", "1");
			m.put("msgSubject", "Welcome");
			m.put("msgText", "Welcome to your new business! Trade stocks, buy buildings and grow your business.");
			m.put("msgRead", "0");
			l.add(m);
			return l;
		});
	}
}
