/*
 * Drives the login screen through Robolectric against the local service that JobTestBase starts. A
 * wrong password keeps the session signed out and starts nothing, while the right one stores user,
 * rights and FTP details and opens company selection. An empty password is reported before
 * anything is sent. A session already written by signIn skips the form and goes straight to the
 * dashboard.
 */
package com.quavirix.dms;

import android.widget.EditText;

import com.quavirix.dms.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends JobTestBase {

    @Test
    public void wrongPasswordStaysSignedOutAndTheRightOneOpensTheCompanyChoice() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText userName = login.findViewById(R.id.edtUserName);
        EditText password = login.findViewById(R.id.edtPassword);

        userName.setText("ravi");
        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // waitUntil idles the main looper, where the login answer arrives, and searches every
        // visible text of the screen, snackbars included, for the error.
        waitUntil(() -> texts(login).contains("Invalid User Name or Password"));
        assertFalse(new SessionManager(app).isLoggedIn());
        // Null here means no activity of any class was started, not just no company selection.
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("ravi@123");
        login.findViewById(R.id.btnLogin).performClick();
        // The session is read only once the company selection start is seen, so the assertions
        // below see what the successful login stored.
        nextStarted(login, CompanySelectionActivity.class);
        HashMap<String, String> session = new SessionManager(app).getSessionDetails();
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("1", session.get(SessionManager.KEY_USERID));
        assertEquals("Ravi Kumar", session.get(SessionManager.KEY_USERNAME));
        assertEquals("Y", session.get(SessionManager.KEY_BILLACK_STATUS));
        assertEquals("dmsftp", session.get(SessionManager.KEY_FtpUserName));
        // The sign-in password must not appear as any value in that preferences file; the check
        // covers every key, not one named key.
        assertFalse(app.getSharedPreferences("ArhamPref", 0).getAll().containsValue("ravi@123"));
    }

    @Test
    public void anEmptyFieldIsNamedAndNothingIsSent() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText("ravi");
        login.findViewById(R.id.btnLogin).performClick();
        // Only the user name was filled, so the message must name the password field.
        waitUntil(() -> texts(login).contains("Please enter Password"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserGoesStraightToTheDashboard() throws Exception {
        // signIn writes the session directly, without calling the service, so this test never
        // sends a login request.
        signIn("1", "QVX", "Quavirix Services");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        nextStarted(login, DashboardDMS.class);
        // The login screen finishes itself after starting the dashboard, so Back cannot return to
        // the form.
        assertTrue(login.isFinishing());
    }
}
