/*
 * Decides at startup where the user goes. It reads the stored user id, identifier and check value
 * from SQLite. If all three are non-empty and the check equals the MD5 of "USRRET" plus the access
 * token, id and identifier, Main2Activity opens. In every other case MainLoginActivity opens. Both
 * launches pass NEW_TASK together with CLEAR_TASK, so this screen does not stay in the back stack.
 */
package se.zenroza.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import se.zenroza.fragments.LoadingStandardFragment;

public class WelcomeActivity extends FragmentActivity {
	
	Context ctx;
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	SQLiteHelper sqh;
	/**
	 * Becomes true when any stored value is empty or the stored check does not match the
	 * recomputed hash.
	 */
	boolean login = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);
		
		ctx = this;
		
		sqh = new SQLiteHelper(ctx);
		
		getActionBar().setTitle("");
		
		// Check for saved user credentials (automatic login)
        String id = sqh.getDataValue("userID");
        String ident = sqh.getDataValue("userIdentifier");
        String idcheck = sqh.getDataValue("userIDCheck");
        
        if (!id.equals("") && !ident.equals("") && !idcheck.equals(""))
        {
        	// Verify stored hash
         	String tkn = CF.md5("USRRET" + CF.getAccessToken() + id + ident);
			// The hash is recomputed from the current access token, so a stored check made under
			// another token also sends the user to login.
			if (!tkn.equals(idcheck))
			{
				// Incorrect idcheck
				Log.i("MAINLOGIN", "Inkorrekt login-idcheck");
				login = true;
			}
			else
			{
				// Correct login data
				Log.i("MAINLOGIN", "Korrekt login-data.");
			}
        }
        else
        {
        	// Incomplete login data
        	Log.i("MAINLOGIN", "Inkorrekt login-data");
			login = true;
        }
        
        if (login)
        {
        	Log.i("MAINLOGIN", "--> Launching MainLoginActivity");
        	CF.launchNewActivityWithFlags(ctx, MainLoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else
        {
        	Log.i("MAINLOGIN", "--> Launching MainActivity");
        	CF.launchNewActivityWithFlags(ctx, Main2Activity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
	}
}
