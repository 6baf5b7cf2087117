/*
 * Fetches the user's messages from the server each time the screen resumes and lists their
 * subjects. onResume calls inetGetData, which starts DownloadService. DownloadReceiver passes the
 * finished payload to processDownloadedResult, which builds MessageObject entries and a
 * CustomArrayAdapterMessage for the ListView. Tapping a row opens MessageViewActivity with that
 * object. When offline, a dialog closes the screen, and startingNewActivity keeps music playing
 * while moving to the message view.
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
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class MessagesActivity extends FragmentActivity
{
	SQLiteHelper sqh;
	/**
	 * One fragment instance is shown by inetGetData on every resume and dismissed by the receiver
	 * after the final result.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	Context ctx;
	boolean startingNewActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_messages);
			ctx = this;
			sqh = new SQLiteHelper(ctx);
		}
		catch (Exception ex)
		{
			Log.e("ERROR", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		
		// This runs on every resume, so returning from MessageViewActivity reloads the list with
		// any read state the server now holds.
		if (CF.isInternetConnection(ctx))
		{
			inetGetData();
		}
		else
		{
			new AlertDialog.Builder(ctx).setTitle("Internet problem")
										.setMessage("Please verify your Internet connection and try again.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which)
											{
												MessagesActivity.this.finish();
											}
										}).show();
					
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (startingNewActivity == false) CF.setMusicPausePlaying(ctx);
	}
	
	public void inetGetData()
	{
		try
		{		
			Bundle bundle = new Bundle();
			bundle.putString("loadingText", "Loading your messages...");
			loadingFragment.setArguments(bundle);
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			
			String ident = CF.getIdentifier(ctx);
			// The token comes from CF.tokenizeIdentifier with a fixed salt and the identifier.
			String token = CF.tokenizeIdentifier(ctx, "SALT_PLACEHOLDER_MESSAGES", ident);
			String url = CF.getBaseURL() + "getMessages.php?" + "identifier=" + ident+ "&token=" + token +"&accesstoken=" + CF.getAccessToken();
			
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);
		}
		catch (Exception e)
		{
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	private class DownloadReceiver extends ResultReceiver
	{
		public DownloadReceiver(Handler handler)
		{
			super(handler);
		}
		
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			super.onReceiveResult(resultCode, resultData);
			
			try
			{
				switch (resultCode)
				{
					case 8344:
						int progress_finished = resultData.getInt("progress");
						
						// Only code 8344 with progress 100 is processed; partial progress leaves
						// the loading fragment visible.
						if (progress_finished == 100)
						{
							String s = resultData.getString("downloadedData");
							processDownloadedResult(s);
							CF.dismissLoadingFragment(loadingFragment);
						}
						break;
				}
			}
			catch (Exception e)
			{
				Log.e("ERROR", "[102] ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	private void processDownloadedResult(String result)
	{
		// An empty result is treated as a network failure, and OK closes the screen.
		if (result.equals(""))
		{
			new AlertDialog.Builder(ctx).setTitle("Internet problem")
										.setMessage("Please verify your Internet connection and try again.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which)
											{
												MessagesActivity.this.finish();
											}
										}).show();
		}
		else // Got data
		{
			try
			{
				// The first token decides the top-level type before the full parse.
				Object json = new JSONTokener(result).nextValue();
				
				if (json instanceof JSONObject)
				{
					// A top-level object is only logged, and the list is left as it was.
					JSONObject jsonObj = new JSONObject(result);
					Log.i("JSON_Object_MSG", jsonObj.toString());
				}
				else if (json instanceof JSONArray)
				{
					JSONArray jArr = new JSONArray(result);
					Log.i("JSON_Array_MSG", jArr.toString());
					
					for (int i = 0; i < jArr.length(); i++)
					{
						JSONObject jsonObj = jArr.getJSONObject(i);
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");
						
						// Manage data only if from correct REQUEST
						if (requestType.contains("getMessages.php"))
						{
							// 200 - OK
							if (status.matches("200"))
							{
								// The msgs field is read as text and then parsed into an array of
								// message objects.
								String listString = jsonObj.getString("msgs");
								JSONArray listArray = new JSONArray(listString);
								
								// Both lists are filled in the same loop, so the subject at each
								// index belongs to the MessageObject at that index.
								final ArrayList<MessageObject> dataList = new ArrayList<MessageObject>();
								
								List <String> arrayList = new ArrayList<String>();
								
								for (int x = 0; x < listArray.length(); x++)
								{
									JSONObject listObj = listArray.getJSONObject(x);
									
									MessageObject o = new MessageObject();
									
									o.id = listObj.getString("msgID");
									o.subject = listObj.getString("msgSubject");
									o.message = listObj.getString("msgText");
									// If any entry lacks one of these keys, a JSONException
									// abandons the whole list and is caught at the end, so no
									// adapter is set.
									o.read = listObj.getString("msgRead");
									
									dataList.add(o);
									
									arrayList.add(o.subject);
								}
								
								String[] simpleArray = new String[arrayList.size()];
								arrayList.toArray(simpleArray);
								
								// Here this is the activity, because processDownloadedResult
								// belongs to MessagesActivity and not to the receiver.
								final CustomArrayAdapterMessage adapter = new CustomArrayAdapterMessage(this, simpleArray, dataList);
								final ListView lv = (ListView) findViewById(R.id.messages_list);
								// A fresh adapter replaces the old one on every successful load,
								// and the listener is attached to the new adapter.
								lv.setAdapter(adapter);
								lv.invalidate();
								
								adapter.setEventListener(new CustomArrayAdapterMessage.CustomArrayAdapterMessageListener()
								{
									public void onMessageClicked(MessageObject obj)
									{
										Log.w("ROWCLICK_MSG", obj.subject);
										
										Intent intent = new Intent(ctx, MessageViewActivity.class);
										intent.putExtra("MsgObject", obj);
										// Setting the flag before startActivity stops onPause from
										// pausing music during the switch.
										startingNewActivity = true;
										startActivity(intent);
									}
								});
								
							}
							else // NOT 200 - ERROR
							{
								Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else
				{
					new AlertDialog.Builder(ctx).setTitle("Internet problem")
												.setMessage("Please verify your Internet connection and try again.")
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which)
													{
														MessagesActivity.this.finish();
													}
												}).show();
				}
			}
			catch (Exception e)
			{
				Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}
}
