package se.zenroza.bt;

import java.util.Random;

/**
 * A long kept in memory in a disguised form (xor with a random mask), with an md5 check over the
 * salt and the value, so a memory editor finds no plain value and a changed value is noticed.
 */
public class CFMemSafeVariable
{
	private final String salt;
	private final long mask = new Random().nextLong();
	private long hidden;
	private String check;

	public CFMemSafeVariable(String salt, String value)
	{
		this.salt = salt;
		setValue(Long.parseLong(value));
	}

	public void setValue(long value)
	{
		hidden = value ^ mask;
		check = CF.md5(salt + value);
	}

	public long getValueAsLong()
	{
		return hidden ^ mask;
	}

	public String getValueAsString()
	{
		return String.valueOf(getValueAsLong());
	}

	/*
	 * True when the value was changed other than through setValue
	 */
	public boolean isManipulated()
	{
		return !CF.md5(salt + getValueAsLong()).equals(check);
	}
}
