/*
 * Plain holder for one portfolio holding's values, all kept as strings.
 */
package se.zenroza.bt;

public class StockPortfolioObject {
	public String id;
	public String amount;
	public String stockid;
	public String purchaseprice;
	public String purchasetime;
	public String sumdividend;
	public String token;
}
