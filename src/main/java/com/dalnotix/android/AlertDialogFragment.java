/*
 * Shows a modal alert dialog whose title, message, button texts and flags live in the fragment's
 * argument Bundle, so they survive re-creation of the fragment. The nested builder writes those
 * values under fixed string keys, and onCreateDialog reads them back and wires the buttons. With
 * the custom-listener flag set, positive clicks are handed to the target fragment if one is set,
 * otherwise to the host activity, and one of them must implement the click interface. Without the
 * flag, the positive button just dismisses the dialog and can finish the activity. Negative clicks
 * reach a listener whenever one implements the interface.
 */
package com.dalnotix.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.axis.R;

public class AlertDialogFragment extends AppCompatDialogFragment
{

    /**
     * The tag passed back is the fragment's tag, so one listener can tell several dialogs apart;
     * onNegativeClick has an empty default, so implementers need only handle the positive button.
     */
    public interface OnAlertDialogClickListener
    {
        void onPositiveClick(DialogInterface dialog, int which, String tag);

        default void onNegativeClick(DialogInterface dialog, int which, String tag)
        {
        }
    }

    public static class AlertDialogFragmentBuilder
    {
        /**
         * Every fragment built by this builder gets this Bundle through setArguments;
         * onCreateDialog reads these keys back.
         */
        private Bundle arguments;
        /**
         * Only used by the int overloads, which resolve the resource ID to text at the moment they
         * are called.
         */
        private Context context;
        private boolean isCancelable;

        public AlertDialogFragmentBuilder(Context context)
        {
            // Dialogs start non-cancelable, so back presses and outside taps do not close them
            // unless setCancelable(true) is called.
            this.isCancelable = false;
            this.arguments = new Bundle();
            this.context = context;
        }

        public AlertDialogFragment build()
        {
            AlertDialogFragment f = new AlertDialogFragment();
            f.setArguments(arguments);
            f.setCancelable(isCancelable);
            return f;
        }

        public AlertDialogFragment buildWithTarget(Fragment targetFragment)
        {
            AlertDialogFragment f = new AlertDialogFragment();
            f.setArguments(arguments);
            // Request code 0; when the custom-listener flag is set, this target fragment receives
            // clicks in preference to the activity.
            f.setTargetFragment(targetFragment, 0);
            f.setCancelable(isCancelable);
            return f;
        }

        public AlertDialogFragmentBuilder setCancelable(boolean isCancelable)
        {
            this.isCancelable = isCancelable;
            return this;
        }

        public AlertDialogFragmentBuilder setFinishAtDismiss(boolean finishAtDismiss)
        {
            // Only the positive button acts on this, and only when no custom listener is
            // requested.
            this.arguments.putBoolean("com.dalnotix.android.AlertDialogFragment.finishAtDismiss", finishAtDismiss);
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(int resId)
        {
            // The resource is resolved right away, so the Bundle holds the text rather than the
            // ID.
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.msg", this.context.getString(resId));
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String msg)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.msg", msg);
            return this;
        }

        public AlertDialogFragmentBuilder setNegativeButtonText(int resId)
        {
            // The mere presence of this key decides whether a negative button is added at all.
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.negButtonText", this.context.getString(resId));
            return this;
        }

        public AlertDialogFragmentBuilder setNegativeButtonText(String msg)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.negButtonText", msg);
            return this;
        }

        public AlertDialogFragmentBuilder setPositiveButtonText(int resId)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.posButtonText", this.context.getString(resId));
            return this;
        }

        public AlertDialogFragmentBuilder setPositiveButtonText(String msg)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.posButtonText", msg);
            return this;
        }

        public AlertDialogFragmentBuilder setTitle(int resId)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.title", this.context.getString(resId));
            return this;
        }

        public AlertDialogFragmentBuilder setTitle(String title)
        {
            this.arguments.putString("com.dalnotix.android.AlertDialogFragment.title", title);
            return this;
        }

        public AlertDialogFragmentBuilder setCustomListener(boolean hasCustomListener)
        {
            // When true, the positive button delegates to the listener and returns before this
            // class's own dismiss and finish steps.
            this.arguments.putBoolean("com.dalnotix.android.AlertDialogFragment.customListener", hasCustomListener);
            return this;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Precondition: the fragment was made through the builder, so arguments exist; missing
        // string keys come back as null.
        BaseBundle args = getArguments();
        String title = args.getString("com.dalnotix.android.AlertDialogFragment.title");
        String msg = args.getString("com.dalnotix.android.AlertDialogFragment.msg");
        final boolean finishAtDismiss = args.getBoolean("com.dalnotix.android.AlertDialogFragment.finishAtDismiss", false);
        final boolean customListener = args.getBoolean("com.dalnotix.android.AlertDialogFragment.customListener", false);
        Fragment targetFragment = getTargetFragment();
        FragmentActivity activity = getActivity();
        // The dialog is built when no custom listener is requested, or when the target fragment or
        // the activity implements the interface. For example, with the flag true, no target, and
        // an activity that does not implement it, control falls through to the AssertionError
        // below.
        if (!customListener || (targetFragment != null && (targetFragment instanceof OnAlertDialogClickListener)) || (activity instanceof OnAlertDialogClickListener)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(title).setMessage(msg);
            // If no positive text was stored, the label falls back to the dismiss string resource.
            dialogBuilder.setPositiveButton(args.getString("com.dalnotix.android.AlertDialogFragment.posButtonText", getString(R.string.alert_dismiss_button_title)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The target fragment is tried first and the activity second; the early return
                    // skips the dismiss and finish steps below.
                    if (customListener) {
                        (AlertDialogFragment.this.getTargetFragment() != null ? (OnAlertDialogClickListener) AlertDialogFragment.this.getTargetFragment() : (OnAlertDialogClickListener) AlertDialogFragment.this.getActivity()).onPositiveClick(dialog, id, AlertDialogFragment.this.getTag());
                        return;
                    }
                    dialog.dismiss();
                    // Finishes the host activity after the dialog closes, when the builder asked
                    // for it.
                    if (finishAtDismiss) {
                        AlertDialogFragment.this.getActivity().finish();
                    }
                }
            });
            if (args.containsKey("com.dalnotix.android.AlertDialogFragment.negButtonText")) {
                dialogBuilder.setNegativeButton(args.getString("com.dalnotix.android.AlertDialogFragment.negButtonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Same target-then-activity order as the positive button, but here a
                        // listener that does not implement the interface is skipped silently, and
                        // the custom-listener flag plays no part.
                        Object listener = AlertDialogFragment.this.getTargetFragment() != null ? AlertDialogFragment.this.getTargetFragment() : AlertDialogFragment.this.getActivity();
                        if (listener instanceof OnAlertDialogClickListener) {
                            ((OnAlertDialogClickListener) listener).onNegativeClick(dialog, id, AlertDialogFragment.this.getTag());
                        }
                    }
                });
            }
            return dialogBuilder.create();
        }
        // Reached only when a custom listener was requested and neither the target fragment nor
        // the activity implements the interface.
        throw new AssertionError("Parent activity does not implement required interface OnAlertDialogClickListener");
    }

}
