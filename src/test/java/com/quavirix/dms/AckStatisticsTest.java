/*
 * Robolectric tests for the acknowledgement statistics flow. They cover the report popup opened
 * from the dashboard, choosing a status, and the list screen with its per-row rejection lines and
 * site filter. Each test starts signed in to company 1 with code QVX. Rows are read as the text
 * lists of the list's laid-out children.
 */
package com.quavirix.dms;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AckStatisticsTest extends JobTestBase {

    @Before
    public void signedIn() {
        signIn("1", "QVX", "Quavirix Services");
    }

    /**
     * Clicking the AckReports card shows a popup window. Its content view holds the status, month
     * and site fields and the Reset and Proceed buttons.
     */
    private View openPopup(DashboardDMS dashboard) {
        dashboard.findViewById(R.id.AckReports).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The rows the list shows, each as its texts. */
    private static List<List<String>> rows(AckStatistics statistics) {
        // Running layout first turns the adapter's items into child views, so getChildCount counts
        // only rows that have been laid out.
        RecyclerView list = statistics.findViewById(R.id.recyclerview_company);
        layout(list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void rejectedOnesListWithReasonAndCheckerAndAnotherSiteShowsItsUploads() throws Exception {
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        View popup = openPopup(dashboard);
        tapWhenLoaded(popup.findViewById(R.id.edtStatus));
        choose("Reject");
        popup.findViewById(R.id.btnProceed).performClick();
        AckStatistics statistics = open(AckStatistics.class, nextStarted(dashboard, AckStatistics.class));
        RecyclerView list = statistics.findViewById(R.id.recyclerview_company);
        // Waiting for an adapter keeps the row reads below from running before the list has one.
        waitUntil(() -> list.getAdapter() != null);

        List<List<String>> rejected = rows(statistics);
        // With Reject chosen, both rows carry Reject, and each shows its site, upload type, reason
        // and checker. The second row also shows its document type.
        assertEquals(2, rejected.size());
        for (List<String> row : rejected) {
            assertTrue(row.toString(), row.contains("Reject"));
        }
        assertTrue(rejected.get(0).containsAll(List.of("SiteName: Apex Andheri", "Upload Type: Bill Attachment",
                "Reason: Amount on the copy differs", "RejectedBy: Priya Nair")));
        assertTrue(rejected.get(1).containsAll(List.of("SiteName: Apex Thane", "Doc Type: PF Challan",
                "Upload Type: Manual Attachment", "Reason: Challan is not legible", "RejectedBy: Sunil Rao")));

        tapWhenLoaded(statistics.findViewById(R.id.edtSiteSelection));
        choose("Birch Pune");
        // The wait holds until exactly one Birch Pune row is shown. That row shows Accept, so the
        // earlier Reject choice does not narrow the list after a site pick.
        waitUntil(() -> rows(statistics).size() == 1 && rows(statistics).get(0).contains("SiteName: Birch Pune"));
        assertTrue(rows(statistics).get(0).containsAll(List.of("Upload Type: Attendance Attachment", "Accept")));
    }

    @Test
    public void resetClearsTheChoicesAndProceedThenAsksForAMonth() throws Exception {
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        View popup = openPopup(dashboard);
        // Reset empties the month field. Proceed then stops at a toast and starts no activity.
        popup.findViewById(R.id.btnReset).performClick();
        assertEquals("", ((TextView) popup.findViewById(R.id.edtMonthYearpop)).getText().toString());
        popup.findViewById(R.id.btnProceed).performClick();
        waitUntil(() -> "Please Select Month-Year".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnRejectionAndASiteTapBeforeAnySitesDoesNothing() throws Exception {
        // The GetUserSiteMapping reply is empty, so the site field has nothing to offer. The click
        // on it below passes as long as it throws nothing.
        instead("GetUserSiteMapping", replying(""));
        // The list screen is opened directly for the current month, with empty site, document and
        // status filters.
        Intent thisMonth = new Intent(app, AckStatistics.class).putExtra("monthYear", DateFormat.format("MMM yyyy", new Date()).toString())
                .putExtra("siteName", "").putExtra("DocId", "").putExtra("statusName", "");
        AckStatistics statistics = Robolectric.buildActivity(AckStatistics.class, thisMonth).setup().get();
        RecyclerView list = statistics.findViewById(R.id.recyclerview_company);
        waitUntil(() -> list.getAdapter() != null && "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        statistics.findViewById(R.id.edtSiteSelection).performClick();

        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is rebound across all positions, the way RecyclerView reuses views. This
        // finds a rejected PF Challan row and a row without Reject.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        int rejected = -1;
        int other = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(row, i);
            if (texts(row.itemView).containsAll(List.of("Doc Type: PF Challan", "Reject"))) {
                rejected = i;
            } else if (!texts(row.itemView).contains("Reject")) {
                other = i;
            }
        }
        // The rejected row is bound first and the other row second into the same holder. The check
        // below shows that reason and checker lines from the first binding do not linger.
        adapter.bindViewHolder(row, rejected);
        adapter.bindViewHolder(row, other);
        assertTrue(texts(row.itemView).stream().noneMatch(text -> text.startsWith("Reason: ") || text.startsWith("RejectedBy: ")));
        // Tapping the reject area of the row without a rejection must start no activity.
        row.itemView.findViewById(R.id.llrightsideforReject).performClick();
        assertNull(shadowOf(statistics).getNextStartedActivity());
    }
}
