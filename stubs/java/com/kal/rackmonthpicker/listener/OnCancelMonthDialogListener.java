/*
 * Stand-in for com.kal.rackmonthpicker.listener.OnCancelMonthDialogListener (month picker library
 * that no registry here serves): called with the picker's dialog when it is cancelled.
 */
package com.kal.rackmonthpicker.listener;

import android.support.v7.app.AlertDialog;

public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog dialog);
}
