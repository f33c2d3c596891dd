/*
 * Queries SearchContentProvider's suggestion URI directly through the application's content
 * resolver, with "info" as the selection argument, and expects five rows whose first description
 * is "suggestions".
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    @Test
    public void aSuggestionQueryAnswersItsRows() {
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + SearchContentProvider.AUTHORITY + "/search_suggest_query"),
                null, null, new String[] {"info"}, null);
        assertEquals(5, rows.getCount());
        rows.moveToFirst();
        // The column is looked up by name, so the check does not depend on column order.
        assertEquals("suggestions", rows.getString(rows.getColumnIndex("description")));
        rows.close();
    }
}
