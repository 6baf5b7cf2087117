/*
 * Fetches a JSON list of wells from a server and shows them in a ListView. onResume starts the
 * fetch each time the activity comes to the front when CF.isInternetConnection returns true, and
 * otherwise shows a dialog whose OK button closes the activity. inetGetData builds the request URL
 * and hands it to DownloadFileAsync, which reads the response on a background thread and updates
 * the progress dialog built by onCreateDialog. onPostExecute passes the body back to
 * processDownloadedResult on the UI thread, which builds WellObject rows for
 * CustomArrayAdapterWell or shows an error dialog or toast. The ctx and pDialog fields are shared
 * between the activity and its inner task.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WellsActivity extends Activity {

    /**
     * Set to this activity in onCreate; the dialogs and CF calls below all use it.
     */
    Context ctx;
    SQLiteHelper sqh;
    /**
     * Reset to false on every resume; while it is false, onPause calls CF.setMusicPausePlaying.
     */
    boolean startingNewActivity = false;

    /**
     * Id passed to showDialog and dismissDialog and matched in onCreateDialog; any other id makes
     * onCreateDialog return null.
     */
    public static final int CUSTOM_PROGRESS_DIALOG = 0;
    /**
     * Created by onCreateDialog and read by DownloadFileAsync.onProgressUpdate, so progress is
     * only published after onPreExecute has called showDialog.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_wells);
            ctx = this;
            sqh = new SQLiteHelper(ctx);
        } catch (Exception e) {
            Log.e("ERROR", "[105] ERROR IN CODE: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CF.musicManageOnResume(ctx);
        startingNewActivity = false;
        // The download runs again on every resume, so coming back from another screen refreshes
        // the list.
        if (CF.isInternetConnection(ctx)) {
            inetGetData();
        } else {
            new AlertDialog.Builder(ctx)
                    .setTitle("Internet problem")
                    .setMessage("Please verify your Internet connection and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!startingNewActivity) {
            CF.setMusicPausePlaying(ctx);
        }
    }

    public void inetGetData() {
        try {
            String ident = CF.getIdentifier(ctx);
            String token = CF.tokenizeIdentifier(ctx, "SL", ident);
            // The query carries three values: the identifier, the result of CF.tokenizeIdentifier
            // for ctx, "SL" and that identifier, and CF.getAccessToken().
            String url = CF.getBaseURL() + "getWells.php?identifier=" + ident + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
            startDownload(url);
        } catch (Exception e) {
            Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only a top-level JSON array is turned into rows; each element must carry status, message and
     * requestType, or getString throws and the catch below logs it and leaves the list as it was.
     */
    private void processDownloadedResult(String result) {
        // An empty body is handled like a lost connection; a null body never reaches this method
        // because onPostExecute checks for it first.
        if (result.equals("")) {
            new AlertDialog.Builder(ctx)
                    .setTitle("Internet problem")
                    .setMessage("Please verify your Internet connection and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            try {
                // nextValue reads only the top-level value to learn its type, so the body can be
                // parsed again as the matching class.
                Object json = new JSONTokener(result).nextValue();
                // A single object is only logged; no rows or messages are shown for it.
                if (json instanceof JSONObject) {
                    JSONObject jsonObj = new JSONObject(result);
                    Log.i("JSON_Object_WELL", jsonObj.toString());
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArray = new JSONArray(result);
                    Log.i("JSON_Array_WELL", jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String status = jsonObj.getString("status");
                        String message = jsonObj.getString("message");
                        String requestType = jsonObj.getString("requestType");
                        // Elements for other request types are skipped; only a status of exactly
                        // "200" fills the list, and any other status is shown in a toast such as
                        // "500 - " followed by the message.
                        if (requestType.contains("getWells.php")) {
                            if (status.matches("200")) {
                                // The wells field is read as text and parsed again into a
                                // JSONArray; every well must have all eight keys read below, or
                                // the whole response falls to the catch.
                                String listString = jsonObj.getString("wells");
                                JSONArray listArray = new JSONArray(listString);
                                // Both lists are filled in the same order, so name i in the
                                // adapter belongs to well i in dataList.
                                ArrayList<WellObject> dataList = new ArrayList<WellObject>();
                                List<String> arrayList = new ArrayList<String>();
                                for (int x = 0; x < listArray.length(); x++) {
                                    JSONObject listObj = listArray.getJSONObject(x);
                                    WellObject o = new WellObject();
                                    o.id = listObj.getString("wellID");
                                    o.consessionid = listObj.getString("oilConsessionID");
                                    o.name = listObj.getString("oilField");
                                    o.region = listObj.getString("regionName");
                                    o.bpd = listObj.getString("wellBPD");
                                    o.status = listObj.getString("wellStatus");
                                    o.drilled = listObj.getString("wellDrilled");
                                    o.drieduptime = listObj.getString("wellDriedUpTime");
                                    dataList.add(o);
                                    arrayList.add(o.name);
                                }
                                String []simpleArray = new String[arrayList.size()];
                                arrayList.toArray(simpleArray);
                                // A new adapter is set on each successful response, replacing the
                                // list from an earlier resume; if several elements pass the
                                // checks, the last one is what stays shown.
                                CustomArrayAdapterWell adapter = new CustomArrayAdapterWell(this, simpleArray, dataList);
                                ListView lv = (ListView)findViewById(R.id.well_list);
                                lv.setAdapter(adapter);
                                lv.invalidate();
                                // Sell and drill taps are only logged with the well id.
                                adapter.setEventListener(new CustomArrayAdapterWell.CustomArrayAdapterWellListener() {
                                    @Override
                                    public void onWellSellClicked(WellObject obj) {
                                        Log.w("ROWCLICK_SELL", obj.id);
                                    }

                                    @Override
                                    public void onWellDrillClicked(WellObject obj) {
                                        Log.w("ROWCLICK_DRILL", obj.id);
                                    }
                                });
                            } else {
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Neither an object nor an array, such as a bare string or number, so it is
                    // handled like a lost connection.
                    new AlertDialog.Builder(ctx)
                            .setTitle("Internet problem")
                            .setMessage("Please verify your Internet connection and try again.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    private void startDownload(String url) {
        // The URL carries the token and access token, so it is not logged
        Log.i("STATUS", "Starting download");
        // The URL is the task's single parameter; the body comes back through onPostExecute.
        new DownloadFileAsync().execute(new String[]{url});
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case CUSTOM_PROGRESS_DIALOG:
                pDialog = new ProgressDialog(this);

                pDialog.setMessage("Downloading data. Please wait...");
                // A maximum of 100 matches the percentage computed in doInBackground.
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                pDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));

                pDialog.setIndeterminate(false);
                // Cannot be cancelled, so the dialog stays up until onPostExecute dismisses it.
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * As an inner class it reaches pDialog, ctx and the activity's dialog methods directly; it
     * takes the URL, publishes percentages as strings and returns the body, or null on failure.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Starting at -1 makes the first chunk always publish, even at 0%; after that only a
         * changed percentage is sent to the UI thread.
         */
        int lastProgressValue = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("STATUS", "showDialog");
            showDialog(CUSTOM_PROGRESS_DIALOG);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if opening or reading fails, which onPostExecute turns into
            // CF.showInternetProblemToast.
            String result = null;
            try {
                Log.i("DOWNLOAD_STATUS", "Beginning");
                URL url = new URL(params[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength gives -1 when the server sends no length.
                int lengthOfFile = conexion.getContentLength();
                Log.d("DOWNLOADFILEASYNC", "Length of file: " + lengthOfFile);
                InputStream input = new BufferedInputStream(url.openStream());

                byte data[] = new byte[1024];

                long total = 0;
                ByteArrayOutputStream downloadedData = new ByteArrayOutputStream();
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percentage of the reported length, e.g. 3072 of 10240 bytes gives 30. An
                    // unknown length (-1, or 0) stays at 0.
                    int progressValue = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;

                    if (progressValue != lastProgressValue) {
                        lastProgressValue = progressValue;
                        publishProgress("" + progressValue);
                    }

                    // The bytes are decoded once at the end, so a character split across two
                    // chunks stays whole.
                    downloadedData.write(data, 0, count);
                }
                input.close();
                // An empty response decodes to "", which processDownloadedResult treats as a
                // connection problem.
                result = downloadedData.toString("UTF-8");
                Log.e("DATA", result);
            } catch (Exception e) {
                Log.i("STATUS", "error: " + e.getMessage());
            }
            Log.i("DOWNLOAD_STATUS", "DONE");

            // The completion broadcast is sent whether the download succeeded or failed; the result
            // is processed on the UI thread in onPostExecute.
            Intent intent = new Intent();
            intent.setAction("BROADCAST_INTENT_FILTER");
            intent.putExtra("ASYNC_DOWNLOAD_COMPLETE", "1");
            sendBroadcast(intent);

            return result;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; the secondary bar is drawn 5 ahead of the main one, so 30
            // gives a secondary value of 35.
            pDialog.setProgress(Integer.parseInt(progress[0]));
            pDialog.setSecondaryProgress(Integer.parseInt(progress[0]) + 5);
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the result is handled, so any error dialog or
            // toast is shown on its own.
            dismissDialog(CUSTOM_PROGRESS_DIALOG);
            if (result != null) processDownloadedResult(result);
            else CF.showInternetProblemToast(ctx);
        }
    }
}
