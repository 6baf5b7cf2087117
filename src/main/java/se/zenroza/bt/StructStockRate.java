/*
 * Names the LocalStockRate table and its columns for one stock's rate on a given day.
 */
package se.zenroza.bt;

public class StructStockRate {

	public static final String TABLE_NAME = "LocalStockRate";
	
	public static final String ID 			= "srID";
	public static final String STOCKID 		= "srStockID";
	public static final String DAY 			= "srDay";
	public static final String RATE 		= "srRate";
	public static final String TOKEN 		= "srToken";
	
}
