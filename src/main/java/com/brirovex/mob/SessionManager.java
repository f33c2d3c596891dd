package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;

/**
 * Ends the stored login.
 */
public class SessionManager {

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Clears the stored salesman and customer and opens the login screen on a cleared back stack.
     */
    public void logoutUser() {
        SalesmanModel.removeSalesman(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
