/*
 * Swaps a screen between a progress view and its form. showProgress(true) fades the status view in
 * and the form out, and false does the reverse. Once its fade ends, each view is set to GONE or
 * VISIBLE. The context and both views are fixed at construction.
 */
package com.brirovex.mob;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class ProgressBarHelper {

    private final View mFormView;
    private final View mStatusView;
    private final Context context;

    public ProgressBarHelper(Context ctx, View statusView, View formView){
        context = ctx;
        mFormView = formView;
        mStatusView = statusView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade length is the platform's short animation time.
            int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made VISIBLE before animating so the fade can be seen. Each end
            // listener then hides whichever view faded to alpha 0.
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mFormView.setVisibility(View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Older platforms switch visibility at once, with no fade.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
