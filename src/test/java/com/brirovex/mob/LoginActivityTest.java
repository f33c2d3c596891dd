/*
 * Logs in through the login screen and checks where each account lands and what is stored. A
 * customer login keeps a customer model. A later salesman login stores a salesman model and leaves
 * no customer model behind. A missing password is flagged on the field before anything is sent,
 * and a wrong one shows the server's message, opens nothing and stores no customer.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void customerAndSalesmanLandOnTheirHomes() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        assertEquals("40", CustomerModel.getCustomer(app).getCustomerID());

        logIn("sam", "sam2026", SalesmanActivity.class);
        assertEquals("25", SalesmanModel.getSalesman(app).getWholesaleId());
        // The salesman login has cleared the customer model left by the first login.
        assertNull(CustomerModel.getCustomer(app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_login, "corner");
        login.findViewById(R.id.btnLogin).performClick();
        // With only the user name typed, the password field carries the required-field error.
        assertEquals(app.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.password_login)).getError().toString());

        type(login, R.id.password_login, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Invalid user name or password.");
        // A refused login must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(CustomerModel.getCustomer(app));
    }
}
