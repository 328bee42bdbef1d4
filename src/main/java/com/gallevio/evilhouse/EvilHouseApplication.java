/*
 * Application subclass whose onCreate adds nothing to the platform's default startup.
 */
package com.gallevio.evilhouse;

import android.app.Application;

public class EvilHouseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
