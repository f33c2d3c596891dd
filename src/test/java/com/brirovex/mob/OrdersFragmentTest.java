/*
 * Checks the orders tab of the customer home screen for a favored customer and for a wholesaler
 * account. The customer's rows show the order number, a non-empty middle column and the status.
 * Show cart opens the order screen for the favored wholesaler, and tapping a row opens that
 * order's details. The wholesaler's rows show the ordering company instead, under a "Company"
 * header, with no Show cart button, and with the backend down the home screen must report two
 * refused requests.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class OrdersFragmentTest extends AppTestBase {

    /**
     * Returns the home screen's list once it has at least one row, so callers can safely read
     * getChildAt(0).
     */
    private static ListView orders(CustomerActivity home) throws Exception {
        ListView orders = home.findViewById(android.R.id.list);
        waitFor(() -> orders.getChildCount() > 0);
        return orders;
    }

    @Test
    public void aFavoredCustomerSeesItsOrdersAndShowCartOpensAnOrder() throws Exception {
        Intent start = logIn("corner", "corner2026", CustomerActivity.class);
        // The favored customer's first home screen opens the order screen by itself. That start is
        // awaited before a second home screen is opened to read the orders tab.
        waitForStarted(CustomerActivityTest.openHome(start), SOrderActivity.class);
        CustomerActivity home = CustomerActivityTest.openHome(start);

        View row = orders(home).getChildAt(0);
        assertEquals("5001", text(row, R.id.column1));
        assertEquals("Shipped", text(row, R.id.column3));
        assertFalse(text(row, R.id.column2).isEmpty());

        home.findViewById(R.id.showCart).performClick();
        assertEquals("25", waitForStarted(home, SOrderActivity.class).getStringExtra("WholesaleId"));
        // Tapping the row read earlier opens the details, which must carry both the order id and
        // the displayed order number.
        orders(home).performItemClick(row, 0, 0);
        Intent details = waitForStarted(home, OrderDetailsActivity.class);
        assertEquals("5001", details.getStringExtra("OrderId"));
        assertEquals("SO-5001", details.getStringExtra("OrderNumber"));
    }

    @Test
    public void theWholesalerSeesEveryOrderToItByCompany() throws Exception {
        CustomerActivity home = CustomerActivityTest.openHome(logIn("lakeview", "lake2026", CustomerActivity.class));
        assertEquals("Corner Market", text(orders(home).getChildAt(0), R.id.column1));
        assertEquals("Company", text(home.getWindow().getDecorView(), R.id.column_header1));
        assertEquals(View.GONE, home.findViewById(R.id.showCart).getVisibility());
    }

    @Test
    public void withTheServiceDownTheOrdersTabReportsTheConnectionError() throws Exception {
        Intent start = logIn("lakeview", "lake2026", CustomerActivity.class);
        takeBackendDown();
        CustomerActivityTest.openHome(start);
        waitForRefusals(2);
    }
}
