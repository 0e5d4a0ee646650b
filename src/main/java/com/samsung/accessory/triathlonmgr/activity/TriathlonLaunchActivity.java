/*
 * Launcher entry that clears every never-ask-again permission flag when all permissions in
 * Constants.ALL_PERMISSONLIST are granted. It then forwards the same launch intent, extras and
 * flags included, to TriathlonMainFragmentActivity and finishes itself.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;

public class TriathlonLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST)) {
            for (int i = 0 ; i < Constants.ALL_PERMISSONLIST.length ; i ++) {
                PermissionManager.setPermissionNeverAskAgain(this, Constants.ALL_PERMISSONLIST[i], false);
            }
        }

        Intent intent = getIntent();
        // setClass retargets the received intent, so its action, data and extras reach the main
        // activity unchanged.
        intent.setClass(this, TriathlonMainFragmentActivity.class);
        startActivity(intent);
        finish();
    }

}
