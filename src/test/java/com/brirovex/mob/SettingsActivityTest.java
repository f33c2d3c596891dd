package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestBase {

    private static final String UPDATED = "Data was updated successfully. Changes will take effect after next login.";

    private JSONObject account(String userName, String password) throws Exception {
        return new JSONObject(call("Login", "UserName=" + userName + "&Password=" + Uri.encode(password)));
    }

    @Test
    public void eachRowOpensItsScreenAndLogoutReturnsToTheLoginScreen() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() == 6);
        Class<?>[] screens = {PersonalInfoActivity.class, GeneralInfoActivity.class, PasswordInfoActivity.class,
                CacheSettingsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(rows.getChildAt(i), i, 0);
            waitForStarted(settings, screens[i].asSubclass(android.app.Activity.class));
        }

        rows.performItemClick(rows.getChildAt(5), 5, 0);
        Intent login = waitForStarted(settings, LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(CustomerModel.getCustomer(app));
    }

    @Test
    public void personalAndGeneralInfoAreSavedThroughTheService() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("Michigan", ((Spinner) personal.findViewById(R.id.state_pi_spinner)).getSelectedItem());
        type(personal, R.id.companyName_pi, "");
        personal.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.error_field_required), error(personal, R.id.companyName_pi));
        type(personal, R.id.companyName_pi, "Corner Market & Deli");
        personal.findViewById(R.id.btnRegister).performClick();
        waitForStarted(personal, CustomerActivity.class);
        assertEquals(UPDATED, ShadowToast.getTextOfLatestToast());
        assertEquals("Corner Market & Deli", account("corner", "corner2026").getString("CompanyName"));

        GeneralInfoActivity general = Robolectric.buildActivity(GeneralInfoActivity.class).setup().get();
        assertEquals("ana@corner.example", text(general.getWindow().getDecorView(), R.id.emailAddress));
        type(general, R.id.fax, "616-555-0149");
        general.findViewById(R.id.btnRegister).performClick();
        waitForStarted(general, CustomerActivity.class);
        assertEquals("616-555-0149", account("corner", "corner2026").getString("Fax"));
    }

    @Test
    public void aNewPasswordNeedsTheCurrentOneAndAMatchingConfirmation() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        PasswordInfoActivity password = Robolectric.buildActivity(PasswordInfoActivity.class).setup().get();
        type(password, R.id.currentPassword, "guess");
        type(password, R.id.newPassword, "market2027");
        type(password, R.id.confirmNewPassword, "market2028");
        password.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.error_incorrect_password), error(password, R.id.currentPassword));
        assertEquals(app.getString(R.string.error_invalid_password), error(password, R.id.confirmNewPassword));

        type(password, R.id.currentPassword, "corner2026");
        type(password, R.id.newPassword, "market&2027");
        type(password, R.id.confirmNewPassword, "market&2027");
        password.findViewById(R.id.btnRegister).performClick();
        waitForStarted(password, LoginActivity.class);
        assertEquals("40", account("corner", "market&2027").getString("CustomerID"));
    }

    @Test
    public void withTheServiceDownContactPersonalAndPasswordScreensReportTheConnectionError() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        takeBackendDown();
        Robolectric.buildActivity(ContactUsActivity.class).setup();
        waitForRefusals(1);

        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        personal.findViewById(R.id.btnRegister).performClick();
        waitForRefusals(1);

        PasswordInfoActivity password = Robolectric.buildActivity(PasswordInfoActivity.class).setup().get();
        type(password, R.id.currentPassword, "corner2026");
        type(password, R.id.newPassword, "market2027");
        type(password, R.id.confirmNewPassword, "market2027");
        password.findViewById(R.id.btnRegister).performClick();
        waitForRefusals(1);
    }

    @Test
    public void cacheSettingsClearTheCachedItemsKeepSavedOrdersAndStoreTheDays() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        JSONSharedPreferences.saveJSONArray(app, "WS_Product", "25", new JSONArray("[{}]"));
        JSONSharedPreferences.saveValue(app, "WS_Product", "25_cachedate", "01/01/2099");
        JSONSharedPreferences.saveValue(app, "WS_Product", "savedOrder-40-25", "{}");
        CacheSettingsActivity cache = Robolectric.buildActivity(CacheSettingsActivity.class).setup().get();
        assertEquals("3", text(cache.getWindow().getDecorView(), R.id.cacheDays));

        type(cache, R.id.cacheDays, "7");
        cache.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Wholesale products cache successfully cleared and set to 7 day(s)", ShadowToast.getTextOfLatestToast());
        assertEquals("[savedOrder-40-25]", JSONSharedPreferences.getAll(app, "WS_Product").keySet().toString());
        assertEquals("7", JSONSharedPreferences.loadValue(app, "WS_DAY", "WIdDays"));
    }

    @Test
    public void contactUsShowsTheWholesalersRecord() throws Exception {
        logIn("corner", "corner2026", CustomerActivity.class);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        waitFor(() -> !text(contact.getWindow().getDecorView(), R.id.mCompanyName).isEmpty());
        android.view.View screen = contact.getWindow().getDecorView();
        assertEquals("Lakeview Wholesale", text(screen, R.id.mCompanyName));
        assertEquals("1200 Harbor Dr\nGrand Haven, MI, 49417", text(screen, R.id.mAddress));
        assertEquals("Tel: 616-555-0100", text(screen, R.id.mPhone));
        assertEquals("www.lakeview.example", text(screen, R.id.mWebSite));
    }
}
