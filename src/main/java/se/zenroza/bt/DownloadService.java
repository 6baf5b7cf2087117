package se.zenroza.bt;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the "url" extra and always answers the "receiver" extra with result code 8344, "progress" 100 and
 * "downloadedData" = the UTF-8 body, or "" on any failure (a 4xx/5xx status included).
 */
public class DownloadService extends IntentService
{
	public DownloadService()
	{
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String data = "";
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
			try
			{
				InputStream in = c.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
				data = out.toString("UTF-8");
			}
			finally
			{
				c.disconnect();
			}
		}
		catch (Exception e)
		{
			Log.e("DownloadService", e.toString());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("progress", 100);
		bundle.putString("downloadedData", data);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		receiver.send(8344, bundle);
	}
}
