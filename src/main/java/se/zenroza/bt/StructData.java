/*
 * Names the LocalData table and its columns as constants, so database code uses one spelling for
 * the key, value, item, type, token, synch and five custom columns.
 */
package se.zenroza.bt;

public class StructData {

	public static final String TABLE_NAME = "LocalData";
	public static final String KEY = "dataKey";
	public static final String VALUE = "dataValue";
	public static final String ITEMID = "dataItemID";
	public static final String TYPE = "dataType";
	public static final String TOKEN = "dataToken";
	public static final String SYNCH = "dataSynch";
	public static final String CUSTOM1 = "dataCustom1";
	public static final String CUSTOM2 = "dataCustom2";
	public static final String CUSTOM3 = "dataCustom3";
	public static final String CUSTOM4 = "dataCustom4";
	public static final String CUSTOM5 = "dataCustom5";

}
