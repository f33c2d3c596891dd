/*
 * Feeds an ExpandableListView from a list of header titles and a map from each title to a
 * JSONArray of row objects. Group rows show the title in bold. Child rows show Description and,
 * outside group 1, the quantity, unit price and line amount. A zero-price row acts as a summary
 * that shows linesTotal over its whole group. orderTotal is shared across calls and reset to zero
 * whenever a group expands or collapses. getChildViewFromGroups instead reads a SparseArray of
 * Group and adds each drawn row into orderTotal. Each constructor fills only one of the two data
 * sources, so each rendering path needs the constructor that set its data.
 */
package com.brirovex.mob;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Details expandable list adapter.
 */

public class OrderDetailsExpandableListAdapter extends BaseExpandableListAdapter {
    private final SparseArray<Group> groups;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Shows at least two and at most four fraction digits: 7 gives "7.00", 1.2345 stays "1.2345"
     * and 1.23456 becomes "1.2346".
     */
    DecimalFormat df = new DecimalFormat("0.00##");
    /**
     * The amount last shown on a summary row; reset when a group expands or collapses.
     */
    private Double orderTotal = 0.0;

    /**
     * Leaves _listDataHeader and _listDataChild null, so the methods that read them need the other
     * constructor.
     */
    public OrderDetailsExpandableListAdapter(Context context, SparseArray<Group> groups) {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Its order defines the group positions.
     */
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, JSONArray> _listDataChild;

    public OrderDetailsExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, JSONArray> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

        // groups stays null here, so getChildViewFromGroups cannot be used with this constructor.
        this.groups = null;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the group's array through its header title. An index past the array's end throws
        // JSONException, and a title missing from the map causes a NullPointerException; both are
        // caught and printed, and null is returned.
        Object val = null;
        try {
            val = this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .get(childPosition);
        } catch (Exception ex) { ex.printStackTrace(); }
        return val;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position doubles as the id; with hasStableIds false the list does not rely on ids
        // across data changes.
        return childPosition;
    }

    static class ViewHolder {
        TextView tvDescription;
        TextView tvOrderQuantity;
        TextView tvOrderTotal;
    }

    public ViewHolder holder;

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View vi = convertView;

        // A new row is inflated with its three columns cached in the tag. A recycled row reuses
        // its cached holder, so every visibility and typeface set below must also be reset for the
        // other case.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.fragment_order_details_row_layout, null);
            holder = new OrderDetailsExpandableListAdapter.ViewHolder();
            holder.tvDescription = (TextView) vi.findViewById(R.id.column1);
            holder.tvOrderQuantity = (TextView) vi.findViewById(R.id.column2);
            holder.tvOrderTotal = (TextView) vi.findViewById(R.id.column3);
            vi.setTag(holder);

        } else {
            holder = (OrderDetailsExpandableListAdapter.ViewHolder) vi.getTag();
        }

        try {

            // If getChild returned null, reading Description throws, and the catch below leaves
            // the row with its recycled texts.
            final JSONObject childObject = (JSONObject) getChild(groupPosition,childPosition);
            String description = childObject.getString("Description");

            holder.tvDescription.setText(description);

            // JSONObject.getString returns the text "null" for a JSON null, so both that text and
            // an empty description label the row "Total" in italics. The else restores the normal
            // typeface on recycled rows.
            if (description.equalsIgnoreCase("null") || TextUtils.isEmpty(description)) {
                holder.tvDescription.setText("Total");
                holder.tvDescription.setTypeface(null, Typeface.ITALIC);
            } else {
               holder.tvDescription.setTypeface(null, Typeface.NORMAL);
            }

            // Notes rows show only the description. The else makes the columns visible again
            // because a recycled row may have been a notes row.
            if (groupPosition == 1) {
                holder.tvOrderQuantity.setVisibility(View.GONE);
                holder.tvOrderTotal.setVisibility(View.GONE);
            } else {
                holder.tvOrderQuantity.setVisibility(View.VISIBLE);
                holder.tvOrderTotal.setVisibility(View.VISIBLE);
                String orderQuantity = childObject.getString("OrderQuantity");

                // A quantity that is empty or "null" clears both number columns.
                if(!TextUtils.isEmpty(orderQuantity) && !orderQuantity.equalsIgnoreCase("null")) {
                    holder.tvOrderQuantity.setText(orderQuantity);
                    int quantity = 0;
                    if(orderQuantity.equals("")) {
                        quantity = 0;
                    } else {
                        // A non-integer quantity such as "2.5" throws NumberFormatException. It is
                        // caught below, and the row keeps the quantity text already set.
                        quantity = Integer.valueOf(orderQuantity);
                    }
                    String UnitPrice = childObject.getString("UnitPrice");

                    if(!TextUtils.isEmpty(UnitPrice) && !UnitPrice.equalsIgnoreCase("null")) {
                        double price = Double.valueOf(UnitPrice);
                        // A zero price marks the summary row, which shows the sum of the group's
                        // line amounts, however often rows are drawn; e.g. for rows 2 x 1.50 and
                        // 1 x 4.00 it reads "$7.00".
                        if (price == 0) {
                            orderTotal = linesTotal(this._listDataChild.get(this._listDataHeader.get(groupPosition)));
                            holder.tvOrderQuantity.setText(orderQuantity);
                            holder.tvOrderTotal.setText("$" + df.format(orderTotal));

                            holder.tvOrderQuantity.setTypeface(null, Typeface.ITALIC);
                            holder.tvOrderTotal.setTypeface(null, Typeface.ITALIC);
                        } else {
                            // Example: quantity "2" at price 1.5 shows "2 x  $1.50" and a line
                            // amount of "$3.00".
                            holder.tvOrderQuantity.setText(orderQuantity + " x  $" + df.format(price));
                            holder.tvOrderTotal.setText("$" + df.format(quantity * price));

                            holder.tvOrderQuantity.setTypeface(null, Typeface.NORMAL);
                            holder.tvOrderTotal.setTypeface(null, Typeface.NORMAL);
                        }
                    } else {
                        // With a quantity but no price, only the quantity shows and the amount
                        // column is cleared.
                        holder.tvOrderQuantity.setText(orderQuantity);
                        holder.tvOrderTotal.setText("");
                    }
                } else {
                    holder.tvOrderQuantity.setText("");
                    holder.tvOrderTotal.setText("");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Unlike getChildView, this method reads the groups array and adds each drawn group-0 row's
     * quantity times price into orderTotal. A zero-price row shows that running sum, so its value
     * depends on which rows were drawn since the last expand or collapse. For example, 2 x 1.50
     * and then 1 x 4.00 drawn first gives $7.00.
     */
    public View getChildViewFromGroups(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.fragment_order_details_row_layout, null);
            holder = new OrderDetailsExpandableListAdapter.ViewHolder();
            holder.tvDescription = (TextView) vi.findViewById(R.id.column1);
            holder.tvOrderQuantity = (TextView) vi.findViewById(R.id.column2);
            holder.tvOrderTotal = (TextView) vi.findViewById(R.id.column3);
            vi.setTag(holder);

        } else {
            holder = (OrderDetailsExpandableListAdapter.ViewHolder) vi.getTag();
        }

        try {
            String description = groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("Description");

            // When the description is empty or "null", the last row of the group is labelled
            // "Total" and any other row has its description column hidden.
            if (description.equalsIgnoreCase("null") || TextUtils.isEmpty(description)) {
                 if((groups.get(groupPosition).jsonArray.length()-1) == childPosition) {
                     holder.tvDescription.setText("Total");
                 } else {
                     holder.tvDescription.setVisibility(View.GONE);
                 }
            }

            // The last notes row shows only its description.
            if (groupPosition == 1 && isLastChild) {
                holder.tvDescription.setText(description);
                holder.tvOrderQuantity.setVisibility(View.GONE);
                holder.tvOrderTotal.setVisibility(View.GONE);
            }

           if (groupPosition == 0) {

                holder.tvDescription.setText(description);

                String qty = groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("OrderQuantity");
                int quantity = 0;
                // An empty quantity counts as 0.
                if(qty.equals("")) {
                    quantity = 0;
                } else {
                    quantity = Integer.valueOf(qty);
                }
                String priceText =  groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("UnitPrice");
               if(priceText != "null") {
                   double price = Double.valueOf(priceText);
                   orderTotal = orderTotal + (quantity * price);
                   if (price == 0) {
                       holder.tvOrderQuantity.setText(qty);
                       holder.tvOrderTotal.setText("$" + df.format(orderTotal));
                   } else {
                       holder.tvOrderQuantity.setText(qty + " x  $" + df.format(price));
                       holder.tvOrderTotal.setText("$" + df.format(quantity * price));
                   }
               } else {
                   holder.tvOrderQuantity.setText(qty);
               }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Sum of quantity times unit price over a group's rows; rows without a quantity or a price
     * add nothing.
     */
    static double linesTotal(JSONArray rows) throws JSONException {
        // Example: rows (2, "1.50"), (1, "4.00") and a summary row (1, "0") sum to 3.0 + 4.0 + 0 =
        // 7.0.
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            String orderQuantity = rows.getJSONObject(i).getString("OrderQuantity");
            String UnitPrice = rows.getJSONObject(i).getString("UnitPrice");
            if (!TextUtils.isEmpty(orderQuantity) && !orderQuantity.equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(UnitPrice) && !UnitPrice.equalsIgnoreCase("null")) {
                // A non-integer quantity or price throws NumberFormatException, which propagates
                // to the caller's catch.
                total += Integer.valueOf(orderQuantity) * Double.valueOf(UnitPrice);
            }
        }
        return total;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title missing from the map makes this throw NullPointerException.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * groupPosition is ignored, so every group shares one total.
     */
    private void resetData(int groupPosition) {
        orderTotal = 0.0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Expanding and collapsing both restart the total; the ExpandableListView calls these
        // hooks on the adapter.
        super.onGroupCollapsed(groupPosition);
        resetData(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        resetData(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            // A recycled group view is reused and only its text and typeface are reapplied.
            convertView = inflater.inflate(R.layout.fragment_order_details_row_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list that ids may change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows display information only and do not react to clicks.
        return false;
    }
}
