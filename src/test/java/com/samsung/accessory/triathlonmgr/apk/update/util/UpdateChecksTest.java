package com.samsung.accessory.triathlonmgr.apk.update.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;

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
    public void chinesePhonesLookUpTheirServerHostFirst() {
        shadowOf((android.telephony.TelephonyManager) host.app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setSimOperator("46001");
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
        assertEquals(android.net.Uri.parse(System.getProperty("triathlon.china_url")).getEncodedAuthority(),
                host.app.getSharedPreferences("StubUtil", android.content.Context.MODE_PRIVATE).getString("cnVasURL", ""));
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

    /** The download runs with its progress dialog; an APK failing the signature check is not installed. */
    @Test
    public void apkWithAnotherSignatureIsNotInstalled() throws Exception {
        ShadowBuild.setBrand("samsung");
        try (InputStream in = getClass().getResourceAsStream("/update/update.apk")) {
            host.updateServer.apks.put(AppHost.PACKAGE, in.readAllBytes());
        }
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        host.updateServer.signatures.put(AppHost.PACKAGE, "12345");
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
        main.findViewById(R.id.menu_list_app_version_layout).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        Thread.sleep(600);
        screen.findViewById(R.id.app_version_btnUpdate).performClick();
        assertTrue(host.waitFor(() -> StubUtil.detailsDialog != null));
        assertTrue(host.waitFor(() -> !StubUtil.detailsDialog.isShowing()));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void otherPhonesOpenTheStorePages() throws InterruptedException {
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_app_version_layout).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        Thread.sleep(600);
        screen.findViewById(R.id.iconx_version_chk_btn_other).performClick();
        assertEquals("market://details?id=" + AppHost.PACKAGE, shadowOf(host.app).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.gear_version_chk_btn_other).performClick();
        assertEquals("market://details?id=com.samsung.android.app.watchmanager", shadowOf(host.app).getNextStartedActivity().getDataString());
    }
}
