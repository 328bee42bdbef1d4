// Stand-in for the game maker's in-app billing helper (IabHelper): no store here and billing
// answers UNPAID. Setup succeeds at once, the inventory owns nothing, every purchase flow
// ends at once with ITEM_UNAVAILABLE and no purchase; consuming removes what it is given.
// Only test code may make billing paid, by subclassing this and overriding launchPurchaseFlow.
// As in the store, what is owned stays owned for the process (a static inventory): only such a
// test subclass fills it, and tests clear it.
package com.gallevio.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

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

	protected Context m_context;
	protected String m_strPublicKey;
	protected boolean m_bDebugLog = false;
	protected boolean m_bSetupDone = false;
	protected boolean m_bDisposed = false;
	protected static Inventory s_inventory = new Inventory();

	// The purchase flow still waiting for its activity result (none: listener null)
	protected int m_iRequestCode = -1;
	protected OnIabPurchaseFinishedListener m_purchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		m_context = ctx;
		m_strPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { m_bDebugLog = enable; }

	protected void logDebug(String msg)
	{
		if (m_bDebugLog)
			Log.d("IabHelper", msg);
	}

	// Null when billing can be used, otherwise the failure to answer with
	protected IabResult checkUsable(String operation)
	{
		if (m_bDisposed)
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IabHelper was disposed of, cannot " + operation);
		if (!m_bSetupDone)
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IabHelper is not set up, cannot " + operation);
		return null;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		if (m_bDisposed)
		{
			listener.onIabSetupFinished(checkUsable("set up"));
			return;
		}
		m_bSetupDone = true;
		logDebug("Setup successful.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		IabResult failure = checkUsable("query inventory");
		if (failure != null)
		{
			listener.onQueryInventoryFinished(failure, null);
			return;
		}
		logDebug("Inventory refreshed.");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), s_inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult failure = checkUsable("launch purchase flow");
		if (failure != null)
		{
			listener.onIabPurchaseFinished(failure, null);
			return;
		}
		m_iRequestCode = requestCode;
		m_purchaseListener = listener;
		logDebug("Purchase flow for " + sku + ": unpaid.");
		endPurchaseFlow(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item " + sku), null);
	}

	// Ends the pending purchase flow with this answer
	protected void endPurchaseFlow(IabResult result, Purchase purchase)
	{
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;
		m_iRequestCode = -1;
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_purchaseListener == null || requestCode != m_iRequestCode)
			return false;

		int response = (resultCode == Activity.RESULT_CANCELED)
			? BILLING_RESPONSE_RESULT_USER_CANCELED : BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
		endPurchaseFlow(new IabResult(response, "Purchase flow ended unpaid"), null);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		IabResult failure = checkUsable("consume");
		if (failure != null)
		{
			listener.onConsumeFinished(purchase, failure);
			return;
		}
		s_inventory.erasePurchase(purchase.getSku());
		logDebug("Consumed " + purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public void dispose()
	{
		m_bDisposed = true;
		m_bSetupDone = false;
		m_purchaseListener = null;
		m_iRequestCode = -1;
		m_context = null;
	}
}
