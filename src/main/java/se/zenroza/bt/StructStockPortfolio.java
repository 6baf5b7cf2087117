/*
 * Names the LocalStockPortfolio table and its columns for each holding: stock id, amount, purchase
 * price and time, summed dividend and token.
 */
package se.zenroza.bt;

public class StructStockPortfolio {

	public static final String TABLE_NAME		= "LocalStockPortfolio";
	
	public static final String ID 				= "stopID";
	public static final String STOCKID 			= "stopStockID";
	public static final String AMOUNT 			= "stopAmount";
	public static final String PURCHASE_PRICE	= "stopPurchasePrice";
	public static final String PURCHASE_TIME	= "stopPurchaseTime";
	public static final String SUM_DIVIDEND		= "stopSumDividend";
	public static final String TOKEN 			= "stopToken";
	
}
