/*
 * Checks the screen that lists the logged-in customer's favored wholesaler. The corner customer
 * starts with exactly one, Lakeview Wholesale. Its row button removes it: the server confirms, the
 * row disappears, and the server's favored list for customer 40 becomes empty. With the backend
 * down, the remove tap and a fresh opening of the screen must each report one refused request.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoveWholesaleActivityTest extends AppTestBase {

    @Test
    public void theFavoredWholesalerListsAndRemoveWholesaleRemovesIt() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        RemoveWholesaleActivity screen = Robolectric.buildActivity(RemoveWholesaleActivity.class).setup().get();
        ListView wholesales = screen.findViewById(android.R.id.list);
        // The wait is needed before reading a row, because the list fills only after the server
        // answers.
        waitFor(() -> wholesales.getChildCount() == 1);
        assertEquals("Lakeview Wholesale", text(wholesales.getChildAt(0), R.id.label));
        Button remove = wholesales.getChildAt(0).findViewById(R.id.actionButton);
        assertEquals("Remove Wholesale", remove.getText().toString());

        remove.performClick();
        waitForToast("Operation was successful.");
        waitFor(() -> wholesales.getChildCount() == 0);
        assertEquals("[]", call("Favored", "CustomerId=40"));
    }

    @Test
    public void withTheServiceDownRemovingAndListingReportTheConnectionError() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        RemoveWholesaleActivity screen = Robolectric.buildActivity(RemoveWholesaleActivity.class).setup().get();
        ListView wholesales = screen.findViewById(android.R.id.list);
        waitFor(() -> wholesales.getChildCount() == 1);
        // The list is loaded before the backend goes down, so a row exists to tap.
        takeBackendDown();
        wholesales.getChildAt(0).findViewById(R.id.actionButton).performClick();
        waitForRefusals(1);

        Robolectric.buildActivity(RemoveWholesaleActivity.class).setup();
        // A second opening of the screen with the backend down must also report its listing
        // request as refused.
        waitForRefusals(1);
    }
}
