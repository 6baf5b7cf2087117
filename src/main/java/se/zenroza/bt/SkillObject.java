/*
 * Serializable holder of one skill's type id, level, token and timestamp, all kept as strings.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class SkillObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String skilltypeid;
	public String level;
	public String token;
	public String timestamp;
}
