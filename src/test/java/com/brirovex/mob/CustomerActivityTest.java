/*
 * Tests the customer home screen against the seeded backend. Each test logs in through the real
 * login screen, then starts CustomerActivity with the intent that login produced. They check the
 * tab titles, which pager adapter is chosen, the menu's targets and the cells of the specials
 * grid, including a record with no sale price.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerActivityTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so tabs and pager exist on
     * return.
     */
    static CustomerActivity openHome(Intent intent) {
        return Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    private static String tab(CustomerActivity home, int position) {
        return ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(position).getText().toString();
    }

    @Test
    public void customerHomeShowsSpecialsAndFavorTabsAndItsMenuOpensSettingsAndRemoveWholesale() throws Exception {
        CustomerActivity home = openHome(logIn("dunedeli", "dune2026", CustomerActivity.class));
        assertEquals("Specials", tab(home, 0));
        assertEquals("Favor", tab(home, 1));
        // An ordinary customer gets CustomerPagerAdapter, and this one's second tab reads "Favor".
        assertTrue(((ViewPager) home.findViewById(R.id.pager)).getAdapter() instanceof CustomerPagerAdapter);

        shadowOf(home).clickMenuItem(R.id.action_settings);
        waitForStarted(home, SettingsActivity.class);
        // Each waitForStarted takes the next started intent, so the two menu checks must run in
        // this order.
        shadowOf(home).clickMenuItem(R.id.action_remove_wholesale);
        waitForStarted(home, RemoveWholesaleActivity.class);
    }

    @Test
    public void theWholesalersOwnAccountGetsTheWholesaleView() throws Exception {
        // This login is the wholesaler's own account, so its id matches the wholesaleId resource
        // and it gets the wholesale pager.
        CustomerActivity home = openHome(logIn("lakeview", "lake2026", CustomerActivity.class));
        assertEquals("Orders", tab(home, 1));
        assertTrue(((ViewPager) home.findViewById(R.id.pager)).getAdapter() instanceof WholesalePagerAdapter);
    }

    @Test
    public void specialsShowTitleAndSalePriceWithThePlaceholderImage() throws Exception {
        CustomerActivity home = openHome(logIn("dunedeli", "dune2026", CustomerActivity.class));
        GridView specials = home.findViewById(R.id.gridView);
        // The specials load over the network, so the grid fills only after the main looper has run
        // the result.
        waitFor(() -> specials.getChildCount() == 2);
        View milk = specials.getChildAt(0);
        assertEquals("Chocolate Milk 1L", text(milk, R.id.title));
        assertEquals("$2.25", text(milk, R.id.price));
        assertEquals("$5.25", text(specials.getChildAt(1), R.id.price));
        // The sale has no image of its own, but the cell still shows a drawable.
        assertTrue(((ImageView) milk.findViewById(R.id.image)).getDrawable() != null);

        // A record with both SaleImage and SalePrice set to JSON null checks the empty-price path.
        SpecialsListAdapter noPrice = new SpecialsListAdapter(home, new JSONArray("[{\"ItemId\":\"106\",\"CustomerId\":\"25\","
                + "\"SaleImage\":null,\"SaleDescription\":\"Rye Bread\",\"SalePrice\":null,\"SaleEndDate\":\"2099-01-31T18:00:00\"}]"));
        // The milk cell is passed as the view to reuse, so its "$2.25" must be replaced by "".
        assertEquals("", text(noPrice.getView(0, milk, specials), R.id.price));
    }
}
