/*
 * Fills in and submits the registration form reached from the login screen. A valid form creates
 * the customer and returns to the login screen; the new account then logs in with the company name
 * and state from the form. Invalid input is checked in order on a single form. First a short
 * password is flagged on the password field, then a mismatched confirmation on the confirm field.
 * Then a taken user name comes back from the server as a toast, and finally, with the backend
 * down, the submit is refused; none of these steps opens another screen.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterActivityTest extends AppTestBase {

    /** Opens the form from the login screen and fills it. */
    private RegisterActivity fill(String userName, String password, String confirmPassword) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // The form is built from the intent the Register button started, so it gets whatever
        // extras the login screen put in it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                waitForStarted(login, RegisterActivity.class)).setup().get();
        type(register, R.id.companyName_reg, "Bay & Co Grocers");
        type(register, R.id.address_reg, "9 Shore Rd");
        type(register, R.id.city_reg, "Toledo");
        ((Spinner) register.findViewById(R.id.state_reg_spinner)).setSelection(35);
        type(register, R.id.user_name_reg, userName);
        type(register, R.id.password_reg, password);
        type(register, R.id.confirm_password_reg, confirmPassword);
        return register;
    }

    @Test
    public void newCustomerIsCreatedAndTheLoginScreenOpens() throws Exception {
        RegisterActivity register = fill("baygrocer", "bay2026", "bay2026");
        register.findViewById(R.id.btnRegister).performClick();
        // Success returns to the login screen rather than logging in, so the test logs in
        // separately.
        waitForStarted(register, LoginActivity.class);

        logIn("baygrocer", "bay2026", CustomerActivity.class);
        CustomerModel customer = CustomerModel.getCustomer(app);
        assertEquals("Bay & Co Grocers", customer.getCompanyName());
        assertEquals("OH", customer.getState());
    }

    @Test
    public void takenUserNameShortAndMismatchedPasswordsAreRefused() throws Exception {
        RegisterActivity register = fill("baygrocer", "bay", "bay");
        register.findViewById(R.id.btnRegister).performClick();
        // "bay" is refused as a password before the confirmation is looked at.
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password_reg));

        type(register, R.id.password_reg, "bay2026");
        register.findViewById(R.id.btnRegister).performClick();
        // Once the password passes, its error is cleared. The same invalid-password string moves
        // to the confirmation field, which still holds "bay".
        assertNull(error(register, R.id.password_reg));
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.confirm_password_reg));

        type(register, R.id.user_name_reg, "corner");
        type(register, R.id.confirm_password_reg, "bay2026");
        register.findViewById(R.id.btnRegister).performClick();
        // With both passwords valid, the request goes out and the server answers that corner is
        // taken.
        waitForToast("The user name corner is already taken.");
        assertNull(shadowOf(register).getNextStartedActivity());

        takeBackendDown();
        register.findViewById(R.id.btnRegister).performClick();
        waitForRefusals(1);
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
