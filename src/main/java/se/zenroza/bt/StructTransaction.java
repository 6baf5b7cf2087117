/*
 * Names the LocalTransaction table and its columns for one transaction: time, type, custom id,
 * amount, price, sum and profit.
 */
package se.zenroza.bt;

public class StructTransaction {

	public static final String TABLE_NAME = "LocalTransaction";
	
	public static final String ID 			= "transID";
	public static final String TIMESTAMP 	= "transTS";
	public static final String TYPE 		= "transType";
	public static final String CUSTOMID 	= "transCustomID";
	public static final String AMOUNT 		= "transAmount";
	public static final String PRICE 		= "transPrice";
	public static final String SUM 			= "transSum";
	public static final String PROFIT 		= "transProfit";
	
}
