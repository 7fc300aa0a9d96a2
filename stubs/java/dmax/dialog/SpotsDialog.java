/*
 * Stand-in for dmax.dialog.SpotsDialog (a progress dialog library that no registry here serves):
 * an AlertDialog that shows a running progress indicator while a screen waits for the server.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("Loading...");
        message.setPadding(32, 0, 0, 0);
        layout.addView(message);
        setView(layout);
    }
}
