/*
 * A plain data holder for one well, with every field a string; the numeric fields start as "0" and
 * name and region as empty rather than null.
 */
package se.zenroza.bt;

public class WellObject {
	public String id = "0";
	public String consessionid = "0";
	public String name = "";
	public String region = "";
	public String bpd = "0";
	public String status = "0";
	public String drilled = "0";
	public String oiltotal = "0";
	public String oilsincedriedup = "0";
	public String oilsincepurchase = "0";
	public String driedupcount = "0";
	public String drieduptime = "0";
}
