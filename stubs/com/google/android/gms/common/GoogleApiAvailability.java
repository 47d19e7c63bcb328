/*
 * Stand-in for Google Play services' GoogleApiAvailability, an on-device service that no
 * registry serves in a form Maven can use. Play services count as available where the package
 * com.google.android.gms is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String error = errorCode == ConnectionResult.SERVICE_MISSING ? "SERVICE_MISSING"
                : errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "SERVICE_VERSION_UPDATE_REQUIRED"
                : errorCode == ConnectionResult.SERVICE_DISABLED ? "SERVICE_DISABLED" : "error " + errorCode;
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + error).create();
    }
}
