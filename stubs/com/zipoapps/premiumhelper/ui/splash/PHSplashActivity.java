// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package com.zipoapps.premiumhelper.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.PremiumHelper;

/**
 * Stand-in for the SDK's splash screen, which cannot be had here: it shows no ad or offer and
 * hands straight on to the main activity that the configuration names.
 */
public class PHSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PremiumHelper.getConfiguration().mainActivity));
        finish();
    }
}
