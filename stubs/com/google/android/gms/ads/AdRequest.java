// Stand-in for the Google Mobile Ads SDK's AdRequest: no ad network here; a request carries
// nothing (no targeting), it only marks that an ad was asked for.
package com.google.android.gms.ads;

public class AdRequest
{
	protected AdRequest() { }

	public static class Builder
	{
		public AdRequest build() { return new AdRequest(); }
	}
}
