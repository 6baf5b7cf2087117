/*
 * Shows one stock passed in the launching Intent under "StockObject", lets the user buy or sell
 * shares of it, and draws its recent rate history. onCreate wires live cost previews to the buy
 * and sell amount fields, and onResume fills the labels from the extra and the local database,
 * then requests 30 days of rate data. Each network request (buy, sell or data fetch) sets
 * typeOfInetCall, shows loadingFragment and starts DownloadService with a fresh DownloadReceiver.
 * When that receiver sees progress 100, it dismisses the fragment and hands the payload to
 * processDownloadedResult, which branches on the requestType echoed in the reply and updates
 * cached values, portfolio rows and the graph.
 */
package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class StockGraphActivity extends FragmentActivity {
	/**
	 * Set to this in onCreate and used as the context for dialogs, helper calls and the service
	 * Intents.
	 */
	Context ctx;
	/**
	 * Created once in onCreate; every local database read and write in this screen goes through
	 * it.
	 */
	SQLiteHelper sqh;

    /**
     * A single fragment instance is reused by all three requests: it is shown before each service
     * start and dismissed only by DownloadReceiver once progress reaches 100.
     */
    public DialogFragment loadingFragment = new LoadingStandardFragment();

    /**
     * Holds the kind of the last request started ("BUY", "SELL" or "GET"). processDownloadedResult
     * reads it only when a reply is empty, to choose between closing the screen and just alerting.
     * Because the field is shared, a later request overwrites it before an earlier one has
     * answered.
     */
    String typeOfInetCall = "";
    /**
     * Cleared in onResume and read in onPause; while it is false, pausing hands the music to
     * CF.setMusicPausePlaying.
     */
    boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
        // All view setup shares one try block, so an exception here is only logged and the
        // remaining fields may be left without their watchers.
        try {
            ctx = this;
            sqh = new SQLiteHelper(ctx);
            final EditText etBuy = (EditText) findViewById(R.id.stockinfo_edittext_buyamount);
            final TextView tvBuyInfo = (TextView) findViewById(R.id.stockinfo_textview_buytotal);
            tvBuyInfo.setText("");

            // Recomputes the buy preview after every edit as rate times typed amount, prefixed
            // with "-" because buying spends cash. For example, a rate of "12.5" and an amount of
            // "4" give 50.0, shown as "-" plus the formatted "50.0". Text that CF.isNumeric
            // rejects, including an empty field, clears the label.
            etBuy.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The stock is read again from the Intent on each edit. This code runs outside
                    // onCreate's try block, so it relies on o.rate parsing as a double.
                    StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");
                    String b = etBuy.getText().toString();
                    if (CF.isNumeric(b))
                    {
                        Double d = Double.parseDouble(o.rate) * Double.parseDouble(b);
                        tvBuyInfo.setText("-" + CFFormat.formatNumberWithThousandSeparator(String.valueOf(d)));
                    }
                    else
                    {
                        tvBuyInfo.setText("");
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after){}
                public void onTextChanged(CharSequence s, int start, int before, int count){ }
            });

            final EditText etSell = (EditText) findViewById(R.id.stockinfo_edittext_sellamount);
            final TextView tvSellInfo = (TextView) findViewById(R.id.stockinfo_textview_selltotal);
            tvSellInfo.setText("");

            // Mirrors the buy watcher, but the product is prefixed with "+" because selling adds
            // cash.
            etSell.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");
                    String b = etSell.getText().toString();
                    if (CF.isNumeric(b))
                    {
                        Double d = Double.parseDouble(o.rate) * Double.parseDouble(b);
                        tvSellInfo.setText("+" + CFFormat.formatNumberWithThousandSeparator(String.valueOf(d)));
                    }
                    else
                    {
                        tvSellInfo.setText("");
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after){}
                public void onTextChanged(CharSequence s, int start, int before, int count){ }
            });
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "ERROR IN CODE: " + ex.toString());
            ex.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        try {
            CF.musicManageOnResume(ctx);
            // Reset here so that a later pause hands the music off again.
            startingNewActivity = false;

            StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");

            TextView tvStatusRow = (TextView) findViewById(R.id.stockinfo_textview_statusrow);
            tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));

            TextView tvCompany = (TextView) findViewById(R.id.stockinfo_textview_company);
            TextView tvPrice = (TextView) findViewById(R.id.stockinfo_textview_price);
            TextView tvPurch = (TextView) findViewById(R.id.stockinfo_textview_purchase);
            TextView tvOwn = (TextView) findViewById(R.id.stockinfo_textview_own);
            TextView tvEarning = (TextView) findViewById(R.id.stockinfo_textview_earning);
            TextView tvInfoText = (TextView) findViewById(R.id.stockinfo_textview_infotext);

            tvCompany.setText(o.name + " (" + o.shortname + ")");
            tvPrice.setText(o.rate);
            tvOwn.setText(CFFormat.formatNumberWithThousandSeparator(o.ownedAmount));

            // Earning is owned × rate minus owned × purchase price. For example, 10 shares at rate
            // 15 bought at 12 give 150 − 120 = 30. Zero or negative holdings show the formatted
            // "0.00" instead.
            if (Double.parseDouble(o.ownedAmount) > 0)
            {
                Double earning = (Double.parseDouble(o.ownedAmount) * Double.parseDouble(o.rate)) - (Double.parseDouble(o.ownedAmount) * Double.parseDouble(o.purchasePrice));
                tvEarning.setText(CFFormat.formatNumberWithThousandSeparator(String.valueOf(earning)));
            }
            else
            {
                tvEarning.setText(CFFormat.formatNumberWithThousandSeparator("0.00"));
            }

            tvPurch.setText(o.purchasePrice);

            int level = CF.getKeyValueAsInt(sqh, "userLevel");
            // The cap comes from CF.getMaxAvailableShares for this stock at the user's level, and
            // dAvailable is what remains after current holdings. For example, a cap of 1000 with
            // 250 owned leaves 750.0.
            double dMax = CF.getMaxAvailableShares(o.shortname, level);
            double dAvailable = dMax - Double.valueOf(o.ownedAmount);
            String cash = sqh.getDataValue("userCash");
            // An empty stored cash value is treated as "0", so the division below yields 0
            // affordable shares instead of failing to parse.
            if (cash.equals(""))
            {
                cash = "0";
            }
            // Whole shares the cash covers: for example, cash 1000 at rate 30 gives 33.33…,
            // floored to 33.0.
            Double canAfford = Double.parseDouble(cash) / Double.parseDouble(o.rate);
            canAfford = Math.floor(canAfford);
            tvInfoText.setText("You have " + CFFormat.formatNumberWithThousandSeparator(cash) + " available cash and you can afford " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(canAfford)) + " out of " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(dAvailable)) + " available shares.");

            // Called last, after every label is filled from local data, so the screen is populated
            // while the rate download runs.
            inetGetStockData();
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "ERROR IN CODE: " + ex.toString());
            ex.printStackTrace();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Music is paused only when the flag does not mark a transition to another screen of the
		// app.
		if (!startingNewActivity)
		{
			CF.setMusicPausePlaying(ctx);
		}
	}

    /**
     * Validates the buy amount locally before any network call. Owned plus requested shares may
     * reach the level cap but not exceed it: with 900 owned, a cap of 1000 and a request of 200,
     * the sum of 1100 triggers the alert and no request is sent. A value that passes isNumeric but
     * not Double.valueOf falls into the catch and shows the generic error.
     */
    public void onBuyClicked(View view)
    {
        try {
            EditText tvAmount = (EditText) findViewById(R.id.stockinfo_edittext_buyamount);
            String amount = tvAmount.getText().toString();
            if (!CF.isNumeric(amount)) {
                CF.showSimpleAlert(ctx, "Input error", "Amount must be numeric", "Ok");
                return;
            }

            StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");
            int level = CF.getKeyValueAsInt(sqh, "userLevel");
            double dMax = CF.getMaxAvailableShares(o.shortname, level);

            double dAmountSum = Double.valueOf(o.ownedAmount) + Double.valueOf(amount);

            if (dAmountSum > dMax)
            {
                CF.showSimpleAlert(ctx, "Error", "Amount is too large. You can only own " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(dMax)) + " shares", "OK" );
            }
            else
            {
                inetBuy(amount);
            }
        }
        catch (Exception ex)
        {
            CF.showSimpleAlert(ctx, "Error", "Could not buy shares,", "OK" );
        }
    }

    /**
     * Selling checks only that the amount is numeric. No local limit is applied; the server's
     * reply decides, and the success dialog later caps the reported amount at what was owned.
     */
    public void onSellClicked(View view)
    {
        try {
            EditText tvAmount = (EditText) findViewById(R.id.stockinfo_edittext_sellamount);
            String amount = tvAmount.getText().toString();
            if (!CF.isNumeric(amount)){
                CF.showSimpleAlert(ctx, "Input error", "Amount must be numeric", "OK");
            }
            else {
                inetSell(amount);
            }
        }
        catch (Exception ex)
        {
            CF.showSimpleAlert(ctx, "Error", "Could not sell shares,", "OK" );
        }
    }

    /**
     * Builds a signed buy URL and starts DownloadService; the outcome arrives later through
     * DownloadReceiver. Without a connection, only an alert is shown and the screen stays open.
     */
    public void inetBuy(String amount) {
        try {
            if (CF.isInternetConnection(ctx)) {
                CF.showLoadingFragment(loadingFragment, "Buying shares...", getSupportFragmentManager());
                // The reload flag is set before the request is sent, so it is raised whether or
                // not the trade later succeeds.
                CF.setReloadMain(ctx, "1");

                StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");

                String ident = CF.getIdentifier(ctx);
                // The token is the MD5 of "BUYSTOCK" followed by the access token, identifier,
                // stock id, amount and rate, joined without separators. The same values are sent
                // in the query, so changing any of them or their order changes the token.
                String token = CF.md5("BUYSTOCK" + CF.getAccessToken() + ident + o.id + amount + o.rate);
                String url = CF.getBaseURL() + "buyStock.php?identifier=" + ident + "&stockid=" + o.id + "&amount=" + amount + "&rate=" + o.rate + "&token=" + token + "&accesstoken=" + CF.getAccessToken();

                // Set before startService so that an empty reply is handled as a trade failure
                // rather than a data-fetch failure.
                typeOfInetCall = "BUY";

                Intent intent = new Intent(ctx, DownloadService.class);
                intent.putExtra("url", url);
                // The Handler is created on the main thread, so onReceiveResult is posted there
                // and may touch views and show dialogs.
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);

            } else {
                CF.showInternetProblemAlert(ctx);
            }
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "ERROR IN CODE: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors inetBuy, but the hash is tagged "SELLSTOCK", the request goes to sellStock.php and
     * typeOfInetCall becomes "SELL".
     */
    public void inetSell(String amount) {
        try {
            if (CF.isInternetConnection(ctx)) {
                CF.showLoadingFragment(loadingFragment, "Selling shares...", getSupportFragmentManager());
                CF.setReloadMain(ctx, "1");

                StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");

                String ident = CF.getIdentifier(ctx);
                String token = CF.md5("SELLSTOCK" + CF.getAccessToken() + ident + o.id + amount + o.rate);
                String url = CF.getBaseURL() + "sellStock.php?identifier=" + ident + "&stockid=" + o.id + "&amount=" + amount + "&rate=" + o.rate + "&token=" + token + "&accesstoken=" + CF.getAccessToken();

                typeOfInetCall = "SELL";

                Intent intent = new Intent(ctx, DownloadService.class);
                intent.putExtra("url", url);
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);

            } else {
                CF.showInternetProblemAlert(ctx);
            }
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "ERROR IN CODE: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Requests 30 days of rate data for this stock. Unlike the trade calls, a missing connection
     * closes the screen after the alert, because there is nothing to draw.
     */
    public void inetGetStockData()
    {
        try {
            if (CF.isInternetConnection(this))
            {
                CF.showLoadingFragment(loadingFragment, "Loading stock data...", getSupportFragmentManager());
                StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");
                String days = "30";

                String ident = CF.getIdentifier(ctx);
                // The hash here covers only the tag, access token and identifier; the stock id and
                // day count are sent unhashed.
                String token = CF.md5("STOCKDATA" + CF.getAccessToken() + ident);
                String url = CF.getBaseURL() + "getStockData.php?identifier=" + ident + "&stock=" + o.id +  "&days=" + days + "&token=" + token + "&accesstoken=" + CF.getAccessToken();

                typeOfInetCall = "GET";

                Intent intent = new Intent(ctx, DownloadService.class);
                intent.putExtra("url", url);
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);
            }
            else
            {
                internetProblemFinish(true);
            }
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "ERROR IN CODE: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * An empty result is treated as a network failure. Otherwise a JSON object is only logged,
     * while a JSON array is walked element by element; each element must carry status, message and
     * requestType. The branch is chosen by a substring match on the server's requestType, not by
     * typeOfInetCall. Any exception in the outer try, such as a missing key, ends processing of
     * the remaining elements and is logged.
     */
    private void processDownloadedResult(String result)
    {
        if (result.equals(""))
        {
            // A failed data fetch closes the screen, while a failed trade leaves it open so the
            // user can retry.
            if (typeOfInetCall.equals("GET"))
            {
                internetProblemFinish(true);
            }
            else
            {
                CF.showInternetProblemAlert(ctx);
            }
        }
        else
        {
            try {
                Object json = new JSONTokener(result).nextValue();
                if (json instanceof JSONObject) {
                    Log.i("JSON_Object_CB", new JSONObject(result).toString());
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArray = new JSONArray(result);
                    Log.i("JSON_Array_CB", jsonArray.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String status = jsonObj.getString("status");
                        String message = jsonObj.getString("message");
                        String requestType = jsonObj.getString("requestType");

                        if (requestType.contains("sellStock.php"))
                        {
                            // String.matches tests the whole string as a regular expression, so
                            // only a status of exactly "200" counts as success.
                            if (status.matches("200")) {
                                // Flags the stock list for reload because holdings and cash have
                                // changed.
                                CF.savePlistString(ctx, "pl_reload_stocklist", "1");

                                String userCash = jsonObj.getString("userCash");
                                String userXP = jsonObj.getString("userXP");
                                String userTransCount = jsonObj.getString("userTransCount");
                                sqh.addData("userXP", userXP);
                                sqh.addData("userCash", userCash);
                                sqh.addData("userTransCount", userTransCount);

                                String stopExist = jsonObj.getString("stopExist");
                                // "1" means shares remain after the sale. The "stop" field is
                                // itself a JSON-encoded array string, and only its first element
                                // is used; it is stored as a portfolio row and its amount is
                                // copied onto the LocalStock row. Otherwise the position is gone,
                                // so every portfolio row for this stock id is deleted.
                                if (stopExist.equals("1"))
                                {
                                    String spString = jsonObj.getString("stop");
                                    JSONArray spArray = new JSONArray(spString);
                                    JSONObject dataObj = spArray.getJSONObject(0);

                                    StockPortfolioObject sp = new StockPortfolioObject();
                                    sp.id = dataObj.getString("stopID");
                                    sp.stockid = dataObj.getString("stopStockID");
                                    sp.amount = dataObj.getString("stopAmount");
                                    sp.purchaseprice = dataObj.getString("stopPurchasePrice");
                                    sp.purchasetime = dataObj.getString("stopPurchaseTime");
                                    sp.stockid = dataObj.getString("stopStockID");
                                    sp.sumdividend = dataObj.getString("stopSumDividend");
                                    sqh.addStockPortfolio(sp);

                                    // quotes are doubled so server values cannot break out of the SQL literals
                                    String sql = "UPDATE LocalStock SET stopAmount='" + sp.amount.replace("'", "''") + "' WHERE stoID='" + sp.stockid.replace("'", "''") + "'";
                                    sqh.execSQL(sql);
                                }
                                else
                                {
                                    StockObject o = (StockObject) getIntent().getSerializableExtra("StockObject");
                                    sqh.execSQL("DELETE FROM LocalStockPortfolio WHERE stopStockID = " + o.id);
                                }

                                // The dialog reports the typed amount, capped at the owned count.
                                // That label was filled in onResume with thousand separators,
                                // which are stripped first, so "1,250" parses as 1250; typing 2000
                                // then reports 1250.
                                EditText tvAmount = (EditText) findViewById(R.id.stockinfo_edittext_sellamount);
                                String amount = tvAmount.getText().toString();

                                TextView tvOwned = (TextView) findViewById(R.id.stockinfo_textview_own);
                                String owned = tvOwned.getText().toString();
                                owned = owned.replace(",", "");

                                if (Double.parseDouble(amount) > Double.parseDouble(owned))
                                {
                                    amount = owned;
                                }

                                // The screen closes only when Continue is pressed, so the dialog
                                // stays over the finished trade until the user acknowledges it.
                                new AlertDialog.Builder(this)
                                        .setTitle("Transaction complete")
                                        .setMessage("You have successfully sold " + amount + " shares.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                StockGraphActivity.this.finish();
                                            }
                                        })
                                        .show();
                            }
                            else
                            {
                                // On a non-200 status, the server's status and message are toasted
                                // and the screen stays open.
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (requestType.contains("buyStock.php"))
                        {
                            // A successful buy updates the cached cash, XP and transaction count
                            // like a sale, but here the "stop" portfolio data is always expected.
                            // A missing key throws to the outer catch before any dialog appears.
                            if (status.matches("200")) {
                                CF.savePlistString(ctx, "pl_reload_stocklist", "1");

                                String userCash = jsonObj.getString("userCash");
                                String userXP = jsonObj.getString("userXP");
                                String userTransCount = jsonObj.getString("userTransCount");
                                sqh.addData("userXP", userXP);
                                sqh.addData("userCash", userCash);
                                sqh.addData("userTransCount", userTransCount);

                                String spString = jsonObj.getString("stop");
                                JSONArray spArray = new JSONArray(spString);
                                JSONObject dataObj = spArray.getJSONObject(0);

                                StockPortfolioObject sp = new StockPortfolioObject();
                                sp.id = dataObj.getString("stopID");
                                sp.stockid = dataObj.getString("stopStockID");
                                sp.amount = dataObj.getString("stopAmount");
                                sp.purchaseprice = dataObj.getString("stopPurchasePrice");
                                sp.purchasetime = dataObj.getString("stopPurchaseTime");
                                sp.stockid = dataObj.getString("stopStockID");
                                sp.sumdividend = dataObj.getString("stopSumDividend");
                                sqh.addStockPortfolio(sp);

                                String sql = "UPDATE LocalStock SET stopAmount='" + sp.amount.replace("'", "''") + "' WHERE stoID='" + sp.stockid.replace("'", "''") + "'";
                                sqh.execSQL(sql);

                                CF.savePlistString(ctx, "pl_reload_stocklist", "1");

                                // Reports the buy field's text as typed, without reformatting.
                                String amount = ((EditText) findViewById(R.id.stockinfo_edittext_buyamount)).getText().toString();

                                new AlertDialog.Builder(this)
                                        .setTitle("Transaction complete")
                                        .setMessage("You have successfully bought " + amount + " shares.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                StockGraphActivity.this.finish();
                                            }
                                        })
                                        .show();
                            }
                            else
                            {
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (requestType.contains("getStockData.php"))
                        {
                            // On success, the rate and dividend of the Intent's stock object are
                            // refreshed and saved. All cached rate rows for this stock are then
                            // replaced with the returned "data" array, and the graph view is given
                            // the object and redrawn. The inner try means a failure here is logged
                            // under its own tag, and the loop still goes on to the next element.
                            if (status.matches("200")) {

                                try {


                                    String currentRate = jsonObj.getString("rate");
                                    String currentDividend = jsonObj.getString("dividend");
                                    String stockName = jsonObj.getString("name");

                                    StockObject stoObj = (StockObject) getIntent().getSerializableExtra("StockObject");

                                    stoObj.rate = currentRate;
                                    stoObj.dividend = currentDividend;

                                    sqh.updateStock(stoObj);

                                    String dataString = jsonObj.getString("data");
                                    // The "data" value is a JSON-encoded string, parsed into an
                                    // array before the delete below. A malformed payload therefore
                                    // throws before the old rows are removed.
                                    JSONArray dataArray = new JSONArray(dataString);

                                    // Clearing this stock's rows before inserting keeps repeated
                                    // loads from piling up duplicate days.
                                    sqh.execSQL("DELETE FROM LocalStockRate WHERE srStockID = '" + String.valueOf(stoObj.id).replace("'", "''") + "'");

                                    for (int j = 0; j < dataArray.length(); j++) {
                                        JSONObject dataObj = dataArray.getJSONObject(j);
                                        StockRateObject sr = new StockRateObject();
                                        sr.id = dataObj.getString("srID");
                                        sr.stockid = dataObj.getString("srStockID");
                                        sr.stockname = stockName;
                                        sr.day = dataObj.getString("srDay");
                                        sr.rate = dataObj.getString("srRate");
                                        // Rows from this feed are stored with an empty token.
                                        sr.token = "";

                                        sqh.addStockRate(sr);
                                    }

                                    // The graph view receives the updated stock object, and
                                    // invalidate schedules a redraw with it.
                                    DrawView drawView = (DrawView) findViewById(R.id.stockinfo_drawview_graph_7d);
                                    drawView.objStock = stoObj;
                                    drawView.invalidate();
                                }
                                catch(Exception e)
                                {
                                    Log.e("ERROR_STOCKGRAPH", "ERROR IN CODE: " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Logged for every array element, whichever branch ran or none matched.
                        Log.i("__STATUS:", status);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("processDownloadedResult", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Shows the same alert either way. With willFinish true, OK closes the screen; with false, OK
     * only dismisses the dialog. Both calls in this file pass true.
     */
    public void internetProblemFinish(boolean willFinish)
    {
        if (willFinish)
        {
            new AlertDialog.Builder(ctx)
                    .setTitle("Internet problem")
                    .setMessage("Please verify your Internet connection, and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StockGraphActivity.this.finish();
                        }
                    })
                    .show();
        }
        else
        {
            new AlertDialog.Builder(ctx)
                    .setTitle("Internet problem")
                    .setMessage("Please verify your Internet connection, and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * A new receiver is created for each request and travels to DownloadService inside the Intent
     * as a Parcelable, so each reply comes back to the receiver of the request that caused it.
     */
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // progress update from DownloadService; data is complete at 100
            if (resultCode == 8344)
            {
                // Intermediate progress values are ignored; only the final update carries
                // "downloadedData", and the loading fragment is dismissed before the result is
                // parsed so any dialog it raises is not hidden.
                int progress = resultData.getInt("progress");
                if (progress == 100)
                {
                    String s = resultData.getString("downloadedData");
                    CF.dismissLoadingFragment(loadingFragment);
                    processDownloadedResult(s);
                }
            }
        }
    }
}
