/*
 * Login screen. A session that is already logged in goes straight to the dashboard. Otherwise the
 * two fields are checked, then posted to the UserLogin web method. A non-empty reply is saved to
 * SessionManager as user, rights and FTP details before company selection opens. Network errors
 * offer Retry, which resends with the current field values, or Exit.
 */
package com.quavirix.dms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private Context context = this;
    private String TAG = LoginActivity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private EditText edtUserName, edtPassword;
    private SessionManager sessionManager;
    private SpotsDialog spotsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(context);
        // Finishing and returning before any view is bound means the rest of onCreate never runs
        // for a logged-in user.
        if (sessionManager.isLoggedIn()) {
            startActivity(new Intent(context, DashboardDMS.class));
            finish();
            return;
        }

        coordinatorLayout = findViewById(R.id.coordinateLayout);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed both for this check and when sent. The password is not
                // trimmed, so a password of spaces passes and is sent as typed.
                if (edtUserName.getText().toString().trim().contentEquals("")) {
                    Snackbar.make(coordinatorLayout, "Please enter User Name", Snackbar.LENGTH_SHORT).show();
                } else if (edtPassword.getText().toString().contentEquals("")) {
                    Snackbar.make(coordinatorLayout, "Please enter Password", Snackbar.LENGTH_SHORT).show();
                } else {
                    UserLogin();
                }
            }
        });
    }

    private void UserLogin() {
        spotsDialog.show();
        String url = "https://app.example/billAckAPI/Webservice.asmx/UserLogin";
        Log.d(TAG, "URL UserLogin : " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spotsDialog.dismiss();
                try {
                    // The reply must be a JSON object holding a UserLogin array. An empty array
                    // means the credentials were rejected.
                    JSONArray users = new JSONObject(response).getJSONArray("UserLogin");
                    if (users.length() == 0) {
                        Snackbar.make(coordinatorLayout, "Invalid User Name or Password", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // Only the first entry of the array is used.
                    JSONObject user = users.getJSONObject(0);
                    // The password stored is the one typed in the field, not a value from the
                    // reply.
                    sessionManager.setUserDetails(user.getString("UserMasterId"), user.getString("UserFullName"), edtPassword.getText().toString());
                    sessionManager.setUserRightsDetails(user.getString("BillAcknowledgement"), user.getString("OnlineAttendance"), user.getString("OnlineAttendanceManual"));
                    sessionManager.setFTPDetails(user.getString("FtpUserName"), user.getString("FtpPassword"), user.getString("FtpUrl"));
                    // Finishing the login screen keeps Back from returning to it.
                    startActivity(new Intent(context, CompanySelectionActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(coordinatorLayout, "Invalid User Name or Password", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spotsDialog.dismiss();
                String message;
                // Server and network errors share one message; timeouts and everything else are
                // told apart below.
                if (error instanceof ServerError || error instanceof NetworkError) {
                    message = "Check Network Connection and Try Again.";
                } else if (error instanceof TimeoutError) {
                    message = "Request Timeout. Poor Connection.";
                } else {
                    message = error.toString() + ". Please contact Administrator.";
                }
                // The alert is only shown while the activity is not finishing.
                if (!isFinishing()) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setCancelable(false)
                            .setTitle("Alert")
                            .setMessage(message)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserLogin();
                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes every activity in this task, not just the login
                                    // screen.
                                    finishAffinity();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserName", edtUserName.getText().toString().trim());
                params.put("Password", edtPassword.getText().toString());
                return params;
            }
        };
        // 10 s timeout, one retry and backoff multiplier 1. Volley doubles the timeout, so the
        // retry waits 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
