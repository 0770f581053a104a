/*
 * At process start, after the base Application setup, hands the application to AdsHelper.setup.
 */
package apps.r.barometer;

import android.app.Application;

import apps.barometer.util.AdsHelper;

public class BarometerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdsHelper.setup(this);
    }
}
