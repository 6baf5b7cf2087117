/*
 * A menu screen that opens TopListActivity for the OVERALL, ASSETS or DAYTRADING ranking. Each
 * click handler sets startingNewActivity before launching, so onPause keeps the music playing
 * during the switch, and onResume clears the flag again. The handlers take a View, as layout
 * onClick bindings need.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TopUsersActivity extends Activity {
	
	Context ctx;
	SQLiteHelper sqh;
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ctx = this;
        
        sqh = new SQLiteHelper(ctx);
        
        setContentView(R.layout.activity_topusers);
        
    	getActionBar().setTitle("Top Bizmen");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CF.musicManageOnResume(ctx);
		
		startingNewActivity = false;
		
		manageButtonInformation();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!startingNewActivity)
			CF.setMusicPausePlaying(ctx);
	}
	
	public void onOverallClick(View view)
	{
		// This must be set before startActivity, because onPause runs while the new activity comes
		// up and reads the flag then.
		startingNewActivity = true;
		
		Intent myIntent = new Intent(ctx, TopListActivity.class);
		myIntent.putExtra("Type", "OVERALL");
		ctx.startActivity(myIntent);
	}
	
	public void onAssetsClick(View view)
	{
		startingNewActivity = true;
		
		Intent myIntent = new Intent(ctx, TopListActivity.class);
		myIntent.putExtra("Type", "ASSETS");
		ctx.startActivity(myIntent);
	}
	
	public void onDaytradingClick(View view)
	{
		startingNewActivity = true;
		
		Intent myIntent = new Intent(ctx, TopListActivity.class);
		myIntent.putExtra("Type", "DAYTRADING");
		ctx.startActivity(myIntent);
	}
	
	public void manageButtonInformation() {
	}
}
