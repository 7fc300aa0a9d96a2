package com.quavirix.dms;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (not one of the tests): the billAck stand-in on loopback with
 * billack.server pointing at it, then the launcher screen under Robolectric, printing what it shows.
 * With -Dstart.user and -Dstart.password it signs in and prints the next screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends JobTestBase {

    @Test
    public void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        print("Launcher " + launcher.getComponent().getShortClassName(), login);
        String user = System.getProperty("start.user");
        if (user == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(System.getProperty("start.password", ""));
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> login.isFinishing() || texts(login).contains("Invalid User Name or Password"));
        if (!login.isFinishing()) {
            print("After Login", login);
            return;
        }
        Activity companies = open(CompanySelectionActivity.class, nextStarted(login, CompanySelectionActivity.class));
        RecyclerView list = companies.findViewById(R.id.recyclerview_company);
        waitUntil(() -> list.getAdapter() != null);
        layout(list);
        print("After Login", companies);
    }

    private static void print(String heading, Activity screen) {
        System.out.println("== " + heading + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (String text : texts(screen)) {
            if (!text.isEmpty()) {
                System.out.println("   " + text);
            }
        }
    }
}
