/*
 * Shows the subcontractor layout and follows the shared music handling: onResume calls
 * CF.musicManageOnResume and clears startingNewActivity, and onPause pauses music unless that flag
 * is set. The flag is only ever cleared here, so every pause calls CF.setMusicPausePlaying.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class SubcontractorActivity extends Activity {

	Context ctx;
	SQLiteHelper sqh;
	
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcontractor);
		ctx = this;
		sqh = new SQLiteHelper(ctx);
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		CF.musicManageOnResume(ctx);
		
		startingNewActivity = false;	
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		if (!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}
	
	
}
