/*
 * Turns one JSON server reply into local state: it stores values through the SQLiteHelper, saves
 * plist settings through CF and may show a Toast. manageCalls picks a branch by which script name
 * appears in requestType (synchCEO4.php, completeSynch.php or getStockPortfolio.php) and then by
 * status. The reply, helper and context all come in through the constructor, so one instance
 * handles exactly one reply. Any missing key or unparsable value aborts the rest of the handling
 * without telling the caller, keeping whatever was written before it.
 */
package se.zenroza.bt;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

// hanterar svar från serven via JSON
// serversvar hamnar alltså ej på DB-nivå här utan tolkas först till data
// som sedan görs om till query-frågor till DBn.
// inövrigt hanteras även tvång på nya versioner här av appen
public class InetCallHandler {
	/**
	 * Every value read from the reply ends up in this helper, as key/value pairs or as stock
	 * portfolio rows.
	 */
	private SQLiteHelper sqh;
	/**
	 * Must hold at least status, requestType and message, or manageCalls stops before doing
	 * anything.
	 */
	private JSONObject jsonObj;
	private Context ctx;
	
	public InetCallHandler(Context ctx, SQLiteHelper sqh, JSONObject jsonObj)
	{
		this.sqh = sqh;
		this.jsonObj = jsonObj;
		this.ctx = ctx;
	}

	/**
	 * Returns nothing and throws nothing, so the caller can't tell whether the reply was applied.
	 */
	public void manageCalls()
	{
		try
		{
			// Tolka svaret 
			String status = jsonObj.getString("status");
			// Matched with contains, so a full path such as api/synchCEO4.php picks the same
			// branch as the bare script name.
			String requestType = jsonObj.getString("requestType");
			String message = jsonObj.getString("message");

			if(requestType.contains("synchCEO4.php")) // Har vi kontaktat synchCEO?
			{
				// matches is a whole-string regex match, so only exactly 200 passes, not 2000 or
				// 200 OK. A 470 reply falls into an empty branch and changes nothing.
				if(status.matches("200")) // 200 OK
				{
					//Ta emot
					String newCash = jsonObj.getString("userCash");
					String newBizpoints = jsonObj.getString("userBizpoints");
					String cashToken = jsonObj.getString("cashToken");
					// Sätt ihop cashToken
					String cmpToken = CF.md5("CASH" + newCash + newBizpoints);
					if(cashToken.equals(cmpToken))
					{
						String ceoDaytrade = jsonObj.getString("C1");
						String ceoPhone = jsonObj.getString("C2");
						String ceoMeeting = jsonObj.getString("C3");
						String ceoGolf = jsonObj.getString("C4");
						String ceoOptimize = jsonObj.getString("C5");
						String ceoMulti = jsonObj.getString("C6");
						String incomeCompany = jsonObj.getString("I1");
						String incomeApartm = jsonObj.getString("I2");
						String incomeLocBus = jsonObj.getString("I3");
						String interestLoan = jsonObj.getString("I4");
						try
						{
							// LV is optional here: if it is missing, only this save is skipped and
							// the other values are still stored.
							String latestver = jsonObj.getString("LV");
							CF.savePlistString(ctx, "pl_app_upgrade_latestver_online", latestver);
						}
						catch(Exception e) {}

						// Tolka in 
						sqh.addData("userCash", newCash);
						sqh.addData("userBizPoints", newBizpoints);
						sqh.addData("userCEODaytradeEarnings", ceoDaytrade);
						sqh.addData("userCEOPhoneEarnings", ceoPhone);
						sqh.addData("userCEOMeetingEarnings", ceoMeeting);
						sqh.addData("userCEOGolfEarnings", ceoGolf);
						sqh.addData("userCEOOptimizeEarnings", ceoOptimize);
						sqh.addData("userCEOMultitaskEarnings", ceoMulti);
						sqh.addData("userIncomeCompEarnings", incomeCompany);
						sqh.addData("userIncomeApartmEarnings", incomeApartm);
						sqh.addData("userIncomeLocBusEarnings", incomeLocBus);
						sqh.addData("userInterestLoan", interestLoan);
	
						// Nollställs
						sqh.addData("3bb725ad6831bf224065b272df96bc26", "0");
						// Together with the line above, ten fixed keys are reset to 0, but only
						// after the new earnings have been stored.
						sqh.addData("6b76be9566284a4a8312144d0341faa0", "0");
						sqh.addData("768dc7d855b6f4334754226126f3bc0e", "0");
						sqh.addData("70423a0b3687d2acc1404a638c4d87f6", "0");
						sqh.addData("e78bcbd7ee8842ec79964140df39e964", "0");
						sqh.addData("68314be94a4adfa6b7564a0628213410", "0");
						sqh.addData("bca23ab08a52ed453158e9e8819f1b7e", "0");
						sqh.addData("5f5903e4a3ca2b7b536a6568430e77e9", "0");
						sqh.addData("180034146924f1c380e44c40e60763ab", "0");
						sqh.addData("39d26d9e86147603a914b059b2944c7a", "0");
					}
				}
				else if(status.matches("470"))
				{
				}
			}
			else if(requestType.contains("completeSynch.php")) // Har vi kontaktat completeSynch?
			{
				// Runs before the status check, so the reload flag is set to 0 even when the sync
				// failed.
				CF.setReloadMain(ctx, "0");
				
				if(status.matches("200")) // 200 OK
				{
					// user arrives as a JSON string nested in the reply and is parsed a second
					// time here.
					JSONObject u = new JSONObject(jsonObj.getString("user"));
					
					String userID = u.getString("userID");
					String userName = u.getString("userBusinessName");
					String userXP = u.getString("userXP");
					String userCash = u.getString("userCash");
					String userBizpoints = u.getString("userBizpoints");
					String userTransCount = u.getString("userTransCount");
					String userBankLoan = u.getString("userBankLoan");
				
					String propApartm3 = u.getString("APARTM3");
					String propApartm10 = u.getString("APARTM10");
					
					String locbusPiz = u.getString("LB1");
					String locbusFit = u.getString("LB2");
					String locbusCon = u.getString("LB3");
					String locbusTax = u.getString("LB4");
		
					String upgr = u.getString("UPGRADE");
					String latestver = u.getString("LATESTVER");
					// These plist saves happen before any DB write, so they stay even if a later
					// step throws.
					CF.savePlistString(ctx, "pl_app_upgrade_status", upgr);
					CF.savePlistString(ctx, "pl_app_upgrade_latestver_online", latestver);
					
					// Tolka in
					sqh.addData("userID", userID);
					sqh.addData("userCash", userCash);
					sqh.addData("userXP", userXP);
					
					// A non-numeric userXP throws here, after userID, userCash and userXP are
					// already stored; the level, name and everything after it are then skipped.
					int userLvl = CF.getLevelForXP(sqh, Long.valueOf(userXP));
					sqh.addData("userLevel", String.valueOf(userLvl));
					
					sqh.addData("userXP", userXP);
					sqh.addData("userBusinessName", userName);
					sqh.addData("userBizPoints", userBizpoints);
					sqh.addData("userTransCount", userTransCount);
					sqh.addData("userBankLoan", userBankLoan);
					
					// Egendomar
					sqh.addData("9e05e173cf26693f0a0773e6d367aedf", propApartm3);
					sqh.addData("c8b4503bf922a56c3d491b5448049c6e", propApartm10);
					
					// Lokal Business
					sqh.addData("73efeb3fd37ce81c777db6fb19e7fb56", locbusPiz);
					sqh.addData("ebb8278cc060d1b1d92c6e36882065da", locbusFit);
					sqh.addData("f91965b20f917e0714b5c1df067135a3", locbusCon);
					sqh.addData("d62a40a91f82e3caa1961ac86b1b66eb", locbusTax);
					
					// Ladda ned stockportfolio / simplan
					try
					{
						// The portfolio is optional: a missing or bad sp only skips this loop.
						// Rows parsed before a bad entry are kept, and the success time below is
						// still saved.
						String spString = jsonObj.getString("sp");
						JSONArray spArray = new JSONArray(spString);
						
						for(int x=0;x<spArray.length();x++)
						{
							// Tolkas och skrivs ut
							JSONObject spObj = spArray.getJSONObject(x);
							StockPortfolioObject o = new StockPortfolioObject();
							o.id			= spObj.getString("stopID");
							o.stockid		= spObj.getString("stopStockID");
							o.amount		= spObj.getString("stopAmount");
							o.purchaseprice	= spObj.getString("stopPurchasePrice");
							o.purchasetime	= spObj.getString("stopPurchaseTime");
							o.sumdividend	= spObj.getString("stopSumDividend");
							// Rows are added without clearing LocalStockPortfolio first, unlike
							// the getStockPortfolio branch.
							sqh.addStockPortfolio(o);
						}
					}
					catch(Exception e) {}
					
					// Sätt tiden
					CF.savePlistString(ctx, "pl_time_latestsynch_complete", CFTime.getNow());
				}
				else
				{
					// The error toast is shown only when a userIdentifier is stored.
					if(!sqh.getDataValue("userIdentifier").equals(""))
						Toast.makeText(ctx, status + " - " + message, Toast.LENGTH_SHORT).show(); 
				}
			}
			else if(requestType.contains("getStockPortfolio.php")) // Har vi kontaktat getStockPortfolio?
			{
				if(status.matches("200")) // 200 OK
				{
					// Ladda ned simplan
					String listString = jsonObj.getString("list");
					// The list is parsed before the table is cleared, so a list that won't parse
					// leaves the old rows in place. A bad entry inside the loop leaves the table
					// partly filled and skips the timestamp.
					JSONArray listArray = new JSONArray(listString);

					// Rensa
					sqh.clearTable("LocalStockPortfolio");
					
					// Uppdatera
					for(int x=0;x<listArray.length();x++)
					{
						// Tolkas och skrivs ut
						JSONObject listObj = listArray.getJSONObject(x);
						StockPortfolioObject o = new StockPortfolioObject();
						o.id = listObj.getString("stopID");
						o.stockid = listObj.getString("stopStockID");
						o.amount = listObj.getString("stopAmount");
						o.purchaseprice = listObj.getString("stopPurchasePrice");
						o.purchasetime = listObj.getString("stopPurchaseTime");
						o.sumdividend = listObj.getString("stopSumDividend");
						sqh.addStockPortfolio(o);
					}
					CF.savePlistString(ctx, "pl_time_latestsynch_stockportfolio", CFTime.getNow());
				}
				else if(status.matches("204")) // 204 - ingen list att ladda ned!
				{
					// 204 means there is no portfolio on the server, so the local table is emptied
					// and still counts as synced.
					sqh.execSQL("DELETE FROM LocalStockPortfolio");
					CF.savePlistString(ctx, "pl_time_latestsynch_stockportfolio", CFTime.getNow());
				}
				else
				{
					// Any other status is shown to the user as status - message.
					Toast.makeText(ctx, status + " - " + message, Toast.LENGTH_SHORT).show(); 
				}
			}
		}
		catch(Exception e)
		{
			// Only printed; no error reaches the caller or the UI.
			e.printStackTrace();
		}
	}
}
