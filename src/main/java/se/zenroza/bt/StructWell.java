/*
 * Names the LocalWell table and its columns as constants for database code.
 */
package se.zenroza.bt;

public class StructWell {

	public static final String TABLE_NAME = "LocalWell";
	
	public static final String KEY = "wellKey";
	public static final String ID = "wellID";
	/**
	 * LEVEL and DRILLED share the value "wellDrilled", and PRODUCTION and PRODUCTION_KNOWN share
	 * "wellProduction", so each pair addresses a single column.
	 */
	public static final String LEVEL = "wellDrilled";
	public static final String WELLTYPE = "wellType";
	public static final String DRILL_COST = "wellDrillCost";
	public static final String OWNED 		= "wellOwned";
	public static final String PURCHASE_PRICE = "wellPurchasePrice";
	public static final String DRILLED = "wellDrilled";
	public static final String PRODUCTION = "wellProduction";
	public static final String PRODUCTION_KNOWN = "wellProduction";
	public static final String COST = "wellCost";
	public static final String USERID = "wellUserID";
	public static final String LATEST_COLLECT = "wellLatestCollect";
}
