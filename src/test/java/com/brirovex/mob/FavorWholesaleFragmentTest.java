/*
 * Drives the customer home screen's wholesaler list through the favor flow against the test
 * backend. A customer already favored by a wholesaler is sent straight to the order screen,
 * carrying that wholesaler's id and name. A customer without one sees each wholesaler with a
 * "Favor me" button, and tapping it records a pending request on the server. The last case takes
 * the backend down before the home screen opens and expects its requests to be reported as
 * refused.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class FavorWholesaleFragmentTest extends AppTestBase {

    @Test
    public void aFavoredCustomerIsTakenToTheOrderScreen() throws Exception {
        CustomerActivity home = CustomerActivityTest.openHome(logIn("corner", "corner2026", CustomerActivity.class));
        Intent order = waitForStarted(home, SOrderActivity.class);
        assertEquals("25", order.getStringExtra("WholesaleId"));
        assertEquals("Lakeview Wholesale", order.getStringExtra("CompanyName"));
        // Once the home screen has read it, the stored customer model must say "favored".
        assertEquals("favored", CustomerModel.getCustomer(app).getFavorStatus());
    }

    @Test
    public void othersAreOfferedFavorMeAndATapAsksForIt() throws Exception {
        CustomerActivity home = CustomerActivityTest.openHome(logIn("dunedeli", "dune2026", CustomerActivity.class));
        ListView wholesales = home.findViewById(android.R.id.list);
        waitFor(() -> wholesales.getChildCount() == 1);
        assertEquals("Lakeview Wholesale", text(wholesales.getChildAt(0), R.id.label));
        Button favor = wholesales.getChildAt(0).findViewById(R.id.actionButton);
        assertEquals("Favor me", favor.getText().toString());

        // Another row view is bound before the tap and the tapped one again before the answer,
        // as scrolling does.
        ListAdapter rows = wholesales.getAdapter();
        // A fresh row view, made with no view to reuse, is bound for the same position while the
        // tapped button is still on screen.
        rows.getView(0, null, wholesales);
        favor.performClick();
        // Handing the tapped row's own view back as the view to reuse rebinds it while the favor
        // request is in flight; the assertions below check that the answer still reaches the
        // tapped button afterwards.
        rows.getView(0, wholesales.getChildAt(0), wholesales);
        waitForToast("Operation was successful.");
        assertEquals("Pending Confirmation!", favor.getText().toString());
        assertFalse(favor.isEnabled());
        // The server's favored list for customer 41 must now hold wholesaler 25.
        assertTrue(call("Favored", "CustomerId=41").contains("\"WholesaleId\":\"25\""));
    }

    @Test
    public void withTheServiceDownTheWholesalesToFavorReportTheConnectionError() throws Exception {
        Intent start = logIn("dunedeli", "dune2026", CustomerActivity.class);
        takeBackendDown();
        CustomerActivityTest.openHome(start);
        // Opening the home screen with the backend down must produce two refused requests.
        waitForRefusals(2);
    }
}
