/*
 * Plain holder for one stock's rate on one day, as strings.
 */
package se.zenroza.bt;

public class StockRateObject {
	public String id;
	public String stockname;
	public String stockid;
	public String day;
	public String rate;
	public String token;
}
