/*
 * Stand-in for com.kal.rackmonthpicker.listener.DateMonthDialogListener (month picker library that
 * no registry here serves): called with the chosen month (1-12), its first and last day, the year
 * and a label such as "Dec, 2026".
 */
package com.kal.rackmonthpicker.listener;

public interface DateMonthDialogListener {
    void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);
}
