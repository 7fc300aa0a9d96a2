/*
 * Stand-in for com.kal.rackmonthpicker.RackMonthPicker (month picker library that no registry here
 * serves): a dialog with a year (previous/next) and the twelve months, this month preselected. OK
 * reports the chosen month with its first and last day, the year and a label such as "Dec, 2026"
 * in the set locale; Cancel hands the dialog to the cancel listener.
 */
package com.kal.rackmonthpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kal.rackmonthpicker.listener.DateMonthDialogListener;
import com.kal.rackmonthpicker.listener.OnCancelMonthDialogListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RackMonthPicker {
    private final Context context;
    private Locale locale = Locale.getDefault();
    private DateMonthDialogListener dateMonthDialogListener;
    private OnCancelMonthDialogListener onCancelMonthDialogListener;
    private final Calendar selected = Calendar.getInstance();
    private final Button[] monthButtons = new Button[12];

    public RackMonthPicker(Context context) {
        this.context = context;
    }

    public RackMonthPicker setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        this.dateMonthDialogListener = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        this.onCancelMonthDialogListener = listener;
        return this;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout yearRow = new LinearLayout(context);
        yearRow.setGravity(Gravity.CENTER);
        Button previous = new Button(context);
        previous.setText("<");
        final TextView year = new TextView(context);
        year.setPadding(32, 0, 32, 0);
        year.setText(String.valueOf(selected.get(Calendar.YEAR)));
        Button next = new Button(context);
        next.setText(">");
        yearRow.addView(previous);
        yearRow.addView(year);
        yearRow.addView(next);
        layout.addView(yearRow);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.add(Calendar.YEAR, -1);
                year.setText(String.valueOf(selected.get(Calendar.YEAR)));
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.add(Calendar.YEAR, 1);
                year.setText(String.valueOf(selected.get(Calendar.YEAR)));
            }
        });

        String[] months = new DateFormatSymbols(locale).getShortMonths();
        LinearLayout row = null;
        for (int i = 0; i < 12; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                layout.addView(row);
            }
            final int month = i;
            monthButtons[i] = new Button(context);
            monthButtons[i].setText(months[i]);
            monthButtons[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            monthButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected.set(Calendar.DAY_OF_MONTH, 1);
                    selected.set(Calendar.MONTH, month);
                    highlight();
                }
            });
            row.addView(monthButtons[i]);
        }
        highlight();

        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dateMonthDialogListener != null) {
                            dateMonthDialogListener.onDateMonth(selected.get(Calendar.MONTH) + 1, 1,
                                    selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.YEAR),
                                    new SimpleDateFormat("MMM, yyyy", locale).format(selected.getTime()));
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (onCancelMonthDialogListener != null) {
                            onCancelMonthDialogListener.onCancel(dialog[0]);
                        }
                    }
                })
                .create();
        dialog[0].show();
    }

    private void highlight() {
        for (int i = 0; i < 12; i++) {
            boolean chosen = i == selected.get(Calendar.MONTH);
            monthButtons[i].setBackgroundColor(chosen ? Color.rgb(21, 101, 192) : Color.TRANSPARENT);
            monthButtons[i].setTextColor(chosen ? Color.WHITE : Color.BLACK);
        }
    }
}
