// Billing stand-in that answers unpaid (only what ShopActivity calls): setup succeeds, the inventory query succeeds
// but knows no price (so the shop shows "Problem retrieving price"), every purchase ends "cancelled" (-1005) and
// no consume succeeds. A test may set paidForTests: then SKUs are priced, purchases complete and consume succeeds.
package se.zenroza.bt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper
{
	/** Tests only; nothing in the app sets it. */
	public static boolean paidForTests = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener)
	{
		final Inventory inv = new Inventory();
		if (paidForTests) for (String sku : skus) inv.skuDetails.put(sku, new SkuDetails("0.00 (test)"));
		post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (paidForTests) listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
				else listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, paidForTests ? new IabResult(0, "Successful consume") : new IabResult(8, "Item not owned."));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
