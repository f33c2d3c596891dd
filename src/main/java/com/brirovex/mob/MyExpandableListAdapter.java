/*
 * Binds a SparseArray of Group objects to an expandable list. Each group row shows the group's
 * header, and each element of the group's jsonArray becomes a child row with description, quantity
 * and amount columns. Children of group 0 are order lines: they show quantity times unit price, and
 * rows whose price is 0 show the sum of the group's lines as orderTotal. Group 1's last child shows
 * only its description. Child rows are recycled, and a ViewHolder kept in the
 * view tag holds their columns.
 */
package com.brirovex.mob;

import android.content.Context;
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

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private final SparseArray<Group> groups;
	public LayoutInflater inflater;
	public Context context;
	public ViewHolder holder;
	/**
	 * The pattern gives two to four decimals: 2.5 formats as "2.50" and 1.23456 as "1.2346".
	 */
	DecimalFormat df = new DecimalFormat("0.00##");
	private List<String> _listDataHeader;
	private HashMap<String, List<String>> _listDataChild;
	/**
	 * The sum, in dollars, of quantity * price over group 0's lines, as last shown; resetData sets
	 * it back to 0.
	 */
	private Double orderTotal = 0.0;
	
	public MyExpandableListAdapter(Context context, SparseArray<Group> groups) {
		this.context = context;
		this.groups = groups;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray jsonArray = groups.get(groupPosition).jsonArray;
		return jsonArray.length();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when no recycled view is offered, so findViewById runs once per
		// view and later bindings read the holder from the tag.
		if(convertView == null){
			v = inflater.inflate(R.layout.fragment_order_details_row_layout, null);
			holder = new ViewHolder();
			holder.tvDescription = (TextView) v.findViewById(R.id.column1);
			holder.tvOrderQuantity = (TextView) v.findViewById(R.id.column2);
			holder.tvOrderTotal = (TextView) v.findViewById(R.id.column3);
	        v.setTag(holder);
        }else{
            holder=(ViewHolder)v.getTag();
        }
        try
        {
			// A recycled row may have had columns hidden for another child.
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvOrderQuantity.setVisibility(View.VISIBLE);
			holder.tvOrderTotal.setVisibility(View.VISIBLE);
			String description = groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("Description");
			// An empty or literal "null" description labels the group's last child "Total" and
			// hides the description column on every other child.
			if(TextUtils.isEmpty(description) || description.equalsIgnoreCase("null")){
				if((groups.get(groupPosition).jsonArray.length() -1) == childPosition){
					holder.tvDescription.setText("Total");
				}
				else{
					holder.tvDescription.setVisibility(View.GONE);
				}
			}
			if(groupPosition == 1){
				if(isLastChild){
					holder.tvDescription.setText(description);
					holder.tvOrderQuantity.setVisibility(View.GONE);
					holder.tvOrderTotal.setVisibility(View.GONE);
				}
			}
			if(groupPosition == 0){
				// The "Total" label of a row without a description stays.
				if(!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null"))
					holder.tvDescription.setText(description);
				String qty = groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("OrderQuantity");
				int quantity;
				// An empty OrderQuantity counts as 0; non-numeric text throws, and the catch below
				// leaves the row partly bound.
				if(qty.equals("")){
					quantity = 0;
				}
				else{
					quantity = Integer.valueOf(qty);
				}
				String priceText = groups.get(groupPosition).jsonArray.getJSONObject(childPosition).getString("UnitPrice");
				// A UnitPrice of "null" adds nothing to the total and shows only the raw quantity.
				if(!"null".equals(priceText)) {
					double price = Double.valueOf(priceText);
					// A zero-priced row shows the group's total instead of its own amount: with
					// rows of 2 x 3.00 and 1 x 4.50, it shows "$10.50".
					if(price==0){
						orderTotal = OrderDetailsExpandableListAdapter.linesTotal(groups.get(groupPosition).jsonArray);
						holder.tvOrderQuantity.setText(qty);
						holder.tvOrderTotal.setText("$" + df.format(orderTotal));
					}
					else{
						// For quantity "2" at price 3.5, this shows "2 x  $3.50" and "$7.00".
						holder.tvOrderQuantity.setText(qty + " x  $" + df.format(price));
						holder.tvOrderTotal.setText("$" + df.format(quantity * price));
					}
				}
				else
					holder.tvOrderQuantity.setText(qty);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the array length, so childPosition always indexes a valid element of
		// the group's jsonArray.
		return groups.get(groupPosition).jsonArray.length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	private void resetData(int groupPosition){
		if(holder!=null){
			orderTotal=0.0;
			holder.tvOrderQuantity.setVisibility(View.GONE);
			holder.tvOrderTotal.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

	@Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_order_details_row_group, null);
		}
		Group group = (Group) getGroup(groupPosition);
		TextView textView = (TextView) convertView.findViewById(R.id.lblListHeader);
		textView.setText(group.header);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	static class ViewHolder {
	    TextView tvDescription, tvOrderQuantity, tvOrderTotal;
	}
}
