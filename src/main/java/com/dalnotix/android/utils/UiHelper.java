/*
 * Shows dialogs and hides the soft keyboard. Plain alert dialogs are built with the AppCompat
 * builder and shown at once. Dialog fragments are built through AlertDialogFragmentBuilder and
 * added to a FragmentManager under a tag. The fragment, resource, titled and simple variants all
 * pass through showDialogFragment with customListener false, while showConfirmDialog passes
 * through showAlertDialog with cancelling allowed.
 */
package com.dalnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalnotix.android.AlertDialogFragment.AlertDialogFragmentBuilder;
import com.dalnotix.android.axis.R;

public abstract class UiHelper {

    /**
     * Hides the keyboard for the view using the context in which this method is called.
     *
     * @param context the {@link android.content.Context} in which this method is called
     * @param view the view for which the keyboard needs to be hidden
     */
    public static void hideKeyboard(final Context context, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.
                getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Flag 0 places no restriction on hiding; the keyboard is identified by the window the
        // view is attached to.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hide the keyboard from within a Fragment.
     *
     * @param fragment the {@link androidx.fragment.app.Fragment} for which the keyboard needs to be
     *                 hidden
     */
    public static void hideFragmentKeyboard(final Fragment fragment) {
        // The fragment must be attached and have a created view, since its activity and view are
        // passed straight on and the view is dereferenced.
        hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    public static void showAlertDialog(final Activity activity, final String title, final String message,
                                       final String positiveButtonLabel, final String negativeButtonLabel,
                                       final boolean allowDimiss, final DialogInterface.OnClickListener onPositiveButtonClick,
                                       final DialogInterface.OnClickListener onNegativeButtonClick) {

        // allowDimiss controls whether back or outside taps cancel the dialog; either listener may
        // be null, and a null label omits that button.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(allowDimiss)
                .setPositiveButton(positiveButtonLabel, onPositiveButtonClick)
                .setNegativeButton(negativeButtonLabel, onNegativeButtonClick);

        // show() creates and displays the dialog immediately in the activity's window.
        builder.show();
    }

    public static void showDialogFragment(final Context context, final FragmentManager fragmentManager,
            final String title, final String message, final String positiveButtonLabel,
            final String negativeButtonLabel, boolean customListener, final boolean finishAtDismiss,
            final String fragmentTag) {

        // Labels may be null here, because every wrapper below passes null for at least the
        // negative button.
        final AlertDialogFragmentBuilder builder =
                new AlertDialogFragmentBuilder(context);

        // Showing a fragment after the manager has saved its state throws IllegalStateException;
        // it is caught, so the dialog is simply not shown and the caller is not told.
        try {
            builder.setMessage(message)
                    .setTitle(title)
                    .setFinishAtDismiss(finishAtDismiss)
                    .setPositiveButtonText(positiveButtonLabel)
                    .setNegativeButtonText(negativeButtonLabel)
                    .setCustomListener(customListener)
                    .build()
                    .show(fragmentManager, fragmentTag);
        }
        catch (IllegalStateException exc) {
        }
    }

    public static void showFragmentDialog(final Fragment fragment,
            final String title, final String message, final boolean finishAtDismiss,
            final String fragmentTag) {

        // Uses the fragment's own manager and passes no button labels.
        showDialogFragment(fragment.getActivity(), fragment.getFragmentManager(), title, message,
                null, null, false, finishAtDismiss, fragmentTag);
    }

    public static void showResourceDialog(final FragmentActivity activity,
                                                     final int titleResource,
                                                     final int messageResource,
                                                     final boolean finishAtDismiss,
                                                     final String fragmentTag) {

        // Resource ids are resolved to strings before delegating, so invalid ids fail here.
        showDialogFragment(activity, activity.getSupportFragmentManager(),
                activity.getString(titleResource), activity.getString(messageResource),
                null, null, false, finishAtDismiss, fragmentTag);
    }

    public static void showConfirmDialog(final FragmentActivity activity, final String title,
                       final String message, final String positiveButton, final String negativeButton,
                       final DialogInterface.OnClickListener onPositiveClick,
                       final DialogInterface.OnClickListener onNegativeClick) {

        // Always cancelable; the caller's listeners handle both buttons.
        showAlertDialog(activity, title, message, positiveButton, negativeButton, true,
                onPositiveClick, onNegativeClick);
    }

    public static void showTitledDialog(final FragmentActivity activity, final String title,
            final String message, final String positiveButton, final boolean finishAtDismiss,
            final String fragmentTag) {

        // Supplies only a positive label and leaves the negative button unset.
        showDialogFragment(activity, activity.getSupportFragmentManager(), title, message,
                positiveButton, null, false, finishAtDismiss, fragmentTag);
    }

    public static void showSimpleDialog(final FragmentActivity activity, final String title,
                                        final String message, final boolean finishAtDismiss,
                                        final String fragmentTag) {

        // Uses the activity's support fragment manager and passes no button labels.
        showDialogFragment(activity, activity.getSupportFragmentManager(), title, message,
                null, null, false, finishAtDismiss, fragmentTag);
    }
}
