/*
 * Renders each JSONObject of a JSONArray as an order-history row. The first column shows the
 * company name or the order id, depending on isWholesaleView. The second shows the order date as
 * relative date-time text, and the third shows the status. getCount and getView read the JSON
 * array directly, and rows are recycled through a ViewHolder stored as each row's tag.
 */
package com.brirovex.mob;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order History simple adapter. This is a custom row.
 */
public class OrderHistoryAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    private final JSONArray dataCollection;
    /**
     * Chooses the first column: true shows the company name and false shows the order id. It is
     * unboxed inside getView's try, so a null value throws there and the row keeps its recycled
     * texts.
     */
    private Boolean isWholesaleView;
    LayoutInflater inflater;

    public OrderHistoryAdapter(Context context, JSONArray dataCollection, Boolean isWholesaleView) {
        super(context, R.layout.fragment_orders_row_layout);

        this.context = context;
        this.dataCollection = dataCollection;
        this.isWholesaleView = isWholesaleView;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        TextView tvCompanyName;
        TextView tvOrderStatus;
        TextView tvOrderDate;
        ImageView tvIconImage;
    }

    ViewHolder holder;
    ImageView thumb_image;
    @Override
    public int getCount() { return dataCollection.length(); }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.fragment_orders_row_layout, null);
            holder = new ViewHolder();
            holder.tvCompanyName = (TextView) vi.findViewById(R.id.column1);
            holder.tvOrderDate = (TextView) vi.findViewById(R.id.column2);
            holder.tvOrderStatus = (TextView) vi.findViewById(R.id.column3);

            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        try {
            String companyName =  dataCollection.getJSONObject(position).getString("CompanyName");

            // Turns an HTML-escaped ampersand back into "&", so "A &amp; B" shows as "A & B".
            if(companyName.contains("&amp;")) {
                companyName = companyName.replace("&amp;", "&");
            }

            String OrderId = dataCollection.getJSONObject(position).getString("OrderId");

            if(isWholesaleView) {
                holder.tvCompanyName.setText(companyName);
            } else {
                holder.tvCompanyName.setText(OrderId);
            }

            String date = dataCollection.getJSONObject(position).getString("OrderDate");

            // Expects "yyyy-MM-ddTHH:mm:ss" with optional fractional seconds. A value without "T"
            // throws ArrayIndexOutOfBoundsException, caught below, which leaves the date and
            // status columns with their recycled texts.
            String[] dateparts = date.split("T")[0].split("-");
            String[] timeparts = date.split("T")[1].split(":");

            int year = Integer.parseInt(dateparts[0]);
            int month = Integer.parseInt(dateparts[1]);
            int day = Integer.parseInt(dateparts[2]);
            int hour = Integer.parseInt(timeparts[0]);
            int minute = Integer.parseInt(timeparts[1]);
            // Seconds are parsed as a double so a fractional value such as "07.5" is accepted and
            // truncated to 7.
            Double secondDouble = Double.valueOf(timeparts[2]);
            int second = secondDouble.intValue();

            // Calendar months start at 0, hence month - 1; the fields are read in the device's
            // default time zone.
            Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minute, second);
            // Produces relative text at minute resolution together with the time, using a numeric
            // date that includes the year wherever an absolute date is shown.
            date =  DateUtils.getRelativeDateTimeString(context,cal.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE).toString();

            holder.tvOrderDate.setText(date);
            holder.tvOrderStatus.setText(dataCollection.getJSONObject(position).getString("OrderStatus"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }
}
