/*
 * Carries one stock's values as strings between the stock table, the list adapter and
 * StockGraphActivity, as a Serializable intent extra.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class StockObject implements Serializable {
	
	private static final long serialVersionUID = 1;
	
	public String id;
	public String name;
	public String shortname;
	public String risk;
	public String type;
	public String rate;
	public String dividend;
	public String minlevel;
	public String maxshares;
	public String ownedAmount;
	public String purchasePrice;
	
}
