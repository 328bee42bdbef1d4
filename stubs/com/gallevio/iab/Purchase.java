// Stand-in for the game maker's in-app billing helper's Purchase: what the store says was
// bought, read from the purchase JSON (productId, developerPayload, purchaseToken).
package com.gallevio.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	protected String m_strItemType;
	protected String m_strOriginalJson;
	protected String m_strSignature;
	protected String m_strSku;
	protected String m_strDeveloperPayload;
	protected String m_strToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		m_strItemType = itemType;
		m_strOriginalJson = jsonPurchaseInfo;
		m_strSignature = signature;

		JSONObject o = new JSONObject(jsonPurchaseInfo);
		m_strSku = o.optString("productId");
		m_strDeveloperPayload = o.optString("developerPayload");
		m_strToken = o.optString("purchaseToken");
	}

	public String getSku() { return m_strSku; }
}
