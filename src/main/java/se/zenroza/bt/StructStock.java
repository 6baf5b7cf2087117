/*
 * Names the LocalStock table and its columns. The values equal the JSON keys that
 * StockListActivity reads from the stock download, so one spelling serves both.
 */
package se.zenroza.bt;

public class StructStock {

	public static final String TABLE_NAME			= "LocalStock";

	public static final String ID 					= "stoID";
	public static final String NAME 				= "stoName";
	public static final String SHORTNAME 			= "stoShortName";
	public static final String RISK 				= "stoRisk";
	public static final String TYPE 				= "stoType";
	public static final String RATE 				= "stoCurrentRate";
	public static final String DIVIDEND 			= "stoCurrentDividend";
	public static final String MINLEVEL 			= "stoMinLevel";
	public static final String MAX_SHARES 			= "stoMaxShares";
	/**
	 * These stop-prefixed names are the same as StructStockPortfolio's AMOUNT and PURCHASE_PRICE
	 * columns.
	 */
	public static final String OWNED_AMOUNT 		= "stopAmount";
	public static final String PURCHASE_PRICE		= "stopPurchasePrice";
	public static final String TOKEN 				= "stoToken";
	
}
