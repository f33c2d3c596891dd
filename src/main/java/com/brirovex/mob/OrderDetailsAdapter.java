/*
 * Renders each JSONObject of a JSONArray as a two-column row showing Description and
 * OrderQuantity. getCount and getView read the JSON array directly rather than the ArrayAdapter's
 * own list. Rows are recycled, with the column views cached in a ViewHolder stored as each row's
 * tag.
 */
package com.brirovex.mob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order Details simple adapter. This is a custom row.
 */
public class OrderDetailsAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    private final JSONArray dataCollection;
    LayoutInflater inflater;

    public OrderDetailsAdapter(Context context, JSONArray dataCollection) {
        super(context, R.layout.fragment_order_details_row_layout);

        this.context = context;
        this.dataCollection = dataCollection;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        TextView tvDescription;
        TextView tvOrderQuantity;
    }

    /**
     * A single shared field that each getView call points at the holder of the row being filled.
     */
    OrderDetailsAdapter.ViewHolder holder;
    @Override
    public int getCount() { return dataCollection.length(); }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.fragment_order_details_row_layout, null);
            holder = new OrderDetailsAdapter.ViewHolder();
            holder.tvDescription = (TextView) vi.findViewById(R.id.column1);
            holder.tvOrderQuantity = (TextView) vi.findViewById(R.id.column2);
            vi.setTag(holder);

        } else {
            holder = (OrderDetailsAdapter.ViewHolder) vi.getTag();
        }

        // A missing key throws JSONException, which is printed. A recycled row then keeps the
        // texts from its previous position.
        try {
            holder.tvDescription.setText(dataCollection.getJSONObject(position).getString("Description"));
            holder.tvOrderQuantity.setText(dataCollection.getJSONObject(position).getString("OrderQuantity"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }
}
