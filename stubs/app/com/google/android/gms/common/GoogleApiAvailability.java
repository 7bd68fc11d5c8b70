// Stand-in for Google Play services base (not served): the error dialog the app shows when the
// security provider could not be installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GoogleApiAvailability {
  private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
      DialogInterface.OnCancelListener cancelListener) {
    // The dialog has only a message, with no resolution button as in the library, so requestCode
    // goes unused.
    return new AlertDialog.Builder(activity)
        .setMessage("Google Play services error " + errorCode)
        .setOnCancelListener(cancelListener)
        .create();
  }
}
