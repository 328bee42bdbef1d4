// Stand-in for the game maker's in-app billing helper's Inventory: the purchases owned, by
// sku. The stand-in billing owns nothing; consuming takes a purchase out.
package com.gallevio.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	protected Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) { return m_purchases.get(sku); }

	public void addPurchase(Purchase p) { m_purchases.put(p.getSku(), p); }

	public void erasePurchase(String sku) { m_purchases.remove(sku); }
}
