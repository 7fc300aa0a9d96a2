/*
 * Tests the company choice screen for a user who is signed in with rights but has no company yet.
 * It covers picking a company from the list, moving on to the dashboard, the log-out offered on
 * back, permission requests, and falling back to sign-in when no user is stored.
 */
package com.quavirix.dms;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import com.quavirix.dms.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanySelectionActivityTest extends JobTestBase {

    @Before
    public void signedInWithoutCompany() {
        // Stores user 1 with all three rights set to Y and no company fields.
        SessionManager session = new SessionManager(app);
        session.setUserDetails("1", "Ravi Kumar", "ravi@123");
        session.setUserRightsDetails("Y", "Y", "Y");
    }

    @Test
    public void theSecondOfTwoCompaniesIsChosenAndTheDashboardShowsIt() throws Exception {
        CompanySelectionActivity choice = Robolectric.setupActivity(CompanySelectionActivity.class);
        RecyclerView list = choice.findViewById(R.id.recyclerview_company);
        waitUntil(() -> list.getAdapter() != null);
        // The list holds two companies. Tapping position 1 must store code QVL in the session.
        assertEquals(2, list.getAdapter().getItemCount());
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtCompany).performClick();
        layout(list);
        // After the next layout, the tapped row's background is the primary colour, which marks
        // the choice.
        int highlight = ((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor();
        assertEquals(choice.getResources().getColor(R.color.colorPrimary), highlight);
        assertEquals("QVL", new SessionManager(app).getSessionDetails().get(SessionManager.KEY_COMPANY_CODE));

        choice.findViewById(R.id.btnNext).performClick();
        DashboardDMS dashboard = open(DashboardDMS.class, nextStarted(choice, DashboardDMS.class));
        // The dashboard uses the chosen company's name as its title and also shows it among its
        // views.
        assertEquals("Quavirix Logistics", dashboard.getTitle().toString());
        assertTrue(texts(dashboard).contains("Quavirix Logistics"));
    }

    @Test
    public void nextWithoutAChoiceAsksForOneAndBackOffersToLogOut() throws Exception {
        CompanySelectionActivity choice = Robolectric.setupActivity(CompanySelectionActivity.class);
        choice.findViewById(R.id.btnNext).performClick();
        // Next with nothing chosen shows a message and starts nothing.
        waitUntil(() -> texts(choice).contains("Please select company"));
        assertNull(shadowOf(choice).getNextStartedActivity());

        choice.onBackPressed();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do you wish to log out?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        nextStarted(choice, LoginActivity.class);
        // Confirming log-out resets the stored user ID to 0 and opens sign-in.
        assertEquals("0", new SessionManager(app).getSessionDetails().get(SessionManager.KEY_USERID));
    }

    @Test
    public void itAsksForThePermissionsNotGivenYet() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CompanySelectionActivity choice = Robolectric.setupActivity(CompanySelectionActivity.class);
        // Only the two denied location permissions are requested, coarse first and then fine.
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                permissionsAsked(choice));
    }

    @Test
    public void withoutASignedInUserItOpensTheSignInInstead() throws Exception {
        // After clearAffinity, the screen opens sign-in and finishes itself.
        new SessionManager(app).clearAffinity();
        CompanySelectionActivity choice = Robolectric.setupActivity(CompanySelectionActivity.class);
        nextStarted(choice, LoginActivity.class);
        assertTrue(choice.isFinishing());
    }
}
