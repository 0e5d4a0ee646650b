// Host stand-in: Android reading the signer of a downloaded APK, which Robolectric's package
// parser cannot do for an archive. The signer is that of the APK's JAR signature, verified.
package com.samsung.accessory.triathlonmgr;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Only signatures is filled, and whatever the flags; Android also fills package name and version,
 * and gives signatures only when GET_SIGNATURES is asked.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowArchivePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        try (JarFile jar = new JarFile(archiveFilePath, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            if (manifest == null) {
                return null;
            }
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            Certificate[] signers = manifest.getCertificates();
            if (signers == null) {
                return null;
            }
            PackageInfo info = new PackageInfo();
            info.signatures = new Signature[] {new Signature(signers[0].getEncoded())};
            return info;
        } catch (IOException | GeneralSecurityException | SecurityException e) {
            return null;
        }
    }
}
