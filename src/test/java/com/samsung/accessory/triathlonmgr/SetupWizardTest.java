/*
 * Follows a fresh install from the launch activity. The launcher starts the main activity, and the
 * main activity starts SetupWizardFragmentActivity for a result, with the EULA page class named in
 * its "class" extra. On that page the right button stays off until the EULA box is checked.
 * Permissions are granted first, so no permission prompt stops the launch.
 */
package com.samsung.accessory.triathlonmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlonmgr.activity.TriathlonLaunchActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.setupwizard.SetupWizardEULAActivity;
import com.samsung.accessory.triathlonmgr.activity.setupwizard.SetupWizardFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppProcessRunner.class)
public class SetupWizardTest {

    @Test
    public void newInstallOpensEulaPageWhoseNextWaitsForTheEulaBox() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Constants.ALL_PERMISSONLIST);

        Robolectric.buildActivity(TriathlonLaunchActivity.class).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(TriathlonMainFragmentActivity.class.getName(), main.getComponent().getClassName());

        Activity mainActivity = Robolectric.buildActivity(TriathlonMainFragmentActivity.class, main).setup().get();
        // The wizard is started for a result, so it is read from the main activity and not from
        // the application.
        Intent wizard = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        assertEquals(SetupWizardFragmentActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(SetupWizardEULAActivity.class.getName(), wizard.getStringExtra("class"));

        Activity eula = Robolectric.buildActivity(SetupWizardFragmentActivity.class, wizard).setup().get();
        // Runs the work the wizard page posted before its buttons are read.
        ShadowLooper.idleMainLooper();
        Button next = eula.findViewById(R.id.buttonright);
        CheckBox eulaBox = eula.findViewById(R.id.eula_checkbox);
        assertFalse(next.isEnabled());

        // One click both checks the box and turns the next button on.
        eulaBox.performClick();
        assertTrue(eulaBox.isChecked());
        assertTrue(next.isEnabled());
    }
}
