/*
 * Holds the login splash screen's root layout and its logo image, built by bind from an existing
 * view tree.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class LoginSplashBinding implements ViewBinding {
    /**
     * The root itself cast to RelativeLayout, the same object getRoot returns.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final ImageView loginSplashLogo;
    @NonNull
    private final RelativeLayout rootView;

    private LoginSplashBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rootLayout,
                               @NonNull ImageView loginSplashLogo) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.loginSplashLogo = loginSplashLogo;
    }

    @NonNull
    public static LoginSplashBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Cast first, so a root of another type fails with ClassCastException before the logo
            // lookup.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = R.id.login_splash_logo;
            ImageView loginSplashLogo = ViewBindings.findChildViewById(rootView, id);
            if (loginSplashLogo == null) {
                break missingId;
            }

            return new LoginSplashBinding((RelativeLayout) rootView, rootLayout, loginSplashLogo);
        }
        // Reached only when login_splash_logo is missing; the message names that id through
        // getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
