/*
 * A confirmation screen shown after a password reset. Its checkmark animates each time the
 * activity resumes, and its single button opens LoginActivity and finishes this screen. When the
 * Axis configuration has a brand, it restyles the logo, checkmark, confirmation text, button and
 * window background.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;

public class LoginAfterPasswordResetActivity extends FragmentActivity {

    ImageView mCheckmark;
    View mContinueToLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_after_password_reset_activity);

        mContinueToLoginButton = findViewById(R.id.login_button_continue_to_log_in_after_password_reset);
        mContinueToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back to login
                Intent intent = new Intent(LoginAfterPasswordResetActivity.this, LoginActivity.class);
                // No intent flags are set, so a new LoginActivity is pushed. Finishing this screen
                // keeps it out of the back stack.
                LoginAfterPasswordResetActivity.this.startActivity(intent);
                LoginAfterPasswordResetActivity.this.finish();
            }
        });

        mCheckmark = (ImageView) findViewById(R.id.checkmark_done);

        // ui overrides
        Brand brand = DalnotixApplication.get(getApplication()).getAxisManager().getAxis().brand;
        if (brand != null) {
            ImageView logoView = findViewById(R.id.login_splash_logo);
            OrgUtils.loadBrandLogo(brand, logoView, this);
            OrgUtils.tintImage(brand, mCheckmark);

            TextView password_reset_text = findViewById(R.id.login_text_password_reset_confirmation);
            OrgUtils.tintText(brand, password_reset_text);

            // The cast requires the continue view in the layout to be a TextView; a Button also
            // qualifies.
            TextView loginButton = (TextView) mContinueToLoginButton;
            OrgUtils.applyTitleColorToBox(brand, loginButton);

            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading and starting the animation in onResume replays it whenever the user returns to
        // this screen, not only on first creation.
        Animation zoomAndFadeInCheckmark = AnimationUtils.loadAnimation(this, R.anim.zoom_and_fade_in);
        mCheckmark.startAnimation(zoomAndFadeInCheckmark);
    }
}
