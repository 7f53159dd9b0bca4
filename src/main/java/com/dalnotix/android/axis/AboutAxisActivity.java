/*
 * Shows the about screen with the app's short version name in the header text. It locks to
 * portrait when the portrait_only resource is true. The toolbar is colored from the current axis
 * brand, or its close icon is tinted white when there is no brand.
 */
package com.dalnotix.android.axis;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.PackageInfoUtils;
import com.dalnotix.axis.Brand;

public class AboutAxisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before setContentView, so the layout is inflated for portrait
        // on portrait-only configurations.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_axis_about);

        TextView aboutTitle = (TextView) findViewById(R.id.about_axis_version);
        aboutTitle.setText(getString(R.string.axis_version, PackageInfoUtils.getShortVersionName(this)));

        setupToolbar();
    }

    /**
     * Setup the toolbar to contain the close button
     */
    private void setupToolbar() {
        // Set brand colors if available
    	Brand brand = DalnotixApplication.get(this).getAxisManager().getAxis().brand;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (brand != null) {
            toolbar.setBackgroundColor(brand.backgroundColorInt);
            toolbar.setTitleTextColor(brand.titleColorInt);

            // The navigation icon is tinted with the brand title color using MULTIPLY, so it
            // matches the title text.
            Drawable closeIcon = toolbar.getNavigationIcon();
            closeIcon.setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
        } else {
            Drawable closeIcon = toolbar.getNavigationIcon();
            int white = getResources().getColor(R.color.white);
            closeIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        }

        // The toolbar's navigation button acts as a close button and just finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setTitle(getString(R.string.about_dalnotix));
    }

}
