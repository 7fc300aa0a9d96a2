/*
 * Lets a logged-in user pick one company before opening the dashboard. onCreate sends users whose
 * session userid is "0" to login. For everyone else it requests runtime permissions, preselects
 * the company code already held in the session, and starts a network fetch of the user's
 * companies. The response fills listCompany, which the inner adapter shows; tapping a name stores
 * that company in SessionManager and moves the highlight. listCompany and SelectedCompnayCode are
 * shared by the fetch callback, the adapter and the Next button, and Volley delivers both
 * callbacks on the main thread, so they never run alongside UI code.
 */
package com.quavirix.dms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.pojo.CompanyInfo;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySelectionActivity extends AppCompatActivity {
    /**
     * Holds this activity itself; the error handlers cast it back to Activity to check
     * isFinishing.
     */
    private Context context = this;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerview_company;
    private String TAG = CompanySelectionActivity.class.getSimpleName();
    private ArrayList<CompanyInfo> listCompany = new ArrayList<>();
    /**
     * Never read or written by the code in this class.
     */
    private boolean IsCompanySelection = false;
    private int SelectedCompnayID = 0;
    /**
     * Empty string means no company is chosen; the Next button and the row highlighting both
     * compare against this value.
     */
    private String SelectedCompnayCode = "";
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<String, String>();
    private Button btnNext;
    private SpotsDialog spotsDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        CompanySelectionActivity.this.setTitle("Select Company");
        sessionManager = new SessionManager(context);
        userDetails = sessionManager.getSessionDetails();
        // A userid of "0" means no one is logged in, so the activity opens login and returns
        // early. The return keeps the views from being wired and the fetch from being sent for a
        // user who does not exist.
        if (userDetails.get("userid").equals("0")) {
            Intent intentx = new Intent(context, LoginActivity.class);
            startActivity(intentx);
            finish();
            return;
        } else {

            // Dexter asks for all four permissions at once; the base listener takes no action on
            // the result, so this screen works the same whatever the user grants.
            Dexter.withActivity(CompanySelectionActivity.this)
                    .withPermissions(
                            Manifest.permission.CAMERA,

                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE

                    ).withListener(new BaseMultiplePermissionsListener()).check();
        }
        // Preloads the company stored in the session, so a returning user can press Next without
        // tapping a row, and the adapter highlights that company.
        SelectedCompnayCode = userDetails.get("CompanyCode");

        coordinatorLayout = findViewById(R.id.coordinateLayout);
        recyclerview_company = findViewById(R.id.recyclerview_company);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerview_company.setLayoutManager(llm);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Next button goes on only once a company code is set, either from the session
                // or from a tap.
                if(SelectedCompnayCode.contentEquals("") ){
                    Snackbar snackbar1 = Snackbar
                            .make(coordinatorLayout, "Please select company", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Intent intent1 = new Intent(context, DashboardDMS.class);
                    startActivity(intent1);
                    finish();
                }

            }
        });
        getCompanyDetailsFromServer();

    }


    /**
     * Expects showdialog to have run first, since spotsDialog is only created there;
     * getCompanyDetailsFromServer always calls showdialog before sending its request.
     */
    private void hideDialog() {
        if (spotsDialog.isShowing())
            spotsDialog.dismiss();
    }

    private void showdialog() {
        // A new dialog is made on each fetch; the error paths call hideDialog before offering
        // Retry, so the earlier dialog is already dismissed when the field is replaced.
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);
        if (!spotsDialog.isShowing())
            spotsDialog.show();
    }

    private void getCompanyDetailsFromServer() {
        showdialog();
        String URL = "https://api.example/billAckAPI/Webservice.asmx/LoadCompanyFYBranch?SelectType=1&UserMasterId=" + userDetails.get("userid");

        Log.d(TAG, "URL GetCompanyDetails : " + URL);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a Retry or a second response does not add the same
                // companies twice.
                listCompany.clear();

                // A plain substring test decides whether the response holds any company rows
                // before JSON parsing is tried.
                if (response.contains("CompanyCode")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArraylocaldata = jsonObject.getJSONArray("LoadCompanyFYBranch");
                        for (int i = 0; i < jsonArraylocaldata.length(); i++) {
                            JSONObject jobj = jsonArraylocaldata.getJSONObject(i);
                            // Each array element gives CompanyMasterID, CompanyCode and
                            // CompanyName, in the order the CompanyInfo constructor takes them.
                            CompanyInfo companyInfo = new CompanyInfo(jobj.getString("CompanyMasterID"), jobj.getString("CompanyCode"), jobj.getString("CompanyName"), "0");
                            listCompany.add(companyInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter is attached on every successful response; it reads listCompany
                    // directly and keeps no copy.
                    CompanySelectionRecyclerViewAdapter adapter = new CompanySelectionRecyclerViewAdapter();
                    recyclerview_company.setAdapter(adapter);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "No Data found...", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                // Runs after both branches, so the progress dialog closes whether data was found
                // or not.
                hideDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server and network failures offer Retry or Exit, timeouts offer the same with a
                // different message, and any other error offers only Ok, which returns to login.
                if (error instanceof ServerError || error instanceof NetworkError) {
                    // Skips the alert when the activity is closing, since a dialog cannot be shown
                    // in a window that is being torn down.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(CompanySelectionActivity.this);
                            // The alert cannot be dismissed by tapping outside it or pressing
                            // back, so the user has to choose one of its buttons.
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry runs the whole fetch again, including a fresh
                                            // progress dialog.
                                            getCompanyDetailsFromServer();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sessionManager.clearAffinity();
                                            // finishAffinity closes this activity and the ones
                                            // below it in the task, ending the app's visible
                                            // screens.
                                            CompanySelectionActivity.this.finishAffinity();
                                        }
                                    })
                                    .show();

                        } catch (Exception e) {
                            // If building or showing the alert throws, the exception text is shown
                            // as a toast instead.
                            Toast.makeText(context, "" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(CompanySelectionActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int which) {
                                            getCompanyDetailsFromServer();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sessionManager.clearAffinity();
                                            CompanySelectionActivity.this.finishAffinity();
                                        }
                                    })
                                    .show();

                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(CompanySelectionActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage(error.toString() + ". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Ok clears the session data and opens login.
                                            sessionManager.clearAffinity();
                                            Intent intent = new Intent(CompanySelectionActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();

                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        // Volley waits 10000 ms on the first attempt and allows one retry. With a backoff
        // multiplier of 1, the retry's timeout becomes 10000 + 10000 × 1 = 20000 ms before the
        // error listener is called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1
        ));
        // Sent through the app-wide request queue held by MyApplication.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Back never leaves the screen directly. It asks whether to log out: Yes clears the session
     * data, opens login and finishes this activity, while No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert")
                .setMessage("Do you wish to log out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        sessionManager.clearAffinity();

                        Intent intent =new Intent(CompanySelectionActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Inner, non-static adapter, so it reads listCompany, SelectedCompnayCode, sessionManager and
     * userDetails straight from the activity. Its item count always follows the current size of
     * listCompany.
     */
    public class CompanySelectionRecyclerViewAdapter extends RecyclerView.Adapter<CompanySelectionRecyclerViewAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtCompanyName;
            LinearLayout llmain;

            public MyViewHolder(View view) {
                super(view);
                txtCompanyName = view.findViewById(R.id.txtCompany);
                llmain = view.findViewById(R.id.llmain);
            }


        }


        @Override
        public CompanySelectionRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so RecyclerView can attach the row itself
            // while the row keeps its layout params.
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.row_single_company, parent, false);
            return new CompanySelectionRecyclerViewAdapter.MyViewHolder(itemView);
        }

        /**
         * The background and text colours are set again on every bind, because recycled holders
         * would otherwise keep the colours from the row they last showed.
         */
        @Override
        public void onBindViewHolder(CompanySelectionRecyclerViewAdapter.MyViewHolder holder, final int position) {
                // Highlight the currently selected company
                if(listCompany.get(position).getCompanyCode().equals(SelectedCompnayCode)){
                    // The selected row swaps the two colours. For example, if SelectedCompnayCode
                    // is "B" and the rows are A, B and C, row B gets a primary background with
                    // white text, and A and C get white backgrounds with primary text.
                    holder.llmain.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtCompanyName.setTextColor(getResources().getColor(R.color.white));
                }else{
                    holder.llmain.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.txtCompanyName.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

            holder.txtCompanyName.setText(listCompany.get(position).getCompanyName());
            // Only the name text takes taps; the rest of the row does not respond.
            holder.txtCompanyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound, so the tap selects
                    // the company at that index of listCompany.
                    SelectedCompnayCode = listCompany.get(position).getCompanyCode();
                    // Stores the chosen company in the session along with the user's database
                    // entry, which is the data the dashboard opens with after Next.
                    sessionManager.setCompanyDetails(listCompany.get(position).getCompanyID(), listCompany.get(position).getCompanyCode(), listCompany.get(position).getCompanyName(), userDetails.get("compnayDatabase"));
                    notifyItemChanged(position);
                    // A full refresh rebinds every row, so the row that was highlighted before
                    // loses its highlight. notifyItemChanged alone would repaint only the row that
                    // was tapped.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return listCompany.size();
        }
    }
}
