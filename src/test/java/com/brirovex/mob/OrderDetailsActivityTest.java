/*
 * Opens the order details screen from an intent that carries an order's ids, status, number and
 * note, then reads back what its expandable list shows. The list must hold six rows: an items
 * header, one row per item, a total row, a notes header and the note itself. Opening the screen a
 * second time with the backend down must report one refused request.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderDetailsActivityTest extends AppTestBase {

    @Test
    public void itemsLineAmountsTheTotalRowAndTheNotesShow() throws Exception {
        Intent intent = new Intent(app, OrderDetailsActivity.class).putExtra("CustomerId", "40")
                .putExtra("OrderId", "5001").putExtra("Comment", "Leave at the back door")
                .putExtra("WholesaleName", "Lakeview Wholesale").putExtra("OrderStatus", "Shipped")
                .putExtra("OrderNumber", "SO-5001");
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        ExpandableListView list = details.findViewById(R.id.listView);
        // Six rows are two headers, two item rows, the total row and the note row.
        waitFor(() -> list.getChildCount() == 6);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are told apart by having a header label. Every other row gives column1,
            // and adds columns 2 and 3 only when column2 is visible, so the note row reads as its
            // text alone.
            rows.add(row.findViewById(R.id.lblListHeader) != null ? text(row, R.id.lblListHeader)
                    : text(row, R.id.column1) + (row.findViewById(R.id.column2).getVisibility() == View.VISIBLE
                    ? " | " + text(row, R.id.column2) + " | " + text(row, R.id.column3) : ""));
        }
        // The total row adds up the items: 2 + 1 = 3 units, and $8.00 + $3.20 = $11.20.
        assertEquals("[Order Items, Spring Water 24pk | 2 x  $4.00 | $8.00, Salted Peanuts 500g | 1 x  $3.20 | $3.20, "
                + "Total | 3 | $11.20, Notes, Leave at the back door]", rows.toString());
        assertEquals("Order#: SO-5001", text(details.getWindow().getDecorView(), R.id.orderNumber));
        assertEquals("Status: Shipped", text(details.getWindow().getDecorView(), R.id.orderStatus));

        takeBackendDown();
        Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        waitForRefusals(1);
    }
}
