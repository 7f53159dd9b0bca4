/*
 * Shows an SSO login error screen. If a non-empty "error_message" extra is supplied, it replaces
 * the layout's default message, and a link leads back to WelcomeActivity and finishes this screen.
 * When the Axis configuration has a brand, it restyles the logo, both messages, the link and the
 * window background.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;

public class SSOLoginWebViewErrorActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_login_error_activity);

        // The activity must be started with at least one extra, because getExtras returns null for
        // an intent that has none.
        Bundle extras = getIntent().getExtras();
        TextView errorMessageView = (TextView) findViewById(R.id.sso_error_message);
        String errorMessage = extras.getString("error_message");
        // isEmpty covers both a missing extra (null) and an empty string, and in both cases the
        // layout's default message is kept.
        if (!TextUtils.isEmpty(errorMessage)) {
            errorMessageView.setText(errorMessage);
        }

        TextView returnToLoginMessageView = (TextView) findViewById(R.id.return_to_login_message);
        returnToLoginMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back to welcome
                Intent backToWelcomeIntent = new Intent(SSOLoginWebViewErrorActivity.this, WelcomeActivity.class);
                // The user goes back to WelcomeActivity, not to the login screen, and finishing
                // this activity removes the error screen from the back stack.
                SSOLoginWebViewErrorActivity.this.startActivity(backToWelcomeIntent);
                SSOLoginWebViewErrorActivity.this.finish();
            }
        });

        // ui overrides
        Brand brand = DalnotixApplication.get(this).getAxisManager().getAxis().brand;
        if (brand != null) {
            ImageView logoView = findViewById(R.id.login_splash_logo);
            OrgUtils.loadBrandLogo(brand, logoView, this);

            OrgUtils.tintText(brand, errorMessageView);

            TextView errorContactMessage = (TextView) findViewById(R.id.sso_error_contact_message);
            OrgUtils.tintText(brand, errorContactMessage);

            OrgUtils.applyTitleColorToBox(brand, returnToLoginMessageView);

            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

    }

}
