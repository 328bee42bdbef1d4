// Stand-in for the game maker's in-app billing helper's IabResult: a billing response code
// (0 is success) and a message.
package com.gallevio.iab;

public class IabResult
{
	protected int m_iResponse;
	protected String m_strMessage;

	public IabResult(int response, String message)
	{
		m_iResponse = response;
		m_strMessage = message + " (response: " + response + ")";
	}

	public int getResponse() { return m_iResponse; }

	public String getMessage() { return m_strMessage; }

	public boolean isSuccess() { return m_iResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	public String toString() { return "IabResult: " + getMessage(); }
}
