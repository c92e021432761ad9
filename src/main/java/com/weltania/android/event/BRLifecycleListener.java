/*
 * Extends the Application activity lifecycle callbacks with three callbacks that Android delivers
 * only to the Activity itself. WeltaNiaApi passes these on by hand.
 */
package com.weltania.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道监听Activity的生命周期，以及Activity转交的权限、结果和配置回调
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration configuration);
}
