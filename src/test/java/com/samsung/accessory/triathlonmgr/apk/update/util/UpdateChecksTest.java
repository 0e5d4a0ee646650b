/*
 * Tests the update checks the main activity starts, and what the app version screen offers. setUp
 * grants permissions, pairs earbuds and writes the connection preferences. Each test fills the
 * maps in host.updateServer (app versions, firmware, APK bytes, signatures) before start()
 * launches the main screen. Results are read from the settings tab's version text, the home update
 * card, started intents and sent broadcasts. signatureOf derives the signature string the install
 * check compares from the APK's own signing certificate.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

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

    /**
     * Tests fill updateServer before calling this, because launching is what starts the checks the
     * assertions then poll for.
     */
    private void start() {
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
    }

    /**
     * Compares the version subtitle to a string resource. It is used inside waitFor, so it is
     * evaluated again on each poll until the checks finish.
     */
    private boolean appVersionReads(int text) {
        TextView version = main.findViewById(R.id.menu_list_app_version_sub_txt);
        return host.app.getString(text).contentEquals(version.getText());
    }

    @Test
    public void newerAppOnTheServerIsAnnouncedInTheSettings() {
        // Version 2 counts as newer here. sameAppVersionOnTheServerReadsLatest puts no version and
        // expects the latest-version text.
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
    }

    @Test
    public void chinesePhonesLookUpTheirServerHostFirst() {
        // The SIM operator is set before start() so the launch takes the server-host lookup path
        // this test checks.
        shadowOf((android.telephony.TelephonyManager) host.app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setSimOperator("46001");
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
        // Only the encoded authority of the triathlon.china_url property is expected in the
        // cnVasURL preference of the StubUtil file; "" is the default if nothing was stored.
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
        // A firmware entry for this model key is enough for the home update card to be shown.
        host.updateServer.firmware.put("SM-R150FW", "R150XXU0AQB");
        start();
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_sw_update_card_layout).isShown()));
    }

    /** The download runs with its progress dialog; only an APK passing the signature check is installed. */
    @Test
    public void apkIsInstalledOnlyWithTheSignatureTheServerGives() throws Exception {
        // The brand is set before the version screen opens. otherPhonesOpenTheStorePages leaves it
        // unset and uses the store buttons instead.
        ShadowBuild.setBrand("samsung");
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/update/update.apk")) {
            apk = in.readAllBytes();
        }
        host.updateServer.apks.put(AppHost.PACKAGE, apk);
        host.updateServer.appVersions.put(AppHost.PACKAGE, 2);
        // This first signature does not match the APK, so the download must complete without
        // starting any install.
        host.updateServer.signatures.put(AppHost.PACKAGE, "12345");
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(host.waitFor(() -> appVersionReads(R.string.update_available)));
        main.findViewById(R.id.menu_list_app_version_layout).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        Thread.sleep(600);
        screen.findViewById(R.id.app_version_btnUpdate).performClick();
        assertTrue(host.waitFor(() -> StubUtil.detailsDialog != null));
        // The progress dialog must first appear and then close. Only then is the absence of a
        // started activity meaningful.
        assertTrue(host.waitFor(() -> !StubUtil.detailsDialog.isShowing()));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Now the server gives the APK's real signature, so the second download passes the check.
        host.updateServer.signatures.put(AppHost.PACKAGE, signatureOf(apk));
        Thread.sleep(600);
        screen.findViewById(R.id.app_version_btnUpdate).performClick();
        // The install is started for a result with the APK MIME type; the test polls, since the
        // download finishes asynchronously.
        assertTrue(host.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
            return next != null && "application/vnd.android.package-archive".equals(next.intent.getType());
        }));
    }

    /** The APK signer's signature bytes in decimal, as the update server lists them. */
    private static String signatureOf(byte[] apk) throws Exception {
        // Opened with verify set to true. An entry's certificates are only available after its
        // data has been read to the end, which is why readAllBytes runs before getCertificates.
        try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(apk), true)) {
            for (JarEntry entry; (entry = jar.getNextJarEntry()) != null; ) {
                jar.readAllBytes();
                if (entry.getName().equals("AndroidManifest.xml")) {
                    StringBuilder sb = new StringBuilder();
                    // Each signed byte of the first certificate's signature is appended in decimal
                    // without a separator; for example, bytes 48 and -2 give "48-2".
                    for (byte b : ((X509Certificate) entry.getCertificates()[0]).getSignature()) {
                        sb.append((int) b);
                    }
                    return sb.toString();
                }
            }
        }
        // Reached when no AndroidManifest.xml entry exists, so the test fails instead of comparing
        // against an empty string.
        throw new AssertionError("unsigned");
    }

    /** The connected, coupled earbuds are registered with the sell-out agent, once per earbud. */
    @Test
    public void eachEarbudIsRegisteredForSellOut() {
        start();
        // The sell-out status flag turning true marks the point after which the broadcasts are
        // collected.
        assertTrue(host.waitFor(() -> Util.getSellOutLoggingStatus(host.app)));
        Set<String> sent = new HashSet<>();
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.sec.android.soagent.ACCESSORY_INFO".equals(i.getAction())) {
                sent.add(i.getStringExtra("serial_number") + " " + i.getStringExtra("bt_address"));
            }
        }
        // The left serial pairs with ADDRESS and the right serial with the coupled address. Both
        // pairs are compared as one Set.
        assertEquals(Set.of(earbuds.serialLeft + " " + ADDRESS, earbuds.serialRight + " " + earbuds.coupledAddress), sent);
    }

    @Test
    public void otherPhonesOpenTheStorePages() throws InterruptedException {
        start();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_app_version_layout).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        Thread.sleep(600);
        // With no brand set, the version screen offers store buttons: this one opens the page for
        // this app's own package.
        screen.findViewById(R.id.iconx_version_chk_btn_other).performClick();
        assertEquals("market://details?id=" + AppHost.PACKAGE, shadowOf(host.app).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.gear_version_chk_btn_other).performClick();
        assertEquals("market://details?id=com.samsung.android.app.watchmanager", shadowOf(host.app).getNextStartedActivity().getDataString());
    }
}
