/*
 * Displays one message received as a serialized MessageObject. If its read flag is not "1", it
 * asks the server through DownloadService to mark the message read, and the reply is only logged.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.TextView;

public class MessageViewActivity extends Activity
{
	Context ctx;
	MessageObject o;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageview);
		ctx = this;
		
		// The caller must put the object under the key "MsgObject", as MessagesActivity does when
		// a row is clicked.
		o = (MessageObject) getIntent().getSerializableExtra("MsgObject");
		TextView tvSubject = (TextView) findViewById(R.id.msgview_tv_subject);
		TextView tvMessage = (TextView) findViewById(R.id.msgview_tv_message);
		
		tvSubject.setText(o.subject);
		tvMessage.setText(o.message);
		
		// Any value other than "1", including the default "0", sends the request each time this
		// screen opens.
		if (!o.read.equals("1"))
		{
			inetMarkAsRead();
		}
	}

	
	public void inetMarkAsRead()
	{
		try
		{
			// Without a connection, nothing is sent and the user is not told.
			if (CF.isInternetConnection(ctx))
			{
				String ident = CF.getIdentifier(ctx);
				// The token is the MD5 of a fixed prefix, the identifier and the message id, in
				// that order.
				String token = CF.md5("XYZXYZ" + ident + o.id);
				String url = CF.getBaseURL() + "setMessageRead.php?" + "identifier=" + ident + "&msgid=" + o.id + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
			}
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
						
						// The reply is only logged. The local object's read flag is not changed;
						// MessagesActivity refetches its list on resume.
						if (progress_finished == 100)
						{
							String p = resultData.getString("downloadedData");
							
							Log.i("RECEIVE_RESULT", p);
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
}
