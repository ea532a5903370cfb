/*
 * Shadows the framework package manager so that package info requested with GET_SIGNATURES carries
 * one signature built from the embedded certificate whenever Robolectric reports none. Requests
 * without that flag, and packages that already have signatures, pass through unchanged.
 */
package com.zensatra.superplan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Robolectric installs the app unsigned; on a phone its package carries its signing certificate. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {
    /** A self-signed debug certificate (DER, base64): the app's package is signed with it. */
    private static final String DEBUG_CERT = "MIIBSjCB8qADAgECAgkA2m2sBqShIdYwCgYIKoZIzj0EAwIwGTEXMBUGA1UEAxMOU3RhcnRBcHAgZGVidWcwIBcNMjYxMjE2MTUyMDEwWhgPMjEyNjExMjIxNTIwMTBaMBkxFzAVBgNVBAMTDlN0YXJ0QXBwIGRlYnVnMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEkIz0pc+1USZ1UrI44eiKJ/JdiK1lqp+QK0w20Ix4u6l1/BIDQesqJzCQO044Gif9Y4LKOSyMBututJaITP+A1qMhMB8wHQYDVR0OBBYEFCw6SqC0rFgGEUajpM+O/P3SJw46MAoGCCqGSM49BAMCA0cAMEQCIESyFl6s+/rwUcm0a4090FWY4tcXG1Vdw6ssQPpBswEHAiBOC/8M/X3hy6bTvnzf1PC2mBM4e8500j1xIQeZHEddfw==";

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Starts from Robolectric's own answer, which throws NameNotFoundException for an unknown
        // package before any signature is added.
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Signatures are only filled in when the caller asked for them and none are present, so
        // existing ones are never replaced.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(DEBUG_CERT))};
        }
        return info;
    }
}
