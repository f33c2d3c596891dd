package com.brirovex.mob;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This is the ShoppingCartAdapter extends the basic ArrayAdapter to show a list of shopping
 * cart items in a ListView, Note we override getView to customize the view of each row.
 */
public class ShoppingCartAdapter extends ArrayAdapter<Product> {

    // declare instance variables
    private final Context context;
   
    /**
     * A separate list from the adapter's own storage; the two must be changed together, or getView
     * and the adapter disagree on positions.
     */
    private ArrayList<Product> productList;
    /**
     * Starts as the sum of the products handed in, and is then changed by additions, removals
     * and quantity edits.
     */
    private Double orderTotal = 0.0;
    
    // we want to keep pointer to this so we can update it when we add/remove/update quantity TextWatcher
    // listener
    TextView cartTotal;

    // define a format for the order total
    DecimalFormat df = new DecimalFormat("0.00##");

    // create layout inflator for creating the view
    LayoutInflater inflater;

    public ShoppingCartAdapter(Context context, int layoutResourceId, ArrayList<Product> data,
            TextView cartTotal) {
        super(context, layoutResourceId, data);
        this.context = context;
       
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // we need to make a copy of the data, otherwise, it will act like a
        // shallow copy and all references will point to the same object
        this.productList = new ArrayList<Product>();
        this.productList.addAll(data);
        this.cartTotal = cartTotal;
        for (Product p : productList) {
            orderTotal += p.getQuantity() * p.getPrice();
        }
        cartTotal.setText("$" + df.format(orderTotal));
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    /*
     * Removes the cart item at the given position, subtracts its line total
     * (price * quantity) from the order total and refreshes the list.
     */
    public void removeProductFromList(int position) {
        // read the product
        Product product = productList.get(position);

        // calculate the subtraction on orderTotal accordingly
        orderTotal -= product.getQuantity() * product.getPrice();

        // update orderTotal title with the new orderTotal value
        cartTotal.setText("$" + df.format(orderTotal));

        // remove the item from the adapter and from our own copy of the list
        remove(product);
        // remove(product) removes by equality while this removes by index; both must drop the same
        // item.
        productList.remove(position);

        // refresh the rows
        notifyDataSetChanged();

    }

    /*
     * Adds one unit of the product to the cart: if an item with the same id is
     * already in the cart its quantity is increased, otherwise the product is
     * inserted at the top of the list. The order total is updated either way.
     */
    public void addProductToList(Product product) {
        // flag to show if we found the product in the list or not
        boolean found = false;

        // loop through list looking for a matching item

        for (Product p : productList) {

            // check if itemId of current item matches the one they're trying to add
            if (p.getItemId().equalsIgnoreCase(product.getItemId())) {
                // increase quantity of current item
                p.setQuantity(p.getQuantity() + 1);
                // set total to reflect quantity update
                orderTotal += p.getPrice() * 1;
                // set found to true
                found = true;
                // stop looking stop looping
                break;
            }
        }

        // if flag false, product not found
        if (!found) {
            // add new product to the front of the list or at position 0
            productList.add(0,product);
            // Inserted at 0 in both lists so positions stay aligned.
            insert(product,0);

            // update the total to reflect new product
            orderTotal += product.getPrice() * 1;
        }

        // update total text field
        cartTotal.setText("$" + df.format(orderTotal));

        // notify change in data
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // get Product from Data at position
        Product product = productList.get(position);

        // make sure not null i.e. not recycled
        if (row == null) {

            // inflate layout
            row = inflater.inflate(R.layout.fragment_cart_row_layout, null);

            // initialize quantity field
            EditText qtyTextView = (EditText) row.findViewById(R.id.quantity);

            // add text watcher listener to quantity field to enable dynamic
            // updating of the order total
            qtyTextView.addTextChangedListener(new MyTextWatcher(row));

            // check if even or odd
            if (position % 2 == 0) {
            }
        }

        // quantity field, tagged with the product so the text watcher can find it
            EditText qtyTextView = (EditText) row.findViewById(R.id.quantity);
            // Tagged on every bind because recycled rows keep their watcher but show a different
            // product.
            qtyTextView.setTag(product);
            // Setting the text here fires the watcher, but the quantity already equals the model,
            // so the total is not changed again.
            if (product.getQuantity() != 0)
                qtyTextView.setText(String.valueOf(product.getQuantity()));
            else
                qtyTextView.setText("");
 

        // item description
        TextView itemdescTextView = (TextView) row.findViewById(R.id.description);
        itemdescTextView.setText(product.getDescription());

        // item price
        double price = product.getPrice();
        TextView priceTextView = (TextView) row.findViewById(R.id.price);
        priceTextView.setText("$" + df.format(price));

        // subtotal
        double itemTot = price * product.getQuantity();
        TextView itemTotTextView = (TextView) row.findViewById(R.id.itemTotal);
        itemTotTextView.setText("$" + df.format(itemTot));

        // add remove button listener
        Button removeItem = (Button) row.findViewById(R.id.removeItem_button);
        // The position is fixed at bind time; after a removal it stays correct only because
        // notifyDataSetChanged rebinds every visible row.
        removeItem.setTag(position);

        removeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // get position
                int pos = (Integer) view.getTag();
                removeProductFromList(pos);

            }
        });

        return row;
    }

    /**
     * TextWatcher listener to listen for text changes in the quantity TextView of the cart item.
     * When user changes the quantity we need to change the subtotal, lineItem and order cart total.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }


        @Override
        public void afterTextChanged(Editable s) {

            // get the text
            String text = s.toString().trim();

            // set int value to current quantity
            int c = 0;

            if (text.equals("")) {
                c = 0;
            } else {
                try {
                    c = Integer.valueOf(text);
                } catch (NumberFormatException ex) {
                    // A quantity too long for an int loses its last digit; the change comes back
                    // here with the shorter text.
                    s.delete(s.length() - 1, s.length());
                    return;
                }
            }

            // get view if need to update UI directly
            EditText qtyTextView  = (EditText) view.findViewById(R.id.quantity);
            
            qtyTextView.setTextIsSelectable(false);
            Editable etext = qtyTextView.getText();
            // Moves the cursor to the end of the field after each edit.
            Selection.setSelection(etext, etext.length());

            // get cart item from list using the tag attached to text field
            // NOTE: we need to use the same tag here as we used in getView
             Product product = (Product) qtyTextView.getTag();
           

            // if qty is different from what's in model
            if (product.getQuantity() != c) {

                // save original qty
                int origQty = product.getQuantity();
               

                // calculated the difference
                int diff = c-origQty;

                // update qty -> this will actually track in the list
                product.setQuantity(c);

                 // Rewriting the text re-enters afterTextChanged, which then sees equal quantities
                 // and stops; an empty field means 0.
                 if (product.getQuantity() != 0)
                     qtyTextView.setText(String.valueOf(product.getQuantity()));
                 else
                     qtyTextView.setText("");

                // get item total and update
                double itemTot = product.getPrice() * product.getQuantity();
                TextView itemTotTextView = (TextView) view.findViewById(R.id.itemTotal);
                itemTotTextView.setText("$" + df.format(itemTot));

                // calculate new order total using the difference
                orderTotal += diff * product.getPrice();
               
                // update cart
               
                cartTotal.setText("$" + df.format(orderTotal));

            }

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {



        }


    }
}
