/*
 * One leaderboard row: user id, business name, value and 1-based rank, all stored as strings.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class TopListObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid;
	public String businessname;
	public String value;
	public String position;
}
