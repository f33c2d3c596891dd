/*
 * An order-entry screen for one wholesaler: the activity hosts a single fragment and asks for
 * confirmation before leaving through the up arrow or the back key. The fragment loads the
 * wholesaler's item catalog into jsonArray, either from a SharedPreferences cache or from the web
 * service through ServiceTask, and feeds it to the autocomplete box. Items reach the cart either
 * by picking a suggestion, which sets selectedItemId, and pressing Add to Cart, or by scanning a
 * barcode; both go through addProduct. processOrder turns the cart and note into one JSONObject,
 * then either sends it through SendOrderServiceTask or stores it in preferences under a key from
 * getSavedOrderKey.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SOrderActivity extends AppCompatActivity {
    /**
     * Does nothing, so choosing this button leaves the user on the order screen with the cart
     * intact.
     */
    DialogInterface.OnClickListener stayOnOrder = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
    };
    /**
     * Cancels the dialog and then finishes the activity, which drops the in-memory cart unless it
     * was saved first.
     */
    DialogInterface.OnClickListener leaveOrder = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow does not navigate directly; it opens the same leave-confirmation dialog
            // as the back key.
            case android.R.id.home:
                showAlertDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so the menu and back keys are reported as handled; only other keys reach
        // the default handling.
        boolean result = true;
        switch (keyCode) {
            // The hardware menu key is swallowed and does nothing.
            case KeyEvent.KEYCODE_MENU: {
                break;
            }
            // Back is intercepted to ask for confirmation; the activity only finishes through
            // leaveOrder.
            case KeyEvent.KEYCODE_BACK: {
                showAlertDialog();
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Negative text goes with stayOnOrder and positive text with leaveOrder, in the argument order
     * DialogUtil.setPopUp takes.
     */
    private void showAlertDialog() {
        DialogUtil.setPopUp(this, getString(R.string.close_window_required_dialog_title)
                , getString(R.string.close_window_required_dialog_message), getString(R.string.required_dialog_negative_button)
                , getString(R.string.required_dialog_positive_button), stayOnOrder, leaveOrder);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private View mStatusView;
        private View mFormView;
        /**
         * Switches between the status view and the form view; the progress shown here is hidden
         * again by the task callbacks or by sendOrder's error path.
         */
        private ProgressBarHelper progressBarHelper;
        private Context context = null;
        private TextView mStatusMessageView;
        private TextView cartTotalTextView;
        private ShoppingCartAdapter shoppingCartAdapter;
        /**
         * Holds the search text; suggestions come from the adapter that ServiceTask attaches once
         * the catalog is loaded.
         */
        private ClearableAutoCompleteTextView autoCompView = null;
        private Spinner deliverySpinner = null;
        private ProductAutoCompleteAdapter adapter = null;
        String data[] = {"Personal Info", "General Info",
                "Password Info", "Remove Wholesale", "Cache Settings"};
        /**
         * Replaced by a new empty list in displayShoppingCartListView; processOrder reads the cart
         * through the adapter instead.
         */
        ArrayList<Product> productList = new ArrayList<Product>();
        private ListView myList;
        private ViewGroup gcontainer;
        private ListFragment list;
        /**
         * The catalog rows, one JSONObject per item with fields such as ItemId, Description,
         * UPCCode, UnitPrice, Price1 to Price4, IsOnSale, SalePrice and SaleImage; null until
         * ServiceTask fills it.
         */
        private JSONArray jsonArray = null;
        private ImageView list_image1, list_image2, list_image3, list_image4;
        /**
         * Non-null with a user name means a customer is placing the order; otherwise the salesman
         * path is used, and onPostExecute methods branch the same way.
         */
        private CustomerModel model;
        private Button scanBtn, searchBtn;
        private TextView formatTxt, contentTxt;
        private ListView shoppingCartListView;
        /**
         * All set once in onCreateView from either the customer model or the salesman model plus
         * intent extras, and copied into every order that processOrder builds.
         */
        private String CompanyName, WholesaleId, CreatedBy, PlacedBy, CustomerId, PriceCategory;
        /**
         * Free-text order note, empty until the note dialog sets it; a non-empty note alone is
         * enough for processOrder to accept an order.
         */
        private String note = "";
        private SalesmanModel salesmanModel;
        /**
         * Zero means no suggestion is currently chosen; the text listener resets it on every edit
         * and the item listeners set it, and the typed-text path of addProduct only adds an item
         * whose ItemId equals it.
         */
        private long selectedItemId;

        /**
         * One preferences file holds the catalog cache keyed by WholesaleId, its expiry under
         * WholesaleId plus "_cachedate", and the saved orders.
         */
        public static final String PREFS_NAME = "WS_Product";
        /**
         * Holds only the "WIdDays" setting, the number of days a freshly loaded catalog stays
         * cached.
         */
        public static final String PREFS_NAME_DAY = "WS_DAY";
        /**
         * Equal to the scanner library's request code, the code whose results parseActivityResult
         * accepts.
         */
        public static final int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
        /**
         * Each task reference is set when the task starts and cleared on completion or
         * cancellation; doInBackground uses it to cancel its own task on failure.
         */
        private ServiceTask mServiceTask = null;
        private SendOrderServiceTask mSendOrderServiceTask = null;
        public PlaceholderFragment() {
        }

        private void showHome() {
            Intent intent = new Intent(getActivity(), CustomerActivity.class);
            startActivity(intent);
        }
        private void showSalesman() {
            Intent intent = new Intent(getActivity(), SalesmanActivity.class);
            startActivity(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_sorder, container, false);
            // Stored for the whole fragment and used for toasts, preferences and adapters,
            // including from the task callbacks.
            context = inflater.getContext();
            gcontainer = container;

            // These four views are looked up in the activity's container rather than in rootView;
            // GetNextfourImages looks them up again in gcontainer before loading images.
            list_image1 = (ImageView) container.findViewById(R.id.list_image1);
            list_image2 = (ImageView) container.findViewById(R.id.list_image2);
            list_image3 = (ImageView) container.findViewById(R.id.list_image3);
            list_image4 = (ImageView) container.findViewById(R.id.list_image4);

            // The logged-in customer model decides below whether this is a customer order or a
            // salesman order.
            model = CustomerModel.getCustomer(context);
            WholesaleId = (String) getActivity().getIntent().getSerializableExtra("WholesaleId");
            CompanyName = (String) getActivity().getIntent().getSerializableExtra("CompanyName");
            //replace CompanyName if it contains html code
            CompanyName = CompanyName.replace("&amp;", "&");
            getActivity().setTitle(CompanyName);

            // Salesman mode: the customer and price category come from the starting intent, and
            // CreatedBy is the salesman's wholesale id. Customer mode: the customer's own id is
            // used for both CustomerId and CreatedBy.
            if (model == null || model.getUserName().isEmpty()) {
                salesmanModel = SalesmanModel.getSalesman(context);
                CustomerId = (String) getActivity().getIntent().getSerializableExtra("CustomerId");
                CreatedBy = salesmanModel.getWholesaleId();
                PlacedBy = salesmanModel.getUserName();
                PriceCategory = (String) getActivity().getIntent().getSerializableExtra("PriceCategory");

            } else {
                CreatedBy = model.getCustomerID();
                PlacedBy = model.getUserName();
                CustomerId = model.getCustomerID();
                PriceCategory = model.getPriceCategory();

            }
            mFormView = rootView.findViewById(R.id.sorder_form);
            // Status views come from the container while the form view comes from rootView;
            // ProgressBarHelper toggles between them.
            mStatusView = container.findViewById(R.id.sorder_status);
            mStatusMessageView = (TextView) container.findViewById(R.id.sorder_status_message);
            progressBarHelper = new ProgressBarHelper(context, mStatusView, mFormView);
            // Progress stays visible until ServiceTask's onPostExecute or onCancelled hides it.
            progressBarHelper.showProgress(true);

            // load spinner for delivery method
            deliverySpinner = (Spinner) rootView.findViewById(R.id.deliverymethod_spinner);
            // Spinner choices come from the deliveryMethod_array resource; processOrder sends the
            // selected item's text as DeliveryMethod.
            ArrayAdapter<CharSequence> deliveryAdapter = ArrayAdapter.createFromResource(context,
                    R.array.deliveryMethod_array, android.R.layout.simple_spinner_item);
            deliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            deliverySpinner.setAdapter(deliveryAdapter);

            autoCompView = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.autoCompleteProduct);
            // The clearable text view receives the input method manager, presumably to control the
            // soft keyboard itself.
            autoCompView.setInputMethodManager((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));


            searchBtn = (Button) rootView.findViewById(R.id.search_button);
            // Because the text watcher dismisses the drop-down on every edit, this button is what
            // makes the suggestion list appear.
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (autoCompView.getText().length() > 0) {
                        InputMethodManager in =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(autoCompView.getWindowToken(), 0);
                        // Shows suggestions for the current text after the keyboard is hidden so
                        // the list is not covered.
                        autoCompView.showDropDown();
                    } else {
                        Toast.makeText(context, "Please type item description or scan for item UPC barcode."
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The drop-down is dismissed on every text change, so suggestions appear only when the
            // search button is pressed, not while typing. Changed text also forgets the picked
            // suggestion; picking one sets the text first and then selectedItemId.
            autoCompView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    selectedItemId = 0;
                    autoCompView.dismissDropDown();
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                    autoCompView.dismissDropDown();
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    autoCompView.dismissDropDown();
                }
            });
            // The keyboard's search action only hides the keyboard; unlike the search button it
            // does not open the drop-down.
            autoCompView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Accepts both the custom search id and the standard IME search action; the
                    // action is reported handled only when there is text to search.
                    if (id == R.id.search || id == EditorInfo.IME_ACTION_SEARCH) {
                        if (autoCompView.getText().length() > 0) {
                            InputMethodManager in =
                                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(autoCompView.getWindowToken(), 0);
                            handled = true;
                        } else {
                            Toast.makeText(context, "Please type item description or scan for item UPC barcode."
                                    , Toast.LENGTH_SHORT).show();
                        }

                    }
                    return handled;
                }
            });

            // Records the suggestion's row id, which addProduct compares with each catalog row's
            // ItemId parsed as a long.
            autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedItemId = id;

                }
            });
            // Selection by keyboard or trackball records the id the same way as a click.
            autoCompView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedItemId = id;

                    } catch (Exception ex) {
                        Toast.makeText(context, "error:" + position + "-" + ex.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            scanBtn = (Button) rootView.findViewById(R.id.scan_button);
            formatTxt = (TextView) rootView.findViewById(R.id.scan_format);
            contentTxt = (TextView) rootView.findViewById(R.id.scan_content);

            // Starts the barcode scanner; its result comes back in onActivityResult.
            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchIntentIntegrator();

                }
            });
            //Add to Cart Button
            Button addToCartBtn = (Button) rootView.findViewById(R.id.addToCart_button);
            // Adds whatever suggestion was picked; the typed text itself only has to be non-empty,
            // since addProduct matches by selectedItemId in this mode.
            addToCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (autoCompView.getText().length() > 0) {
                        InputMethodManager in =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(autoCompView.getWindowToken(), 0);
                        autoCompView.dismissDropDown();
                        // isBarCode false selects the Description column and id matching.
                        addProduct(autoCompView.getText().toString(), false);
                    } else {
                        Toast.makeText(context, "Please type item description or scan for item UPC barcode."
                                , Toast.LENGTH_SHORT).show();
                    }


                }
            });


            cartTotalTextView = (TextView) rootView.findViewById(R.id.cartTotal);
            shoppingCartListView = (ListView) rootView.findViewById(R.id.shoppingCartListView);
            // Must run after cartTotalTextView is found, because the cart adapter is given that
            // view.
            displayShoppingCartListView();

            //note Button
            Button addNoteBtn = (Button) rootView.findViewById(R.id.note_button);
            // The dialog starts with the current note, so OK replaces the whole note with the
            // edited text and Cancel leaves it unchanged.
            addNoteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EditText input = new EditText(context);
                    input.setTextColor(getResources().getColor(R.color.colorAccentMain));
                    input.setText(note);
                    new AlertDialog.Builder(context ,R.attr.customAlertDialogStyle)
                            .setTitle("Order Note")
                            .setView(input)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    note = input.getText().toString();

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    }).show();
                }
            });

            //Send Button
            Button sendBtn = (Button) rootView.findViewById(R.id.send_button);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true sends the order to the server right away.
                    processOrder(true);
                }
            });
            //Save For Later Button
            Button saveBtn = (Button) rootView.findViewById(R.id.save_button);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // false stores the order in preferences instead of sending it.
                    processOrder(false);
                }
            });

            // Runs last, so every view and listener that the task callbacks touch already exists
            // when loading finishes.
            getData();

            return rootView;
        }

        /**
         * Scans jsonArray in order and adds the first matching row to the cart with quantity 1;
         * barcode mode compares the UPCCode column with the scanned text, text mode compares
         * ItemId with selectedItemId. Any exception, including a catalog that has not loaded yet,
         * ends in the generic cannot-add toast.
         */
        private void addProduct(String result ,boolean isBarCode){
            if (result.isEmpty()) {
                Toast.makeText(context, "Please type item description or scan for item UPC barcode."
                        , Toast.LENGTH_SHORT).show();
            } else {
                try {
                    boolean isItemExist=false;
                    String columnName = "";
                    if (isBarCode)
                        columnName = "UPCCode";
                    else
                        columnName = "Description";

                    // Suggestion text may carry a price suffix, so everything from " - $" on is
                    // cut off: "Cola 12oz - $5.99" becomes "Cola 12oz". Only the barcode
                    // comparison uses descriptionOnly.
                    String[] arraySplit = result.replace(" - $", "ZZZZ").split("ZZZZ");
                    String descriptionOnly = arraySplit[0];

                    // Each row is fetched again by index for every field read inside the loop.
                    for (int kount = 0; kount < jsonArray.length(); kount++) {
                        String content = jsonArray.getJSONObject(kount).getString(columnName);
                        String itemId = jsonArray.getJSONObject(kount).getString("ItemId");
                        //replace html entity in the content
                        if (content.contains("&amp;")) {
                            // Unescaping "&amp;" lets catalog text that came HTML-escaped compare
                            // equal to plain scanned or typed text.
                            content = content.replace("&amp;", "&");
                        }
                        // Scanned codes match case-insensitively, so "abc123" finds a row whose
                        // UPCCode is "ABC123".
                        if (isBarCode) {
                            if (content != null) {
                                if (content.equalsIgnoreCase(descriptionOnly)) {
                                    // A scan clears any suggestion picked earlier, so a later Add
                                    // to Cart does not add that item again.
                                    selectedItemId = 0;
                                    String IsOnSale = jsonArray.getJSONObject(kount).getString("IsOnSale");
                                    String SalePrice = jsonArray.getJSONObject(kount).getString("SalePrice");
                                    String priceString = jsonArray.getJSONObject(kount).getString("UnitPrice");
                                    double price;

                                    // Price category 2 uses Price1, 3 uses Price2, 4 uses Price3
                                    // and 5 uses Price4; any other category keeps UnitPrice. For
                                    // category 3 with Price2 "4.75" and UnitPrice "5.00",
                                    // priceString becomes "4.75".
                                    if (PriceCategory.equalsIgnoreCase("2")) {
                                        String Price1 = jsonArray.getJSONObject(kount).getString("Price1");
                                        if (Price1 != "null" && Price1 != null)
                                            priceString = Price1;
                                    } else if (PriceCategory.equalsIgnoreCase("3")) {
                                        String Price2 = jsonArray.getJSONObject(kount).getString("Price2");
                                        if (Price2 != "null" && Price2 != null)
                                            priceString = Price2;

                                    } else if (PriceCategory.equalsIgnoreCase("4")) {
                                        String Price3 = jsonArray.getJSONObject(kount).getString("Price3");
                                        if (Price3 != "null" && Price3 != null)
                                            priceString = Price3;


                                    } else if (PriceCategory.equalsIgnoreCase("5")) {
                                        String Price4 = jsonArray.getJSONObject(kount).getString("Price4");
                                        if (Price4 != "null" && Price4 != null)
                                            priceString = Price4;
                                    }

                                    // The sale price wins unless IsOnSale is "false" in any case:
                                    // IsOnSale "true", SalePrice "3.99" and priceString "4.75"
                                    // give 3.99. A price string that is not numeric makes
                                    // Double.valueOf throw, which ends in the catch toast.
                                    if ((IsOnSale != "null" && !"false".equalsIgnoreCase(IsOnSale) && SalePrice != "null")) {
                                        price = Double.valueOf(SalePrice);
                                    } else {
                                        price = Double.valueOf(priceString);
                                    }
                                    String description = jsonArray.getJSONObject(kount).getString("Description");
                                    // The whole catalog row travels with the product, because
                                    // processOrder later reads ItemNumber, CategoryId, FamilyId,
                                    // IsOnSale and SalePrice from it.
                                    Product product = new Product(itemId, description, price, 1, jsonArray.getJSONObject(kount));
                                    shoppingCartAdapter.addProductToList(product);
                                    isItemExist=true;
                                    break;
                                }
                            }
                        } else {
                            // An ItemId that does not parse leaves id at 0, which can never equal
                            // a non-zero selectedItemId, so that row is skipped.
                            long id = 0;
                            try {
                                id = Long.parseLong(itemId);
                            } catch (Exception ex) {
                            }
                            // With nothing picked from the suggestions the loop adds nothing, and
                            // the text-mode failure toast follows.
                            if (selectedItemId != 0) {
                                if (selectedItemId == id) {
                                    String description = content;
                                    String IsOnSale = jsonArray.getJSONObject(kount).getString("IsOnSale");
                                    String SalePrice = jsonArray.getJSONObject(kount).getString("SalePrice");
                                    String priceString = jsonArray.getJSONObject(kount).getString("UnitPrice");
                                    double price;
                                    if (PriceCategory.equalsIgnoreCase("2")) {
                                        String Price1 = jsonArray.getJSONObject(kount).getString("Price1");
                                        if (Price1 != "null" && Price1 != null)
                                            priceString = Price1;

                                    } else if (PriceCategory.equalsIgnoreCase("3")) {
                                        String Price2 = jsonArray.getJSONObject(kount).getString("Price2");
                                        if (Price2 != "null" && Price2 != null)
                                            priceString = Price2;

                                    } else if (PriceCategory.equalsIgnoreCase("4")) {
                                        String Price3 = jsonArray.getJSONObject(kount).getString("Price3");
                                        if (Price3 != "null" && Price3 != null)
                                            priceString = Price3;

                                    } else if (PriceCategory.equalsIgnoreCase("5")) {
                                        String Price4 = jsonArray.getJSONObject(kount).getString("Price4");
                                        if (Price4 != "null" && Price4 != null)
                                            priceString = Price4;
                                    }


                                    if ((IsOnSale != "null" && !"false".equalsIgnoreCase(IsOnSale) && SalePrice != "null")) {
                                        price = Double.valueOf(SalePrice);
                                    } else {
                                        price = Double.valueOf(priceString);
                                    }
                                    Product product = new Product(itemId, description, price, 1, jsonArray.getJSONObject(kount));
                                    shoppingCartAdapter.addProductToList(product);
                                    isItemExist=true;
                                    break;
                                }
                            }
                        }
                    }
                    // Barcode misses get a not-found message, while text misses point the user to
                    // the note as a fallback.
                    if (isBarCode && !isItemExist) {
                        Toast.makeText(context, "UPC barcode was not found in the wholesale database."
                                , Toast.LENGTH_LONG).show();
                    } else if((!isBarCode) && !isItemExist){
                        Toast.makeText(context, "Unable to add product to cart. Please contact App administrator." +
                                " You can still type the product into Notes using the Add Note button"
                                , Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    Toast.makeText(context, "Unable to add product to cart. Please contact App administrator." +
                            " You can still type the product into Notes using the Add Note button"
                            , Toast.LENGTH_LONG).show();
                }
            }
        }


        /**
         * Starts an empty cart and a fresh adapter bound to the list and the total view;
         * everything added later goes through shoppingCartAdapter.
         */
        private void displayShoppingCartListView() {
            productList = new ArrayList<Product>();
            // create the adapter by passing products list array
            shoppingCartAdapter = new ShoppingCartAdapter(context,
                    R.layout.fragment_cart_row_layout, productList, cartTotalTextView);
            // assign adapter to the cart products list view
            shoppingCartListView.setAdapter(shoppingCartAdapter);
        }


        private void launchIntentIntegrator() {
            // forSupportFragment makes the scan result return to this fragment's onActivityResult
            // rather than only to the activity.
            IntentIntegrator.forSupportFragment(this).initiateScan();
        }


        /**
         * Adds the scanned barcode's product to the cart.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // parseActivityResult yields null for request codes other than the scanner's, so any
            // other result falls to the no-scan toast.
            IntentResult scanningResult =
                    IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                String scanFormat = scanningResult.getFormatName();
                formatTxt.setText("FORMAT: " + scanFormat);
                contentTxt.setText("CONTENT: " + scanContent);

                // Contents are null when the scan is cancelled, and then nothing is added.
                if (scanContent != null) {
                    addProduct(scanContent, true);
                }
            } else {
                // Uses the application context so the toast does not depend on the fragment's own
                // context.
                Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                        "No scan data received!", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        private String getSavedOrderKey(int CustomerId, int WId) {
            // Customers with an id above 1 get one fixed key per customer and wholesaler, for
            // example "savedOrder-25-7", so saving again replaces the earlier saved order.
            String savedKey = "savedOrder-" + CustomerId + "-" + WId;
            // Ids of 1 or less get one of ten numbered slots instead, so several such orders can
            // be kept side by side.
            if (CustomerId <= 1) {
                boolean keyExist = false;
                // Reads every key in the shared preferences file to see which slots are taken.
                Map<String, ?> keys = JSONSharedPreferences.getAll(context, PREFS_NAME);

                // Tries slots 0 to 9 and returns the first unused one. If "savedOrder-g-0-1-7"
                // exists and no key uses slot 1, customer 1 at wholesaler 5 gets
                // "savedOrder-g-1-1-5". A slot counts as used whatever customer or wholesaler its
                // key names.
                for (int k = 0; k < 10; ++k) {
                    for (Map.Entry<String, ?> entry : keys.entrySet()) {
                        String key = entry.getKey();
                        // The first 14 characters are "savedOrder-g-" plus one slot digit, so slot
                        // k is in use if any key starts with that prefix; shorter keys never match.
                        if (key != null && !key.isEmpty() && key.regionMatches(true, 0, "savedOrder-g-" + k, 0, 14)) {
                            keyExist = true;
                            break;
                        } else {
                            keyExist = false;
                        }

                    }
                    // An occupied slot moves on to the next k; the first free slot returns
                    // immediately.
                    if (keyExist) {
                        continue;
                    } else {
                        savedKey = "savedOrder-g-" + k + "-" + CustomerId + "-" + WId;
                        return savedKey;
                    }
                }
                // With all ten slots taken, slot 0 is reused, so saving overwrites the order
                // stored there.
                savedKey = "savedOrder-g-0" + "-" + CustomerId + "-" + WId;

            }
            return savedKey;
        }

        /**
         * Builds the order payload from the cart and, when toSend is set, sends it; otherwise it
         * is saved for later under getSavedOrderKey. An order with only a note and no items is
         * still accepted.
         */
        private void processOrder(boolean toSend) {
            // This local list shadows the productList field and is the cart the adapter currently
            // holds.
            ArrayList<Product> productList = shoppingCartAdapter.getProductList();
            // Rejects an order only when both the cart and the note are empty.
            if (productList.isEmpty() && note.length() == 0) {
                Toast.makeText(context, "You have not added any item or note."
                        , Toast.LENGTH_LONG).show();
            } else {
                String productJSONList = "";
                String productString = "";
                String Description, CategoryId, FamilyId, IsOnSale, SalePrice = "";
                int Quantity = 1;
                String ItemNumber = "";
                String split = "-";
                String endOfLine = ":";
                try {
                    for (Product p : productList) {
                        Description = p.getItemModel().getString("Description");
                        CategoryId = p.getItemModel().getString("CategoryId");
                        FamilyId = p.getItemModel().getString("FamilyId");
                        ItemNumber = p.getItemModel().getString("ItemNumber");
                        IsOnSale = p.getItemModel().getString("IsOnSale");
                        SalePrice = p.getItemModel().getString("SalePrice");
                        Quantity = p.getQuantity();

                        // Each cart line is
                        // ItemNumber-CategoryId-FamilyId-IsOnSale-SalePrice-price-quantity
                        // followed by a colon. Item "A12", category "3", family "9", IsOnSale
                        // "false", SalePrice "null", price 5.0 and quantity 2 give
                        // "A12-3-9-false-null-5.0-2:".
                        productString = p.getItemModel().getString("ItemNumber") + split + p.getItemModel().getString("CategoryId")
                                + split + p.getItemModel().getString("FamilyId") + split + IsOnSale + split
                                + SalePrice + split + p.getPrice() + split + Quantity + endOfLine;
                        productJSONList = productJSONList + productString;

                    }

                    // Removes the last colon, so two lines read "L1:L2". The guard keeps a
                    // note-only order with an empty cart from calling substring with a negative
                    // end, and such an order sends an empty cartItems.
                    if (!productJSONList.isEmpty()) {
                        productJSONList = productJSONList.substring(0, productJSONList.length() - 1);
                    }
                    String gCompanyName = "", gAddress = "", gCity = "", gState = "", gZip = "", gPhone = "";
                    // Only customer id "1" fills the company, address, city, state, zip and phone
                    // from intent extras; every other order sends these fields as empty strings.
                    if (CustomerId.equalsIgnoreCase("1")) {
                        gCompanyName = (String) getActivity().getIntent().getSerializableExtra("gCompanyName");
                        gAddress = (String) getActivity().getIntent().getSerializableExtra("gAddress");
                        gCity = (String) getActivity().getIntent().getSerializableExtra("gCity");
                        gState = (String) getActivity().getIntent().getSerializableExtra("gState");
                        gZip = (String) getActivity().getIntent().getSerializableExtra("gZip");
                        gPhone = (String) getActivity().getIntent().getSerializableExtra("gPhone");
                    }
                    // The same object is sent or saved, and sendOrder reads these exact keys back,
                    // so renaming a key here means changing it there too.
                    JSONObject savedOrder = new JSONObject();
                    savedOrder.put("CustomerId", CustomerId);
                    savedOrder.put("WId", WholesaleId);
                    savedOrder.put("DeliveryMethod", deliverySpinner.getSelectedItem().toString());
                    savedOrder.put("Comment", note);
                    savedOrder.put("CompanyName", gCompanyName);
                    savedOrder.put("Address", gAddress);
                    savedOrder.put("City", gCity);
                    savedOrder.put("State", gState);
                    savedOrder.put("Zip", gZip);
                    savedOrder.put("Phone", gPhone);
                    savedOrder.put("CreatedBy", CreatedBy);
                    savedOrder.put("PlacedBy", PlacedBy);
                    // OrderId 0 is the value every order built here carries.
                    savedOrder.put("OrderId", 0);
                    savedOrder.put("cartItems", productJSONList);
                    if (toSend) {
                        boolean isOnline = true;
                        if (!isOnline) {
                            Toast.makeText(context, "Unable to send order. Please check your Internet connection. Otherwise, press 'Save' button to submit later."
                                    , Toast.LENGTH_LONG).show();
                        } else {
                            sendOrder(savedOrder);
                        }
                    } else {
                        // Both ids must parse as integers for the key; a non-numeric id throws,
                        // the catch shows the error, and nothing is saved.
                        JSONSharedPreferences.saveJSONObject(context, PREFS_NAME,
                                getSavedOrderKey(Integer.parseInt(CustomerId), Integer.parseInt(WholesaleId)), savedOrder);
                        Toast.makeText(context, "Order was saved for later.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(context, "Unable to process order. " + ex.getLocalizedMessage()
                            , Toast.LENGTH_LONG).show();
                }
            }
        }

        // Send the order to the server
        private void sendOrder(JSONObject savedOrder) {
            // Switches to the progress view with a processing message; SendOrderServiceTask's
            // callbacks switch back.
            mStatusMessageView.setText(R.string.progress_processing);
            progressBarHelper.showProgress(true);
            // The endpoint is the service base URL from resources with the order-placement path
            // appended.
            String url = getString(R.string.service_url);
            String JSONSetOrderPlacement = getString(R.string.JSONSetOrderPlacement);
            url += JSONSetOrderPlacement;
            String TokenId = getString(R.string.tokenid);

            try {
                String CustomerId = savedOrder.getString("CustomerId");
                String WholesaleId = savedOrder.getString("WId");
                String DeliveryMethod = savedOrder.getString("DeliveryMethod");
                String Comment = savedOrder.getString("Comment");
                String CompanyName = savedOrder.getString("CompanyName");
                String Address = savedOrder.getString("Address");
                String City = savedOrder.getString("City");
                String State = savedOrder.getString("State");
                String Zip = savedOrder.getString("Zip");
                String Phone = savedOrder.getString("Phone");
                String CreatedBy = savedOrder.getString("CreatedBy");
                String PlacedBy = savedOrder.getString("PlacedBy");
                String OrderId = savedOrder.getString("OrderId");
                String cartItems = savedOrder.getString("cartItems");

                // Builds a form-encoded body. Free-text fields are URL-encoded, while TokenId, the
                // ids, CreatedBy, OrderId and cartItems are appended as they are.
                String urlParameters = "TokenId=" + TokenId + "&CustomerId=" + CustomerId +
                        "&WholesaleId=" + WholesaleId + "&DeliveryMethod=" + URLEncoder.encode(DeliveryMethod, "UTF-8") +
                        "&Comment=" + URLEncoder.encode(Comment, "UTF-8") +
                        "&CompanyName=" + URLEncoder.encode(CompanyName, "UTF-8") +
                        "&Address=" + URLEncoder.encode(Address, "UTF-8") +
                        "&City=" + URLEncoder.encode(City, "UTF-8") + "&State=" + URLEncoder.encode(State, "UTF-8") +
                        "&Zip=" + URLEncoder.encode(Zip, "UTF-8") + "&Phone=" + URLEncoder.encode(Phone, "UTF-8") +
                        "&CreatedBy=" + CreatedBy + "&PlacedBy=" + URLEncoder.encode(PlacedBy, "UTF-8") +
                        "&OrderId=" + OrderId +
                        "&cartItems=" + cartItems;


                // The task receives the URL first and the body second, the order
                // WebServiceUtility.loadWebServiceFromNetwork is handed them in.
                mSendOrderServiceTask = new SendOrderServiceTask();
                String[] srvParameter = {url, urlParameters};
                mSendOrderServiceTask.execute(srvParameter);
            } catch (Exception ex) {
                Toast.makeText(context, "Unable to process order. " + ex.getLocalizedMessage()
                        , Toast.LENGTH_LONG).show();
                // No task was started on this path, so the progress view has to be hidden here.
                progressBarHelper.showProgress(false);
            }
        }

        private JSONArray shuffleArray(JSONArray array) {
            try {
                // An in-place Fisher-Yates shuffle that walks i from the last index down to 1, so
                // the array passed in is itself reordered and returned.
                for (int i = array.length() - 1; i > 0; i--) {
                    // Math.random() is in [0, 1), so j ranges from 0 to i inclusive: with i = 3, j
                    // is one of 0, 1, 2 or 3.
                    int j = (int) Math.floor(Math.random() * (i + 1));
                    // Simple swap
                    Object object = array.get(i);
                    array.put(i, array.get(j));
                    array.put(j, object);
                }
            } catch (Exception ex) {
                Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            return array;
        }

        private void GetNextfourImages() {

            // Shuffles the catalog itself, so the four specials chosen differ from load to load.
            JSONArray updateArray = shuffleArray(jsonArray);

            ArrayList<String> imageList = new ArrayList<String>();
            int count = 0;
            try {
                for (int z = 0; z < updateArray.length(); z++) {
                    // Stops once four images are collected, one for each image view.
                    if (count > 3)
                        break;
                    String imageSale = updateArray.getJSONObject(z).getString("SaleImage");
                    // Skips rows whose SaleImage is empty, the text "null", or contains a space.
                    if (imageSale != "" && !imageSale.equalsIgnoreCase("null")
                            && imageSale != null && !imageSale.contains(" ")) {
                        count++;
                        // Each image URL is built from the wholesaler id and the file name, in a
                        // per-wholesaler folder.
                        String imageUrl = "https://images.example/wholesale/Content/Specials/"
                                + WholesaleId + "/" + imageSale;
                        imageList.add(imageUrl);
                    }
                }


            } catch (Exception ex) {
                Toast.makeText(context, "json:" + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            if (imageList.size() > 0) {
                // The image views are found again in the container just before use, since
                // DownloadImageTask's onPostExecute writes into these fields.
                list_image1 = (ImageView) gcontainer.findViewById(R.id.list_image1);
                list_image2 = (ImageView) gcontainer.findViewById(R.id.list_image2);
                list_image3 = (ImageView) gcontainer.findViewById(R.id.list_image3);
                list_image4 = (ImageView) gcontainer.findViewById(R.id.list_image4);
                // Copies the list into an array because AsyncTask.execute takes varargs.
                String myUrl[] = new String[imageList.size()];
                for (int z = 0; z < imageList.size(); z++)
                    myUrl[z] = imageList.get(z);

                // Downloads run off the main thread; the bitmaps are set on the views in
                // onPostExecute.
                new DownloadImageTask().execute(myUrl);
            }

        }

        // Call the web service and load item data into the autocomplete control.
        private void getData() {
            String url = getString(R.string.service_url);
            String JSONGetItemsList = getString(R.string.JSONGetCustomItemsList);
            url += JSONGetItemsList;
            String TokenId = getString(R.string.tokenid);
            // The catalog request needs only the token and the wholesaler id.
            String urlParameters = "TokenId=" + TokenId + "&WholesaleId=" + WholesaleId;

            mServiceTask = new ServiceTask();
            String[] srvParameter = {url, urlParameters};
            // ServiceTask first checks the cache and calls the web service only when the cache is
            // empty or expired.
            mServiceTask.execute(srvParameter);


        }

        public class DownloadImageTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {

            /**
             * Downloads the URLs one after another and keeps the results in the same order. A
             * failed download adds null, since downloadImage catches its IOException; any other
             * exception stops the loop and keeps the bitmaps downloaded so far.
             */
            protected ArrayList<Bitmap> doInBackground(String... urls) {
                ArrayList<Bitmap> result = new ArrayList<Bitmap>();
                try {

                    // Result position z later goes to image view z + 1, so the URL order decides
                    // which view shows which image.
                    for (int i = 0; i < urls.length; i++)
                        result.add(downloadImage(urls[i]));


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(ArrayList<Bitmap> result) {

                // Nothing is drawn when the first image view is missing from the layout; at most
                // four results are used, one per view.
                if (result != null) {
                    if (list_image1 != null) {
                        // Index 0 goes to list_image1, 1 to list_image2, 2 to list_image3 and 3 to
                        // list_image4; a null bitmap leaves its view empty.
                        for (int z = 0; z < result.size(); z++) {
                            if (z == 0)
                            {
                                list_image1.setImageBitmap(result.get(z));
                            }
                            if (z == 1){
                                list_image2.setImageBitmap(result.get(z));}
                            if (z == 2)
                                list_image3.setImageBitmap(result.get(z));

                            if (z == 3)
                                list_image4.setImageBitmap(result.get(z));
                        }
                    }
                }
            }

            /**
             * Opens an HTTP connection, decodes the stream straight into a bitmap with
             * downsampling, and returns null if an IOException occurs.
             */
            private Bitmap downloadImage(String url) {
                Bitmap bitmap = null;
                BitmapFactory.Options bmOptions;
                bmOptions = new BitmapFactory.Options();
                // Downsampling asks the decoder for a smaller bitmap than the source, which limits
                // memory use for the specials images.
                bmOptions.inSampleSize = 6;
                bmOptions.inDither = false;                     //Disable Dithering mode
                bmOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                bmOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                // Gives the decoder a 32 KB scratch buffer to use during decoding.
                bmOptions.inTempStorage = new byte[32 * 1024];
                InputStream iStream = null;
                try {
                    URL url_value = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url_value.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    iStream = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(iStream, null, bmOptions);

                    iStream.close();
                    iStream = null;
                    bmOptions = null;

                    System.gc();
                    Runtime.getRuntime().gc();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

        }


        public class SendOrderServiceTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... urls) {
                // Stays null only if the network call returns null; the exception path replaces it
                // with the connection error text.
                String result = null;
                try {
                    result = WebServiceUtility.loadWebServiceFromNetwork(urls);
                } catch (Exception ex) {
                    // Reports the failure on the main thread and cancels this task, so onCancelled
                    // hides the progress.
                    WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                    mSendOrderServiceTask.cancel(true);
                    // Cancelling means onCancelled runs instead of onPostExecute, so the
                    // connection_error text returned here is never parsed.
                    result = context.getResources().getString(R.string.connection_error);
                }
                return result;

            }

            @Override
            protected void onPostExecute(final String result) {
                // Success is decided only by the Id in the response; Message is kept for the
                // failure toast.
                Boolean success = false;
                mSendOrderServiceTask = null;
                String Message = "";
                progressBarHelper.showProgress(false);
                if (result != null && !result.isEmpty()) {
                    try {
                        // A response that is not a JSON object leaves success false and produces
                        // only the generic failure toast.
                        Object json = new JSONTokener(result).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) json;
                            Message = jsonObject.getString("Message");
                            String Id = jsonObject.getString("Id");
                            String Succeed = jsonObject.getString("Succeed");
                            // Ids "-1" and "0" mean the order was not placed; such a response
                            // shows both the invalid-Id toast and the generic failure toast.
                            if (Id != null && !"-1".equals(Id) && !"0".equals(Id))
                                success = true;
                            else {
                                Toast.makeText(context, "An error has occured while sending the order." +
                                        " Response result found but invalid Id: " + Id + "  " + Message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "An error has occured while sending the order." +
                                e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "An error has occured while sending the order." +
                            " no response result found" + Message, Toast.LENGTH_SHORT).show();
                }

                // After a successful send the user is taken to the customer screen in customer
                // mode or the salesman screen in salesman mode.
                if (success) {
                    Toast.makeText(context, "Order was sent successfully. ", Toast.LENGTH_SHORT).show();
                    // Uses the same customer test as onCreateView, so the screen chosen matches
                    // the mode the order was created in.
                    if (model != null && !model.getUserName().isEmpty())
                        showHome();
                    else
                        showSalesman();
                } else {
                    Toast.makeText(context, "An error has occured while sending the order. " + Message, Toast.LENGTH_SHORT).show();
                }
                // Progress was already hidden at the start of this method; this call repeats it.
                progressBarHelper.showProgress(false);
            }


            @Override
            protected void onCancelled() {
                // Runs instead of onPostExecute after the self-cancel in doInBackground and resets
                // the task state.
                mSendOrderServiceTask = null;
                progressBarHelper.showProgress(false);
            }
        }


        public class ServiceTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... urls) {
                String result = null;
                try {
                    // read from the cache if any
                    jsonArray = JSONSharedPreferences.loadJSONArray(context, PREFS_NAME, WholesaleId);
                    // The cache date is an expiry date written by onPostExecute as today plus
                    // WIdDays, in MM/dd/yyyy.
                    String cacheDateString= JSONSharedPreferences.loadValue(context, PREFS_NAME,WholesaleId+"_cachedate");
                    SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date dateObj=new Date();
                    Date cacheDate=new Date();
                    // An empty or unparsable date leaves cacheDate at the current time, which
                    // makes the check below treat the cache as expired.
                    if(!cacheDateString.isEmpty()) {
                        Calendar c = Calendar.getInstance();
                        try {
                            c.setTime(curFormater.parse(cacheDateString));
                            cacheDate = new Date(c.getTimeInMillis());
                        } catch (Exception e) { // Manage exception
                            e.printStackTrace();
                        }

                    }

                    // The cache is used only while the current time is before the stored expiry
                    // day begins. With WIdDays 3 the stored day is three days after the load, and
                    // since the date parses to midnight the cache lasts a little over two days.
                    if (jsonArray == null || jsonArray.length()<=0 || !dateObj.before(cacheDate)) {
                        // read from Web Service
                        JSONSharedPreferences.removeProducts(context, PREFS_NAME,WholesaleId);
                        // Cached products are removed before the request, so a failed request
                        // leaves no cached catalog for the next attempt.
                        result = WebServiceUtility.loadWebServiceFromNetwork(urls);
                    } else {
                        // "DONE" tells onPostExecute that jsonArray was already filled from the
                        // cache and needs no parsing.
                        result = "DONE";
                    }
                } catch (Exception ex) {
                    // On failure the task cancels itself, so onCancelled hides the progress
                    // instead of onPostExecute.
                    WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                    mServiceTask.cancel(true);
                    result = context.getResources().getString(R.string.connection_error);
                }
                return result;

            }

            @Override
            protected void onPostExecute(final String result) {
                Boolean success = false;

                // Suggestions show prices in salesman mode, when no customer is logged in.
                Boolean showPrice = false;
                if (model == null || model.getUserName().isEmpty())
                    showPrice = true;

                // Cache hit: the adapter is built from the cached array, and neither the specials
                // images nor the expiry date are refreshed.
                if (result != null && !result.isEmpty() && result.equalsIgnoreCase("DONE")) {
                    // if data exist create adapter and set it to autocomplete textbox
                    adapter = new ProductAutoCompleteAdapter(context, jsonArray, showPrice, PriceCategory);
                    autoCompView.setAdapter(adapter);
                    progressBarHelper.showProgress(false);
                } else {
                    mServiceTask = null;

                    // Network path: the response counts as a catalog only if it parses as a
                    // non-empty JSON array.
                    if (result != null && !result.isEmpty()) {
                        try {
                            Object json = new JSONTokener(result).nextValue();
                            // Any other JSON shape leaves success false, and the autocomplete gets
                            // no adapter.
                            if (json instanceof JSONArray) {
                                jsonArray = (JSONArray) json;
                                if (jsonArray != null && jsonArray.length() > 0)
                                    success = true;
                            }

                        } catch (Exception e) {
                            progressBarHelper.showProgress(false);
                            e.printStackTrace();
                            progressBarHelper.showProgress(false);
                        }
                    }

                    if (success) {
                        // if data exist create adapter and set it to autocomplete textbox
                        adapter = new ProductAutoCompleteAdapter(context, jsonArray, showPrice, PriceCategory);
                        autoCompView.setAdapter(adapter);
                        // Caches the fresh catalog under the wholesaler id for later loads.
                        JSONSharedPreferences.saveJSONArray(context, PREFS_NAME, WholesaleId, jsonArray);

                        // The specials images load only after a fresh download, not on a cache
                        // hit.
                        GetNextfourImages();

                        // A missing WIdDays setting is stored as "3" and then read back, so the
                        // default is persisted for later loads.
                        String numOfDays= JSONSharedPreferences.loadValue(context, PREFS_NAME_DAY,"WIdDays");
                        if (numOfDays==null || numOfDays.isEmpty())
                        {
                            JSONSharedPreferences.saveValue(context, PREFS_NAME_DAY,"WIdDays","3");
                            numOfDays = JSONSharedPreferences.loadValue(context, PREFS_NAME_DAY,"WIdDays");
                        }
                        // The setting must be an integer; with "3" the expiry is three days from
                        // now.
                        int days=Integer.parseInt(numOfDays);
                        SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        Date dateObj=new Date();
                        Calendar c = Calendar.getInstance();
                        // Adds the days to the current time; formatting as MM/dd/yyyy then drops
                        // the time of day, which the parse in doInBackground reads back as
                        // midnight.
                        c.add(Calendar.DATE, days);
                        // Create a new Date object with the time set by the Calendar
                        Date futureDate = new Date(c.getTimeInMillis());
                        String dateInString = curFormater.format(futureDate);
                        // Stores the expiry beside the catalog so that doInBackground can check it
                        // on the next load.
                        JSONSharedPreferences.saveValue(context, PREFS_NAME,WholesaleId+"_cachedate",dateInString);

                    }
                    // The progress view is hidden on the network path whether or not the catalog
                    // loaded.
                    progressBarHelper.showProgress(false);
                }
            }

            @Override
            protected void onCancelled() {
                // Reached after the self-cancel in doInBackground; it clears the task reference
                // and restores the form view.
                mServiceTask = null;
                progressBarHelper.showProgress(false);
            }
        }

    }

}
