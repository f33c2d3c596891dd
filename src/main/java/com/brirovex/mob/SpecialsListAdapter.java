/*
 * Binds a JSONArray of sale specials to list rows that show an image, a title and a price. The
 * superclass is given no items; getCount reads the array length instead, and getView reads each
 * field straight from the JSON object at the row's position. Rows are recycled through a
 * ViewHolder stored as the view's tag. A failure while reading or formatting a row is printed and
 * the row is returned with whatever it held before.
 */
package com.brirovex.mob;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialsListAdapter extends ArrayAdapter<JSONObject> {
	 
	  //define array adapter variables
	  private final Context context;
	  private final JSONArray dataCollection;
	  DecimalFormat df = new DecimalFormat("0.00##");
	  
	  private static final String[] IMAGE_URLS = Constants.IMAGES;
	  LayoutInflater inflater;
		SpecialsListFragment fragment;
	  /**
	   * One field shared by all rows; each getView call overwrites it with the holder of the row
	   * being bound.
	   */
	  ViewHolder holder;

	  static class ViewHolder {
	        ImageView tvImage;
	        TextView tvTitle;
	        TextView tvPrice;
	    }
	 
	  public SpecialsListAdapter(Context context,JSONArray dataCollection) {
	    // No item list is passed, so getCount is overridden to take the size from dataCollection.
	    super(context,R.layout.fragment_specials_row_layout);
	    
	    //initialize variables
	    this.context = context;
	    this.dataCollection = dataCollection;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  }
	  /*
	     * getCount simply needs the number of list elements
	     */
	    @Override
	    public int getCount() {
	        return dataCollection.length();
	    }
	 
	    /*
	     * getItemId always returns 0; rows have no id
	     */
	    public long getItemId(int position) {
	        return 0;
	    }
	    
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    
	    //a view holder keeps the row's widget references
	    //so findViewById is not called again for recycled rows
	    
	    View vi=convertView;
        if(convertView==null){
            // A row is inflated only when no recycled view is offered; a recycled one already
            // carries its holder as a tag.
            vi = inflater.inflate(R.layout.fragment_specials_row_layout, null);
            holder = new ViewHolder();
            holder.tvImage = (ImageView) vi.findViewById(R.id.image);
            holder.tvTitle =(TextView) vi.findViewById(R.id.title);
            holder.tvPrice = (TextView) vi.findViewById(R.id.price);
            vi.setTag(holder);
           
        }
        else
        	holder = (ViewHolder) vi.getTag();


	    
	    //set values into the UI
	    try
	    {

	        // Throws when the entry has no ItemId, which skips the rest of the binding for that
	        // row.
	        dataCollection.getJSONObject(position).getString("ItemId");
			String WholesaleId = dataCollection.getJSONObject(position).getString("CustomerId");
			String imageSale = dataCollection.getJSONObject(position).getString("SaleImage");
			// With CustomerId 12 and SaleImage a.jpg the path ends in /Specials/12/a.jpg.
			String imageUrl = "https://www.shop.example/wholesale/Content/Specials/"+WholesaleId+"/"+imageSale;
			// Picasso loads in the background, shows the launcher icon while loading or on
			// failure, and scales the image to 130 by 130.
			Picasso.with(context).load(imageUrl).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).resize(130, 130).into(holder.tvImage);
			
			String title = dataCollection.getJSONObject(position).getString("SaleDescription");
			// Only the &amp; entity is turned back into a character.
			if(title.contains("&amp;")){
				title = title.replace("&amp;", "&");
			}
			holder.tvTitle.setText(title);
			
			
			
			String SalePrice = dataCollection.getJSONObject(position).getString("SalePrice");
			// The service may send the text "null"; then the price view is cleared, so a recycled
			// row shows no other special's price.
			if(!TextUtils.isEmpty(SalePrice) && !SalePrice.equalsIgnoreCase("null")){
				// A price that is not a number throws here, so the row keeps its old price; "12.5"
				// shows as "$12.50" and "3.14159" as "$3.1416" under the 0.00## pattern.
				double price = Double.valueOf(SalePrice);
				holder.tvPrice.setText("$" + df.format(price));					
			}
			else
				holder.tvPrice.setText("");
			
			String date = dataCollection.getJSONObject(position).getString("SaleEndDate");
			// Expects year-month-day, a T, then hour:minute:seconds; a value without a T throws on
			// the next line and is caught below.
			String[] dateparts = date.split("T")[0].split("-");
            String[] timeparts= date.split("T")[1].split(":");
			int year = Integer.parseInt(dateparts[0]);
			int month = Integer.parseInt(dateparts[1]);
			int day = Integer.parseInt(dateparts[2]);
			int hour = Integer.parseInt(timeparts[0]);
			int minute = Integer.parseInt(timeparts[1]);
			Double secondDouble = Double.valueOf(timeparts[2]);
			// Fractional seconds are dropped, so 45.9 becomes 45.
			int second = secondDouble.intValue();

			// Calendar months count from zero, hence month-1.
			Calendar cal = new GregorianCalendar(year,month-1,day,hour,minute,second);
			// Describes the end time relative to now with minute resolution; the flags add time,
			// year and numeric date to the text.
			CharSequence s = DateUtils.getRelativeDateTimeString(context, cal.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
			String prettyentrytime = s.toString();
	    }
	    catch(Exception ex)
	    {
	    	// Any parse or lookup failure ends up here, so a bad entry leaves its row partly
	    	// filled.
	    	ex.printStackTrace();
	    }
	    
	    //return the view
	    return vi;
	  }
	  
}
