/*
 * Exercises the order screen for wholesaler 25. It covers filling the cart by search and by
 * barcode scan, cart totals, notes, delivery method, sending, saving for later, closing, and the
 * product cache. openOrder builds the screen and waits until the search field has an adapter,
 * which the other helpers rely on. searchAndPick, scan and suggestions then drive the search field
 * and the scanner result. Sent orders are read back from the backend with call, while saved orders
 * and cached products are read from JSONSharedPreferences under the WS_Product name. The static
 * helpers are also used by the salesman tests on orders they open themselves.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SOrderActivityTest extends AppTestBase {

    /**
     * Opens the order screen the way a favored customer would, for wholesaler 25, Lakeview
     * Wholesale.
     */
    private SOrderActivity openOrder() throws Exception {
        return openOrder(new Intent(app, SOrderActivity.class)
                .putExtra("WholesaleId", "25").putExtra("CompanyName", "Lakeview Wholesale"));
    }

    /**
     * Builds the screen from the given intent and returns once the search field has an adapter,
     * which these tests treat as the product list being ready.
     */
    static SOrderActivity openOrder(Intent intent) throws Exception {
        SOrderActivity order = Robolectric.buildActivity(SOrderActivity.class, intent).setup().get();
        ClearableAutoCompleteTextView search = order.findViewById(R.id.autoCompleteProduct);
        waitFor(() -> search.getAdapter() != null);
        return order;
    }

    /** Types into the search field, presses Search and picks the first suggestion. */
    private void searchAndPick(SOrderActivity order, String text) throws Exception {
        ClearableAutoCompleteTextView search = order.findViewById(R.id.autoCompleteProduct);
        // Focus goes to the field first, as it would when a user types.
        search.requestFocus();
        search.setText(text);
        // Filtering runs after setText returns, so the wait lasts until at least one suggestion
        // exists.
        waitFor(() -> search.getAdapter().getCount() > 0);
        order.findViewById(R.id.search_button).performClick();
        waitFor(search::isPopupShowing);
        // Commits the first suggestion by its adapter id, as choosing it from the popup would.
        search.onCommitCompletion(new CompletionInfo(search.getAdapter().getItemId(0), 0, null));
        // Only a picked suggestion is added; the main test shows that typed text alone adds
        // nothing.
        order.findViewById(R.id.addToCart_button).performClick();
    }

    static void scan(SOrderActivity order, String upc) {
        order.findViewById(R.id.scan_button).performClick();
        // The launched intent must target the barcode capture activity. It is answered directly,
        // with no scanner running.
        Intent scanner = shadowOf(order).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        // The result carries the code under SCAN_RESULT with format UPC_A, and the cart rows
        // checked by the tests come from these extras.
        shadowOf(order).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", upc).putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
    }

    private static String cartTotal(SOrderActivity order) {
        return text(order.getWindow().getDecorView(), R.id.cartTotal);
    }

    /** The suggestions the search field offers for the text. */
    static int suggestions(SOrderActivity order, String text) throws Exception {
        ClearableAutoCompleteTextView search = order.findViewById(R.id.autoCompleteProduct);
        search.setText(text);
        // Advancing the main looper by 200 ms lets the filtering started by setText finish before
        // the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return search.getAdapter().getCount();
    }

    private View cartRow(SOrderActivity order, int position) throws Exception {
        ListView cart = order.findViewById(R.id.shoppingCartListView);
        // Waits until the cart list has drawn a row at the given position, so getChildAt never
        // returns null here.
        waitFor(() -> cart.getChildCount() > position);
        return cart.getChildAt(position);
    }

    @Test
    public void searchPickAndScanFillTheCartAndSendPostsTheOrder() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        SOrderActivity order = openOrder();
        // Opening the screen has cached wholesaler 25's five products under its id.
        assertEquals(5, JSONSharedPreferences.loadJSONArray(app, "WS_Product", "25").length());

        searchAndPick(order, "milk");
        assertEquals("Chocolate Milk 1L", text(cartRow(order, 0), R.id.description));
        // Chocolate Milk 1L costs $2.25, so one unit makes up the whole total.
        assertEquals("$2.25", cartTotal(order));
        ((ClearableAutoCompleteTextView) order.findViewById(R.id.autoCompleteProduct)).setText("peanuts");
        order.findViewById(R.id.addToCart_button).performClick();
        // Text typed without picking a suggestion adds nothing, so the total stays at $2.25.
        assertEquals("$2.25", cartTotal(order));

        scan(order, "012345678905");
        assertEquals("CONTENT: 012345678905", text(order.getWindow().getDecorView(), R.id.scan_content));
        // The scanned water row sits at position 0, above the milk added earlier, so the newest
        // item comes first.
        View water = cartRow(order, 0);
        assertEquals("Spring Water 24pk", text(water, R.id.description));
        ((EditText) water.findViewById(R.id.quantity)).setText("3");
        // Quantity 3 at $4.00 gives a line total of $12.00, and a cart total of $12.00 + $2.25 =
        // $14.25.
        assertEquals("$12.00", text(water, R.id.itemTotal));
        assertEquals("$14.25", cartTotal(order));

        order.findViewById(R.id.note_button).performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        find(note.getWindow().getDecorView(), EditText.class).setText("Ring twice");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the positive button's handling run before the order is sent.
        idle();
        ((Spinner) order.findViewById(R.id.deliverymethod_spinner)).setSelection(1);

        order.findViewById(R.id.send_button).performClick();
        waitForStarted(order, CustomerActivity.class);
        // The first entry in customer 40's history with wholesaler 25 must be the order just sent,
        // carrying its note.
        JSONArray history = new JSONArray(call("CustomerOrderHistory", "CustomerId=40&WholesaleId=25"));
        assertEquals("Ring twice", history.getJSONObject(0).getString("Comment"));
        JSONArray lines = new JSONArray(call("OrderDetails", "CustomerId=40&OrderId=" + history.getJSONObject(0).getString("OrderId")));
        // The order's lines are compared as one JSON string, so their order and every field's text
        // must match exactly.
        assertEquals("[{\"Description\":\"Spring Water 24pk\",\"OrderQuantity\":\"3\",\"UnitPrice\":\"4.0\"},"
                + "{\"Description\":\"Chocolate Milk 1L\",\"OrderQuantity\":\"1\",\"UnitPrice\":\"2.25\"},"
                + "{\"Description\":\"\",\"OrderQuantity\":\"4\",\"UnitPrice\":\"0\"}]", lines.toString());
    }

    @Test
    public void emptyOrderIsRefusedSaveKeepsItForLaterAndBackAsksFirst() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        SOrderActivity order = openOrder();
        order.findViewById(R.id.send_button).performClick();
        // An empty cart with no note is refused before anything is sent.
        assertEquals("You have not added any item or note.", ShadowToast.getTextOfLatestToast());

        scan(order, "012345678929");
        order.findViewById(R.id.save_button).performClick();
        assertEquals("Order was saved for later.", ShadowToast.getTextOfLatestToast());
        // Save stores the cart under savedOrder-40-25, which matches customer 40 and wholesaler
        // 25.
        JSONObject saved = JSONSharedPreferences.loadJSONObject(app, "WS_Product", "savedOrder-40-25");
        // The cart is compared in the serialized string form that save writes.
        assertEquals("A103-3-30-false-2.99-3.2-1", saved.getString("cartItems"));
        // The spinner was never touched, so the default Delivery method is saved.
        assertEquals("Delivery", saved.getString("DeliveryMethod"));

        // Back asks before closing: the negative button keeps the screen open, and the positive
        // button finishes it.
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the button's handler before isFinishing is checked.
        idle();
        assertFalse(order.isFinishing());
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(order.isFinishing());
    }

    @Test
    public void cartTotalFollowsRepeatsRemovalsAndClearedQuantities() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        SOrderActivity order = openOrder();
        scan(order, "012345678905");
        scan(order, "012345678905");
        // Scanning the same code twice raises that row's quantity to 2 instead of adding a second
        // row, giving 2 × $4.00 = $8.00.
        assertEquals("2", text(cartRow(order, 0), R.id.quantity));
        assertEquals("$8.00", cartTotal(order));
        scan(order, "012345678936");
        // The third code's item adds $13.25 − $8.00 = $5.25.
        assertEquals("$13.25", cartTotal(order));

        // Row 0 holds the item scanned last, so removing it takes the total back to $8.00.
        cartRow(order, 0).findViewById(R.id.removeItem_button).performClick();
        assertEquals("$8.00", cartTotal(order));
        ((EditText) cartRow(order, 0).findViewById(R.id.quantity)).setText("");
        // An emptied quantity counts as zero rather than as an error.
        assertEquals("$0.00", cartTotal(order));
        ((EditText) cartRow(order, 0).findViewById(R.id.quantity)).setText("12345678901");
        // An eleven-digit quantity is cut down to its first ten characters.
        assertEquals("1234567890", text(cartRow(order, 0), R.id.quantity));

        scan(order, "999999999999");
        // An unknown code shows a toast instead of changing the cart.
        assertEquals("UPC barcode was not found in the wholesale database.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedItemsServeUntilTheirDateAndAreFetchedAgainAfterIt() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        // Cache dates are written as MM/dd/yyyy, the form in which the screen stores them, as the
        // final assertion compares.
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 1);
        // One cached item under wholesaler 25, dated tomorrow, so the screen must serve it without
        // fetching.
        JSONSharedPreferences.saveJSONArray(app, "WS_Product", "25", new JSONArray("[{\"ItemId\":\"900\","
                + "\"Description\":\"Cached Soap\",\"UnitPrice\":\"1.00\",\"IsOnSale\":null,\"SalePrice\":null}]"));
        JSONSharedPreferences.saveValue(app, "WS_Product", "25_cachedate", day.format(date.getTime()));
        SOrderActivity fresh = openOrder();
        assertEquals(1, suggestions(fresh, "soap"));
        // water is not in the cached list, so no suggestion is offered.
        assertEquals(0, suggestions(fresh, "water"));

        // With WIdDays at 5 and the cache date set to today, the cache counts as stale on opening,
        // so the items are fetched again and the cached soap is gone.
        JSONSharedPreferences.saveValue(app, "WS_DAY", "WIdDays", "5");
        JSONSharedPreferences.saveValue(app, "WS_Product", "25_cachedate", day.format(new Date()));
        SOrderActivity expired = openOrder();
        assertEquals(1, suggestions(expired, "water"));
        assertEquals(0, suggestions(expired, "soap"));
        // After fetching again, the new cache date is today plus WIdDays: the calendar held
        // tomorrow, and 4 more days make today + 5.
        date.add(Calendar.DATE, 4);
        assertEquals(day.format(date.getTime()), JSONSharedPreferences.loadValue(app, "WS_Product", "25_cachedate"));
    }

    @Test
    public void withTheServiceDownSendingAndLoadingTheItemsReportTheConnectionError() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        SOrderActivity order = openOrder();
        scan(order, "012345678905");
        takeBackendDown();
        order.findViewById(R.id.send_button).performClick();
        waitForRefusals(1);
        // A failed send starts no screen.
        assertEquals(null, shadowOf(order).getNextStartedActivity());

        // An old cache date forces the reopened screen to fetch the items, which the downed
        // backend refuses.
        JSONSharedPreferences.saveValue(app, "WS_Product", "25_cachedate", "01/01/2000");
        Robolectric.buildActivity(SOrderActivity.class, order.getIntent()).setup();
        waitForRefusals(1);
    }

    @Test
    public void guestOrdersAreSavedInTheirOwnSlots() throws Exception {
        logIn("sam", "sam2026", SalesmanActivity.class);
        // A salesman opens a guest order by passing the guest's details as g-prefixed extras, with
        // customer id 1.
        SOrderActivity order = openOrder(new Intent(app, SOrderActivity.class).putExtra("WholesaleId", "25")
                .putExtra("CompanyName", "Harbor Cafe").putExtra("CustomerId", "1").putExtra("PriceCategory", "1")
                .putExtra("gCompanyName", "Harbor Cafe").putExtra("gAddress", "2 Dock St").putExtra("gCity", "Holland")
                .putExtra("gState", "MI").putExtra("gZip", "49423").putExtra("gPhone", "616-555-0199"));
        scan(order, "012345678905");
        order.findViewById(R.id.save_button).performClick();
        // Two saves of the same guest order fill two separate slots: the first key ends in 0-1-25
        // and the second in 1-1-25, and both are read below.
        order.findViewById(R.id.save_button).performClick();
        assertEquals("Harbor Cafe", JSONSharedPreferences.loadJSONObject(app, "WS_Product", "savedOrder-g-0-1-25").getString("CompanyName"));
        assertEquals("A101-1-10-null-null-4.5-1", JSONSharedPreferences.loadJSONObject(app, "WS_Product", "savedOrder-g-1-1-25").getString("cartItems"));
    }
}
