/*
 * Keeps login state and the company, user-rights, FTP and Aadhaar-verification values in one
 * private SharedPreferences file, with each group written by its own setter and committed at once.
 * getSessionDetails reads every key back into a map, filling in defaults for missing keys, so
 * callers look values up by the public KEY_ constants. checkLogin and logoutUser start
 * LoginActivity, the first when no login flag is set and the second after wiping every stored
 * value. Instances built from any context of the app open the same named file, so a commit made
 * through one is seen by reads through another.
 */
package com.quavirix.dms.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavirix.dms.LoginActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;
    /**
     * Created once in the constructor and reused by every setter; each commit writes only what was
     * put since the previous commit.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "ArhamPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_COMPANY_NAME = "CompanyName";
    public static final String KEY_COMPANY_ID = "CompanyId";
    public static final String KEY_COMPANY_CODE = "CompanyCode";
    public static final String KEY_COMPANY_DATABASE = "compnayDatabase";
    public static final String KEY_USERID = "userid";
    public static final String KEY_USERNAME = "uerfullname";
    public static final String KEY_PASSWORD = "password";
    public static String KEY_BILLACK_STATUS="BillAcknowledgement";
    public static String KEY_ONLINEATT_STATUS="OnlineAttendance";
    public static String KEY_ONLINEMANAATT_STATUS="OnlineAttendanceManual";
    public static String KEY_FtpUserName="FtpUserName";
    public static String KEY_FtpPassword="FtpPassword";
    public static String KEY_FtpUrl="FtpUrl";
    public static String KEY_ADHAAR_RESPONSE="AadhaarResponse";
    public static String KEY_ADHAAR_STATUS="AdgharResponseStatus";
    public static String KEY_ADHAAR_VERIFICAITON_TYPE="Adhaar Verification";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Sets the flag isLoggedIn reads. The userid is concatenated with "", so a null id is stored
     * as the text "null" rather than removing the key. The password argument is not stored, and
     * any stored password entry is removed.
     */
    public void setUserDetails(String userid, String username, String password) {

        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USERID, "" + userid);
        editor.putString(KEY_USERNAME, username);
        editor.remove(KEY_PASSWORD);
        editor.commit();
    }


    /**
     * Returns 1 after launching LoginActivity when the flag is missing or false, and 0 otherwise.
     * It only starts the new activity and does not finish the calling screen.
     */
    public int checkLogin() {
        int ret;
        if (!this.isLoggedIn()) {
            Intent i = new Intent(_context, LoginActivity.class);
            ret = 1;
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context, and CLEAR_TOP drops activities above an existing LoginActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        } else {
            ret = 0;
        }
        return ret;


    }

    public void logoutUser() {

        // clear removes every key, including company, FTP and Aadhaar values, so isLoggedIn is
        // false afterwards.
        editor.clear();
        editor.commit();
        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Performs the same full wipe as logoutUser but starts no activity.
     */
    public void clearAffinity() {

        editor.clear();
        editor.commit();

    }

    /**
     * Missing keys default to "0" for userid, "fail" for the Aadhaar status and "" for all others.
     * For example, right after logoutUser the map holds userid "0" and status "fail".
     */
    public HashMap<String, String> getSessionDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_USERID, pref.getString(KEY_USERID, "0"));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, ""));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, ""));
         user.put(KEY_COMPANY_NAME, pref.getString(KEY_COMPANY_NAME, ""));
        user.put(KEY_COMPANY_ID, pref.getString(KEY_COMPANY_ID, ""));
        user.put(KEY_COMPANY_CODE, pref.getString(KEY_COMPANY_CODE, ""));
        user.put(KEY_COMPANY_DATABASE, pref.getString(KEY_COMPANY_DATABASE, ""));
        user.put(KEY_BILLACK_STATUS, pref.getString(KEY_BILLACK_STATUS, ""));
        user.put(KEY_ONLINEATT_STATUS, pref.getString(KEY_ONLINEATT_STATUS, ""));
        user.put(KEY_ONLINEMANAATT_STATUS, pref.getString(KEY_ONLINEMANAATT_STATUS, ""));
        user.put(KEY_FtpUserName, pref.getString(KEY_FtpUserName, ""));
        user.put(KEY_FtpPassword, pref.getString(KEY_FtpPassword, ""));
        user.put(KEY_FtpUrl, pref.getString(KEY_FtpUrl, ""));
        user.put(KEY_ADHAAR_RESPONSE, pref.getString(KEY_ADHAAR_RESPONSE, ""));
        user.put(KEY_ADHAAR_STATUS, pref.getString(KEY_ADHAAR_STATUS, "fail"));
        user.put(KEY_ADHAAR_VERIFICAITON_TYPE, pref.getString(KEY_ADHAAR_VERIFICAITON_TYPE, ""));

        // The reads change nothing; this only flushes edits still pending on the shared editor.
        editor.commit();
        return user;
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


    /**
     * Putting a null string removes that key, so a null companyName later reads back as "".
     */
    public void setCompanyDetails(String companyId, String companyCode, String companyName, String compnayDatabase) {
        editor.putString(KEY_COMPANY_ID, companyId);
        editor.putString(KEY_COMPANY_NAME, companyName);
        editor.putString(KEY_COMPANY_CODE, companyCode);
        editor.putString(KEY_COMPANY_DATABASE, compnayDatabase);
        editor.commit();
    }

    public void setUserRightsDetails( String billacknowledgement,String onlineattendance,String onlineattendancemanual) {
        editor.putString(KEY_BILLACK_STATUS, billacknowledgement);
        editor.putString(KEY_ONLINEATT_STATUS, onlineattendance);
        editor.putString(KEY_ONLINEMANAATT_STATUS, onlineattendancemanual);
        editor.commit();
    }

    public void setFTPDetails( String FtpUserName,String FtpPassword,String FtpUrl) {
        editor.putString(KEY_FtpUserName, FtpUserName);
        editor.putString(KEY_FtpPassword, FtpPassword);
        editor.putString(KEY_FtpUrl, FtpUrl);
        editor.commit();
    }
/**
 * The status stored here replaces the "fail" default, and passing null brings that default back.
 */
public void setAadhaarDetailsResponse( String AadhaarResponse,String AadhaarStatus,String VerificaionType) {
        editor.putString(KEY_ADHAAR_RESPONSE, AadhaarResponse);
        editor.putString(KEY_ADHAAR_STATUS, AadhaarStatus);
        editor.putString(KEY_ADHAAR_VERIFICAITON_TYPE, VerificaionType);
        editor.commit();
    }


}
