/*
 * Tests the dashboard. Rights flags hide cards and change the row weights. A card and the log-out
 * menu item start their screens. Empty company fields send the user to company choice. Denied
 * location permissions are requested on launch. An empty site reply must leave the popup's site
 * field usable.
 */
package com.quavirix.dms;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.quavirix.dms.qrscanner.MainActivity;
import com.quavirix.dms.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardDMSTest extends JobTestBase {

    @Test
    public void aRightOfNHidesItsCard() {
        signIn("1", "QVX", "Quavirix Services");
        // Rights are three Y/N flags. With the second one N, only the OAS card is hidden and
        // linear1 keeps weight 1.
        new SessionManager(app).setUserRightsDetails("Y", "N", "Y");
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        assertEquals(View.GONE, dashboard.findViewById(R.id.OAS).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.billAck).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ManAtt).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.AckReports).getVisibility());
        assertEquals(1f, ((LinearLayout.LayoutParams) dashboard.findViewById(R.id.linear1).getLayoutParams()).weight, 0f);

        // With the first two flags N, billAck is hidden too. linear1 drops to weight 0 and linear2
        // takes weight 2, so the remaining row fills the space.
        new SessionManager(app).setUserRightsDetails("N", "N", "Y");
        DashboardDMS lower = Robolectric.setupActivity(DashboardDMS.class);
        assertEquals(View.GONE, lower.findViewById(R.id.billAck).getVisibility());
        assertEquals(0f, ((LinearLayout.LayoutParams) lower.findViewById(R.id.linear1).getLayoutParams()).weight, 0f);
        assertEquals(2f, ((LinearLayout.LayoutParams) lower.findViewById(R.id.linear2).getLayoutParams()).weight, 0f);
    }

    @Test
    public void aCardOpensItsScreenAndLogOutClearsTheSession() throws Exception {
        signIn("1", "QVX", "Quavirix Services");
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        dashboard.findViewById(R.id.billAck).performClick();
        nextStarted(dashboard, MainActivity.class);

        // Log-out goes through a confirm dialog. Its positive button leads to sign-in and leaves
        // isLoggedIn false.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        nextStarted(dashboard, LoginActivity.class);
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void withoutACompanyItOpensTheCompanyChoice() throws Exception {
        // An empty company ID, code and name count as no company chosen.
        signIn("", "", "");
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        nextStarted(dashboard, CompanySelectionActivity.class);
    }

    @Test
    public void itAsksForThePermissionsNotGivenYet() throws Exception {
        signIn("1", "QVX", "Quavirix Services");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                permissionsAsked(dashboard));
    }

    @Test
    public void aSiteReplyWithoutSitesLeavesTheDashboardAndItsSiteFieldQuiet() throws Exception {
        signIn("1", "QVX", "Quavirix Services");
        // An empty GetUserSiteMapping reply brings the No Data Found toast. The test then passes
        // as long as opening the popup and tapping its site field throw nothing.
        instead("GetUserSiteMapping", replying(""));
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        waitUntil(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        dashboard.findViewById(R.id.AckReports).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.edtSiteSelectionpop).performClick();
    }
}
