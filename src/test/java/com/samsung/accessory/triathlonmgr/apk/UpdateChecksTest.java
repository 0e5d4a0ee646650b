package com.samsung.accessory.triathlonmgr.apk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Update checks the main screen runs on start, against the update servers' stand-in. */
@RunWith(AppProcessRunner.class)
public class UpdateChecksTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    private Activity main;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
    }

    @After
    public void tearDown() {
        earbuds.dropLink();
        Earbuds.reset();
    }

    private void start() {
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
    }

    private boolean appVersionReads(int text) {
        TextView version = main.findViewById(R.id.menu_list_app_version_sub_txt);
        return host.app.getString(text).contentEquals(version.getText());
    }

    @Test
    public void newerAppOnTheServerIsAnnouncedInTheSettings() {
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
    }

    @Test
    public void sameAppVersionOnTheServerReadsLatest() {
        start();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.latest_version_installed)));
    }

    @Test
    public void newerFirmwareShowsTheUpdateCard() {
        host.updateServer.firmware.put("SM-R150FW", "R150XXU0AQB");
        start();
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_sw_update_card_layout).isShown()));
    }
}
