// Stand-in for Google Play services' GooglePlayServicesUtil: services count as available
// here (SUCCESS); the error dialog is a plain AlertDialog naming the status code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		String strName;
		switch (errorCode)
		{
			case ConnectionResult.SUCCESS: strName = "SUCCESS"; break;
			case ConnectionResult.SERVICE_MISSING: strName = "SERVICE_MISSING"; break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: strName = "SERVICE_VERSION_UPDATE_REQUIRED"; break;
			case ConnectionResult.SERVICE_DISABLED: strName = "SERVICE_DISABLED"; break;
			default: strName = "UNKNOWN_ERROR_CODE"; break;
		}

		return new AlertDialog.Builder(activity)
			.setTitle("Google Play services")
			.setMessage("Google Play services error: " + strName + " (" + errorCode + ")")
			.setPositiveButton("OK", null)
			.create();
	}
}
