/*
 * Drives the salesman home screen, whose customers tab lists a Generic Customer row first and then
 * the salesman's customers. Tapping a real customer opens the order screen with that customer's
 * id, and its suggestions show each product with a price. Tapping the Generic Customer row opens a
 * guest form. Once a company name and city are filled in, the form opens an order for customer id
 * 1. Sending that order returns to the salesman home and records the guest's company name in the
 * wholesaler's order history. With the backend down, the customers list must report one refused
 * request.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SalesmanActivityTest extends AppTestBase {

    /** The salesman's customers tab, once it has listed them. */
    private ListView customers(SalesmanActivity home) throws Exception {
        ListView customers = home.findViewById(android.R.id.list);
        // The list is ready at two rows: the Generic Customer and Corner Market.
        waitFor(() -> customers.getChildCount() == 2);
        return customers;
    }

    @Test
    public void theCustomersListAndATapOpensTheirOrderWithTheirPrices() throws Exception {
        SalesmanActivity home = Robolectric.buildActivity(SalesmanActivity.class,
                logIn("sam", "sam2026", SalesmanActivity.class)).setup().get();
        ListView customers = customers(home);
        assertEquals("Generic Customer", text(customers.getChildAt(0), R.id.label));
        assertEquals("Corner Market", text(customers.getChildAt(1), R.id.label));
        // The Generic Customer's row, which has no address, bound again for a customer with one.
        View recycled = customers.getAdapter().getView(1, customers.getChildAt(0), customers);
        // Reusing that row for Corner Market must make its hidden address view visible again.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.address).getVisibility());

        // Position 1 is Corner Market, which opens with customer id 40.
        customers.performItemClick(customers.getChildAt(1), 1, 0);
        Intent start = waitForStarted(home, SOrderActivity.class);
        assertEquals("40", start.getStringExtra("CustomerId"));
        SOrderActivity order = SOrderActivityTest.openOrder(start);
        ProductAutoCompleteAdapter suggestions = (ProductAutoCompleteAdapter)
                ((ClearableAutoCompleteTextView) order.findViewById(R.id.autoCompleteProduct)).getAdapter();
        // Each call lets the search's filtering finish; the adapter's first item then shows the
        // product name followed by its price.
        SOrderActivityTest.suggestions(order, "water");
        assertEquals("Spring Water 24pk - $4.00", suggestions.getItem(0));
        SOrderActivityTest.suggestions(order, "peanuts");
        assertEquals("Salted Peanuts 500g - $3.20", suggestions.getItem(0));
        SOrderActivityTest.suggestions(order, "milk");
        assertEquals("Chocolate Milk 1L - $2.25", suggestions.getItem(0));
    }

    @Test
    public void withTheServiceDownTheCustomersListReportsTheConnectionError() throws Exception {
        Intent start = logIn("sam", "sam2026", SalesmanActivity.class);
        takeBackendDown();
        Robolectric.buildActivity(SalesmanActivity.class, start).setup();
        waitForRefusals(1);
    }

    @Test
    public void genericCustomerOpensTheGuestFormThenTheGuestsOrder() throws Exception {
        SalesmanActivity home = Robolectric.buildActivity(SalesmanActivity.class,
                logIn("sam", "sam2026", SalesmanActivity.class)).setup().get();
        ListView customers = customers(home);
        customers.performItemClick(customers.getChildAt(0), 0, 0);
        GenericCustomerActivity guest = Robolectric.buildActivity(GenericCustomerActivity.class,
                waitForStarted(home, GenericCustomerActivity.class)).setup().get();

        guest.findViewById(R.id.btnRegister).performClick();
        // Submitting the empty form flags the company name as required before anything else
        // happens.
        assertEquals(guest.getString(R.string.error_field_required),
                ((EditText) guest.findViewById(R.id.companyName_gc)).getError().toString());
        type(guest, R.id.companyName_gc, "Harbor Cafe");
        type(guest, R.id.city_gc, "Holland");
        guest.findViewById(R.id.btnRegister).performClick();
        Intent start = waitForStarted(guest, SOrderActivity.class);
        // The guest order is opened as customer 1.
        assertEquals("1", start.getStringExtra("CustomerId"));

        SOrderActivity order = SOrderActivityTest.openOrder(start);
        // One scanned item gives the send something to post.
        SOrderActivityTest.scan(order, "012345678943");
        order.findViewById(R.id.send_button).performClick();
        waitForStarted(order, SalesmanActivity.class);
        // The wholesaler's history is queried with CustomerId=25, and its first order must carry
        // the guest's company name.
        JSONArray orders = new JSONArray(call("WholesaleOrderHistory", "CustomerId=25"));
        assertEquals("Harbor Cafe", orders.getJSONObject(0).getString("CompanyName"));
    }
}
