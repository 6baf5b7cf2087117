/*
 * Keeps the app's local SQLite data in five tables: key/value entries (LocalData), stocks, daily
 * stock rates, portfolio holdings and transactions. The shared field gsd opens the writable
 * database when the helper is built, so onCreate or onUpgrade runs then, before any other method.
 * Most add methods delete any row with the same key and then insert, so each key keeps one row.
 * The LocalData, LocalStock, LocalStockPortfolio and LocalStockRate rows also store an MD5 token
 * over their main fields. getDataValue recomputes that token on read and reports a mismatch.
 */
package se.zenroza.bt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

	
	/**
	 * Field initializers run after the super constructor, so this opens the database (creating or
	 * upgrading it) during construction; every method that uses gsd relies on it.
	 */
	SQLiteDatabase gsd = getWritableDatabase();
	
	private static final String DATABASE_NAME = "bt.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 12;
	
	SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableData(db);
		createTableStock(db);
		createTableStockRates(db);
		createTableStockPortfolio(db);
		createTableTransaction(db);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("LOG_TAG", "Upgrading database from version " + oldVersion + " to "
		+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS LocalTransaction");
		onCreate(db);
		}	

	public void createTableData(SQLiteDatabase db)
	{
	// An SQL error is logged and not rethrown, so onCreate goes on to the next table.
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalData (" +
					"dataKey" + " TEXT, " +
					"dataItemID" + " TEXT, " +
					"dataType" + " TEXT, " +
					"dataValue" + " TEXT, "  +
					"dataCustom1" + " TEXT, "  +
					"dataCustom2" + " TEXT, "  +
					"dataCustom3" + " TEXT, "  +
					"dataCustom4" + " TEXT, "  +
					"dataCustom5" + " TEXT, "  +
					"dataToken" + " TEXT, " +
					"dataSynch" + " TEXT);");
		Log.i("SQL","TABLE LocalData created");
	} catch (Exception e) {
		Log.e("SQL",e.getMessage());
	}
	}

	public void createTableStockRates(SQLiteDatabase db)
	{
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalStockRate (" +
					"srID" + " INTEGER, " +
					"srStockID" + " TEXT, " +
					"srDay" + " TEXT, "+
					"srRate" + " NUMERIC, "+
					"srToken" + " TEXT);");		
		Log.i("SQL","TABLE LocalStockRate created");
	} catch (Exception e) {
		Log.e("SQL",e.getMessage());
	}
	}
	
	public void createTableStock(SQLiteDatabase db)
	{
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalStock (" +
					"stoID" + " INTEGER, " +
					"stoName" + " TEXT, " +
					"stoShortName" + " TEXT, "+
					"stoRisk" + " TEXT, "+
					"stoType" + " TEXT, "+
					"stoCurrentRate" + " TEXT, "+
					"stoCurrentDividend" + " TEXT, "+
					"stoMinLevel" + " TEXT, "+
					"stoToken" + " TEXT, " +
					"stopAmount" + " TEXT, "+
					"stopPurchasePrice" + " TEXT, "+
					"stoMaxShares" + " TEXT);");					
		Log.i("SQL","TABLE LocalStock created");
	} catch (Exception e) {
		Log.e("SQL",e.getMessage());
	}
	}
	
	public void createTableStockPortfolio(SQLiteDatabase db)
	{
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalStockPortfolio (" +
					"stopID" + " INTEGER, " +
					"stopStockID" + " TEXT, " +
					"stopAmount" + " TEXT, "+
					"stopPurchasePrice" + " TEXT, "+
					"stopPurchaseTime" + " TEXT, " +
					"stopSumDividend" + " TEXT, "+
					"stopToken" + " TEXT);");				
		Log.i("SQL","TABLE LocalStockPortfolio created");
	} catch (Exception e) {
		Log.e("SQL",e.getMessage());
	}
	}

	public void createTableTransaction(SQLiteDatabase db)
	{
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalTransaction (" +
					"transID" + " INTEGER, " +
					"transTS" + " INTEGER, " +
					"transType" + " TEXT, " +
					"transAmount" + " NUMERIC, " +
					"transSum" + " NUMERIC, " +
					"transProfit" + " NUMERIC, " +
					"transCustomID" + " TEXT, "+
					"transPrice" + " NUMERIC);");	
		Log.i("SQL","TABLE LocalTransaction created");
	} catch (Exception e) {
		Log.e("SQL",e.getMessage());
	}
	}
	
	public boolean addTransaction(TransactionObject transaction)
	{
		int count = getCountForId("LocalTransaction", "transID", transaction.id);
		if (count>0)
		{
			deleteForId("LocalTransaction", "transID", transaction.id);
		}
		
		ContentValues values = new ContentValues();
		values.put("transID",transaction.id);
		values.put("transTS",transaction.timestamp);
		values.put("transType",transaction.type);
		values.put("transAmount",transaction.amount);
		values.put("transSum",transaction.sum);
		values.put("transProfit",transaction.profit);
		values.put("transCustomID",transaction.customid);
		values.put("transPrice",transaction.price);
		
		long theTransactionId = gsd.insert("LocalTransaction", "transID", values);					
		// insert returns the new rowid, or -1 on failure, so any positive value counts as success.
		return (theTransactionId>0);
	}

	public Cursor getTransactionData()
	{
		// Returns at most the 100 newest transactions by timestamp; the caller must close the
		// cursor.
		String query = "SELECT * FROM LocalTransaction ORDER BY transTS DESC LIMIT 100" ;
		return gsd.rawQuery(query, null);
	}
	
	public boolean addStockPortfolio(StockPortfolioObject portfolio)
	{
		int count = getCountForId("LocalStockPortfolio", "stopStockID", portfolio.stockid);
		if (count>0)
		{
			deleteForId("LocalStockPortfolio", "stopStockID", portfolio.stockid);
		}
		
		// The token covers id, amount, purchase price and stock id, but not purchase time or
		// dividend sum.
		String token = CF.md5("xPfo@900q-"+portfolio.id+portfolio.amount+portfolio.purchaseprice+portfolio.stockid);
		ContentValues values = new ContentValues();		
		
		values.put("stopID",portfolio.id);
		values.put("stopStockID",portfolio.stockid);
		values.put("stopAmount",portfolio.amount);
		values.put("stopPurchasePrice",portfolio.purchaseprice);
		values.put("stopPurchaseTime",portfolio.purchasetime);
		values.put("stopSumDividend",portfolio.sumdividend);
		values.put("stopToken",token);
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		long rowId = db.insert("LocalStockPortfolio", "stopID", values);	
		return (rowId>0);
	}

	public void clearStockportfolio()
	{
		String query = "DELETE FROM LocalStockPortfolio" ;
		gsd.execSQL(query);		
	}

	public void clearStocks()
	{
		String query = "DELETE FROM LocalStock" ;
		gsd.execSQL(query);		
	}

	
	public String getStockPortfolioAmountSum()
	{
		String query = "SELECT SUM(stopAmount) AS sumAmount FROM LocalStockPortfolio";
		Cursor c = gsd.rawQuery(query, null);
		c.moveToNext();
		String s = c.getString(c.getColumnIndex("sumAmount"));
		c.close();
		if (s==null){
			s="0.0";
		}
		return s;
	}
	
	public String getStockPortfolioCurrentValue()
	{
		String query = "SELECT * FROM LocalStockPortfolio INNER JOIN LocalStock ON LocalStockPortfolio.stopStockID=LocalStock.stoID";
		Cursor c = gsd.rawQuery(query, null);
		
		double sum=0.0;
		while(c.moveToNext())
		{
			int Amount = c.getInt(c.getColumnIndex("stopAmount"));
			String Currentrate = c.getString(c.getColumnIndex("stoCurrentRate"));
			sum = sum + (Amount * Double.parseDouble(Currentrate));
		}
		
		c.close();
		return String.valueOf(sum);
	}
	
	
	public boolean addData(String _key, String _value)
	{
		return addDataFull(_key, "0", "", _value, "0");		
	}
	
	public boolean addDataFull(String _key, String _itemid, String _type, String _value, String _synch)
	{
		clearDataValue(_key);

		// The token is computed over key, item id, type and value, in the same order getDataValue
		// uses to verify it.
		String token = CF.md5("8Xh#f!|il/Rf"+_key+_itemid+_type+_value);
		ContentValues values = new ContentValues();
		values.put("dataKey",_key);
		values.put("dataItemID",_itemid);
		values.put("dataType",_type);
		values.put("dataValue",_value);
		values.put("dataCustom1","");
		values.put("dataCustom2","");
		values.put("dataCustom3","");
		values.put("dataCustom4","");
		values.put("dataCustom5","");
		values.put("dataToken",token);
		values.put("dataSynch",_synch);
		
		long DataId = gsd.insert("LocalData", "dataKey", values);					
		return (DataId>0);
	}

	public void clearDataValue(String _key)
	{
		String wh = "dataKey=?";
		gsd.delete("LocalData", wh, new String[] {String.valueOf(_key)});
	}

	public void clearAllData()
	{
		String query = "DELETE FROM LocalData" ;
		gsd.execSQL(query);
	}
	
	
	public Cursor getDataCursorForType(String _type)
	{
		String query = "SELECT * FROM LocalData WHERE dataType=?" ;
		return gsd.rawQuery(query, new String[] {String.valueOf(_type)});
	}
	
	public String getDataValue(String _key)
	{
		String ret = "";
		String query = "SELECT * FROM LocalData WHERE dataKey=?" ;
		Cursor c = gsd.rawQuery(query, new String[] {String.valueOf(_key)});
		if (c.getCount()>0)
		{
			c.moveToNext();
			String theDataValue = c.getString(c.getColumnIndex("dataValue"));
			String theDataKey = c.getString(c.getColumnIndex("dataKey"));
			String theDataItemId = c.getString(c.getColumnIndex("dataItemID"));
			String theDataType = c.getString(c.getColumnIndex("dataType"));
			String theDataToken = c.getString(c.getColumnIndex("dataToken"));	
			
			// The verification token is rebuilt from the row's own columns, so an edit to any of
			// those four columns made outside addDataFull makes the values differ.
			String theVerificationToken = CF.md5("8Xh#f!|il/Rf"+theDataKey+theDataItemId+theDataType+theDataValue);
			 
			if (!theVerificationToken.equals(theDataToken))
			{
				ret = "ERROR";
			}
			else
			{
				ret = theDataValue;
			}
		}
		else
		{
			ret = "";							
		}

		c.close();
		return ret;
		
	}

	public Cursor getDataToSynch(String _key, String _type)
	{
		// Only rows whose dataSynch is the text '1' are returned; the caller closes the cursor.
		String query = "SELECT * FROM LocalData WHERE dataKey=? AND dataType=? AND dataSynch='1'" ;
		return gsd.rawQuery(query, new String[] {String.valueOf(_key), String.valueOf(_type)});
	}

	
	public boolean updateStock(StockObject stock)
	{
		boolean success = false;
		String query = "";
		try {
			// minlevel is part of the token even though this update leaves stoMinLevel unchanged
			// in the row.
			String token = CF.md5("sTo$7299f-"+stock.id+stock.rate+stock.dividend+stock.minlevel);
			query = "UPDATE LocalStock SET stoToken = ?, stoCurrentRate = ?, stoCurrentDividend = ?  WHERE stoID = ?";
			gsd.execSQL(query, new Object[] {token, String.valueOf(stock.rate), String.valueOf(stock.dividend), String.valueOf(stock.id)});
			success=true;
		} catch (Exception e) {
			Log.i("ERROR","ERROR RUNNING QUERY: "+query);
			success=false;
		}
		return success;
	}
	
	public boolean addStock(StockObject stock)
	{
		String token = CF.md5("sTo$7299f-"+stock.id+stock.rate+stock.dividend+stock.minlevel);
		ContentValues values = new ContentValues();
		values.put("stoID",stock.id);
		values.put("stoName",stock.name);
		values.put("stoShortName",stock.shortname);
		values.put("stoRisk",stock.risk);
		values.put("stoType",stock.type);
		values.put("stoCurrentRate",stock.rate);
		values.put("stoCurrentDividend",stock.dividend);
		values.put("stoMinLevel",stock.minlevel);
		// LocalStock has its own stopAmount and stopPurchasePrice columns, filled from the stock's
		// owned amount and purchase price.
		values.put("stopAmount",stock.ownedAmount);
		values.put("stopPurchasePrice",stock.purchasePrice);
		values.put("stoMaxShares",stock.maxshares);
		values.put("stoToken",token);
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		long rowId = db.insert("LocalStock", "stoID", values);					
		return (rowId>0);
	}

	public Cursor getStocks()
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		String query = "SELECT * FROM LocalStock ORDER BY stoName";
		return db.rawQuery(query, null);
	}

	public StockObject getStock(String id)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		String query = "SELECT * FROM LocalStock WHERE stoID = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)});
		
		StockObject stock = new StockObject();
		if (cursor.getCount()>0)
		{
			cursor.moveToNext();
			stock.id=cursor.getString(cursor.getColumnIndex("stoID"));
			stock.name=cursor.getString(cursor.getColumnIndex("stoName"));
			stock.type=cursor.getString(cursor.getColumnIndex("stoType"));
			stock.dividend=cursor.getString(cursor.getColumnIndex("stoCurrentDividend"));
			stock.maxshares=cursor.getString(cursor.getColumnIndex("stoMaxShares"));
			stock.minlevel=cursor.getString(cursor.getColumnIndex("stoMinLevel"));
			stock.ownedAmount=cursor.getString(cursor.getColumnIndex("stopAmount"));
			stock.purchasePrice=cursor.getString(cursor.getColumnIndex("stopPurchasePrice"));
			stock.rate=cursor.getString(cursor.getColumnIndex("stoCurrentRate"));
			stock.risk=cursor.getString(cursor.getColumnIndex("stoRisk"));
			stock.shortname=cursor.getString(cursor.getColumnIndex("stoShortName"));
		}
		cursor.close();
		
		
		return stock;
	}
	
	public boolean addStockRate(StockRateObject stockRate)
	{
		int count = getCountForId("LocalStockRate","srID",stockRate.id);
		
		if (count>0)
		{
			deleteForId("LocalStockRate", "srID", stockRate.id);
		}

		String token = CF.md5("sRj%63\ufffdfG-"+stockRate.id+stockRate.stockid+stockRate.day+stockRate.rate);
		
		ContentValues values = new ContentValues();		
		values.put("srID",stockRate.id);
		values.put("srStockID",stockRate.stockid);
		values.put("srDay",stockRate.day);
		values.put("srRate",stockRate.rate);
		values.put("srToken", token);
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		long rowId = db.insert("LocalStockRate", "srID", values);					
		return (rowId>0);
	}
	
	public Cursor getStockRates(String _interval, String stockid)
	{
		String date = getIntervalDate(_interval);
		
		String query = "SELECT * FROM LocalStockRate WHERE srDay>'"+date+"' AND srStockID = ? ORDER BY srDay" ;
		return gsd.rawQuery(query, new String[] {String.valueOf(stockid)});
	}	
	
	public String getHighestStockRate(String _interval, String _stockid)
	{
		// Sorting srRate descending and taking one row gives the maximum within the interval.
		return getHighestOrLowestStockRate(_interval, " DESC", _stockid);
	}

	public String getLowestStockRate(String _interval, String _stockid)
	{
		// An empty suffix keeps the default ascending order, so the first row is the minimum.
		return getHighestOrLowestStockRate(_interval, "", _stockid);
	}
	
	private String getHighestOrLowestStockRate(String _interval, String desc, String stockid)
	{
		String date = getIntervalDate(_interval);
		
		// desc is appended directly after "ORDER BY srRate", so it must be either "" or start with
		// a space, as both callers pass.
		String query = "SELECT srRate FROM LocalStockRate WHERE srDay>'"+date+"' AND srStockID=? ORDER BY srRate"+desc+" LIMIT 1" ;
		Cursor c = gsd.rawQuery(query, new String[] {String.valueOf(stockid)});
		c.moveToNext();
		String rate = c.getString(c.getColumnIndex("srRate"));
		c.close();
		
		return rate;
	}

	private String getIntervalDate(String _interval)
	{
		String now = CFTime.getNow();		
		return CFTime.addDaysToDateString(now,-1*Integer.parseInt(_interval));
	}
	
	public void clearTable(String table)
	{
		// The table name is concatenated into the statement, so it must be an exact table name.
		String query = "DELETE FROM "+table ;
		gsd.execSQL(query);
	}
	
	public void execSQL(String query)
	{
		try {
			gsd.execSQL(query);	
		} catch (Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
		
	}

	private void deleteForId(String tablename, String idname, String id)
	{
		try {
			gsd.delete(tablename, idname+"=?", new String[] {String.valueOf(id)});
		} catch (Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
		
	public int getCount(String tablename, String where)
	{
		int result=0;
		
		// A missing table gives a count of 0 instead of a query error; for LocalData the check
		// also recreates the table.
		if (!isTableExists(tablename))
		{
			Log.w("CRITICAL_ERROR","Table "+tablename+" does not exist");
			result=0;
		}
		else
		{
			String query = "SELECT count(*) as antal FROM "+tablename+" "+where;
			Cursor c = gsd.rawQuery(query, null);
			c.moveToNext();
			result = c.getInt(c.getColumnIndex("antal"));
			c.close();
		}
		
		return result;
	}
	
	public int getCountForId(String tablename, String idname, String id)
	{
		int result=0;
		
		if (!isTableExists(tablename))
		{
			Log.w("CRITICAL_ERROR","Table "+tablename+" does not exist");
			result=0;
		}
		else
		{
			// The id value is bound as a parameter, while the table and column names are
			// concatenated.
			String query = "SELECT count(*) as antal FROM "+tablename+" WHERE "+idname+"=?";
			Cursor c = gsd.rawQuery(query, new String[] {String.valueOf(id)});
			c.moveToNext();
			result = c.getInt(c.getColumnIndex("antal"));
			c.close();
		}
		
		return result;
	}
	
	public String getNewDatabaseId(String id, String tablename)
	{
		String nextid="1";
		String query = "SELECT "+id+" FROM "+tablename+" ORDER BY "+id+" DESC LIMIT 1";
		Cursor c = gsd.rawQuery(query, null);
		
		while(c.moveToNext())
		{
			nextid = String.valueOf(c.getInt(c.getColumnIndex(id))+1);
		}		
		c.close();
		
		return nextid;
	}

	public boolean isTableExists(String tableName) {
	    if (tableName == null || gsd == null || !gsd.isOpen()) {
	    }
	    // sqlite_master lists every table in the database file, so a count above zero means the
	    // table exists.
	    Cursor cursor = gsd.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
	    if (!cursor.moveToFirst()) {
	    }
	    int count = cursor.getInt(0);
	    cursor.close();
	    
	    boolean ret = (count > 0);

	    // When LocalData is missing it is recreated here, but this call still returns false; only
	    // the next check sees the table.
	    if (!ret)
	    {
	    	//create table, based on what name of the table
	    	//ugly but will correct errors
	    	if (tableName.equals("LocalData"))
	    	{
	    		createTableData(gsd);
	    	}
	    	else
	    	{
	    		Log.w("CRITICAL_ERROR","Missing createTable call in isTableExists for table "+tableName);
	    	}
	    }	    
	    return ret;
	}		
}
