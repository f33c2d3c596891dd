/*
 * Backs an autocomplete text field with products held in a JSON array. Typed text goes to the
 * filter, which scans every entry's Description without regard to case and rebuilds an
 * ItemId-to-label map. getCount, getItem, getItemId and getView then read that map by position.
 * When prices are shown, each label gets a price picked by the customer's price category, and a
 * sale price replaces it. The match map is the only list the adapter serves: each filter pass
 * builds a new one off the main thread and hands it over in publishResults, and the superclass's
 * own item list is never filled.
 */
package com.brirovex.mob;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProductAutoCompleteAdapter extends ArrayAdapter<String>
        implements Filterable {

    ViewHolder holder;
    private final Context context;
    private final JSONArray dataCollection;
    private ArrayList<String> resultList;
    /**
     * Keys are ItemId strings and values are display labels. Rows are read with keyAt/valueAt, so
     * row order is the map's internal order, not the scan order. When two entries share an ItemId,
     * the later entry's label replaces the earlier one.
     */
    private ArrayMap<String, String> matchList;
    LayoutInflater inflater;
    private Boolean showPrice;
    /**
     * The values "2" to "5" select Price1 to Price4. Any other value keeps UnitPrice.
     */
    private String PriceCategory;
    /**
     * This constructor shows no prices and leaves PriceCategory null.
     */
    public ProductAutoCompleteAdapter(Context context, JSONArray dataCollection, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.dataCollection = dataCollection;
        this.showPrice = false;
        resultList = new ArrayList<String>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProductAutoCompleteAdapter(Context context, JSONArray dataCollection, Boolean showPrice, String PriceCategory) {
        // The superclass gets the orders row layout, but getView inflates result_search_item for
        // every row.
        super(context, R.layout.fragment_orders_row_layout);
        this.context = context;
        this.dataCollection = dataCollection;
        this.showPrice = showPrice;
        this.PriceCategory = PriceCategory;
        resultList = new ArrayList<String>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes only from the latest filter pass, never from the superclass list.
        return matchList.size();
    }

    @Override
    public String getItem(int index) {
        // Returns the display label, not the ItemId.
        return matchList.valueAt(index);
    }
    @Override
    public long getItemId(int position) {

        long ItemId = 0;
        try
        {
            // A non-numeric ItemId such as "A12" makes parseLong throw, and the id falls back to
            // 0.
            ItemId = Long.parseLong(matchList.keyAt(position));
        }
        catch (Exception e)
        {
        }
        return ItemId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, because convertView is ignored.
        View rowView = inflater.inflate(R.layout.result_search_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.search_result_text_view);
        String v = matchList.valueAt(position);
        textView.setText(v);
        return rowView;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                resultList = new ArrayList<String>();
                FilterResults filterResults = new FilterResults();
                // Each pass builds fresh collections, so matches from an earlier constraint never
                // carry over. This runs on the filter's thread, so the new map is only handed to
                // the adapter in publishResults, on the main thread.
                ArrayMap<String, String> matches = new ArrayMap<String, String>();// Filtered values
                filterResults.values = matches;
                // A null constraint, for example cleared text, gives a count of 0, and
                // publishResults treats that as invalidation.
                if (constraint != null) {
                    filterResultsFromData(constraint.toString(), matches);
                    filterResults.count = matches.size();
                }
                return filterResults;
            }
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                matchList = (ArrayMap<String, String>) results.values;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
    /**
     * Fill the given map with the data which will be used to autocomplete
     */
    private void filterResultsFromData(String constraint, ArrayMap<String, String> matchList) {
        try {
        for (int i = 0; i < this.dataCollection.length(); i++) {
            String Description = this.dataCollection.getJSONObject(i).getString("Description");
            // The match is a substring test without regard to case, so typing "milk" matches
            // "Chocolate Milk 1L".
            if (Description.toLowerCase().contains(constraint.toLowerCase())) {

                String ItemId = this.dataCollection.getJSONObject(i).getString("ItemId");
                String value;

                // The entity is unescaped only after the match test, so the constraint is compared
                // with the raw text. Typing "&" still matches, because "&amp;" contains "&".
                if(Description.contains("&amp;"))
                {
                    Description = Description.replace("&amp;", "&");
                }

                if(showPrice) {
                    String IsOnSale = this.dataCollection.getJSONObject(i).getString("IsOnSale");
                    String SalePrice = this.dataCollection.getJSONObject(i).getString("SalePrice");
                    String price = this.dataCollection.getJSONObject(i).getString("UnitPrice");
                    // Example: category "3" with Price2 "12.50" gives the label "Desc - $12.50".
                    // If Price2 is the text "null", UnitPrice is kept.
                    if (PriceCategory.equalsIgnoreCase("2")) {
                        String cust1price = this.dataCollection.getJSONObject(i).getString("Price1");
                        if (cust1price != null && !"null".equals(cust1price)) price = cust1price;
                    } else if (PriceCategory.equalsIgnoreCase("3")) {
                        String cust2price = this.dataCollection.getJSONObject(i).getString("Price2");
                        if (cust2price != null && !"null".equals(cust2price)) price = cust2price;
                    } else if (PriceCategory.equalsIgnoreCase("4")) {
                        String cust3price = this.dataCollection.getJSONObject(i).getString("Price3");
                        if (cust3price != null && !"null".equals(cust3price)) price = cust3price;
                    } else if (PriceCategory.equalsIgnoreCase("5")) {
                        String cust4price = this.dataCollection.getJSONObject(i).getString("Price4");
                        if (cust4price != null && !"null".equals(cust4price)) price = cust4price;
                    }
                    // An IsOnSale other than "null" or "false" together with a SalePrice replaces
                    // the price picked above.
                    if(!"null".equals(IsOnSale) && !"false".equalsIgnoreCase(IsOnSale) && !"null".equals(SalePrice)) price = SalePrice;
                    // With prices on, an entry without a usable price is left out of the matches.
                    if(price != null && !"null".equals(price)) {
                        value = Description + " - $" + price;
                        matchList.put(ItemId, value);
                    }
                }
                else {
                    value = Description;
                    matchList.put(ItemId, value);
                }
            }
        }
        }
        catch (Exception ex)
        {
            // A missing key on any entry throws and stops the scan. Matches gathered before that
            // entry stay in matchList.
            ex.printStackTrace();
        }
    }

    static class ViewHolder {
        TextView tvItemNumber;
        TextView tvItemDescription;
        TextView tvItemId;
        TextView tvItemBarCode;
    }
}
