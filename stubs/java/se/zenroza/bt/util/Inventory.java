// Billing stand-in that answers unpaid: the queried inventory; it holds no price unless paid, and never an unconsumed purchase.
package se.zenroza.bt.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return null;
	}
}
