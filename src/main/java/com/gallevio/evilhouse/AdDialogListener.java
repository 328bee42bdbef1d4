/*
 * Callback contract with one method that receives a name when an ad dialog closes.
 */
package com.gallevio.evilhouse;

interface AdDialogListener {
    void onAdDialogClosed(String name);
}
