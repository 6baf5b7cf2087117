/*
 * Serializable holder for one message's id, subject, text and read flag, all strings, passed
 * between activities as an Intent extra.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class MessageObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id = "0";
	public String subject = "";
	public String message = "";
	public String read = "0";
}
