/*
 * Turns each signing certificate of the named package into the 32 lower-case hex characters of its
 * MD5 and returns them as a set, so a caller can test for an expected value.
 */
package com.zendevan.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.HashSet;

/**
 * Reads the signing certificates of an installed package, each as the lower-case hex MD5 of the
 * certificate, the form of the "sign" values in the union login config.
 */
public class PackageSignatureVerifier {

    /**
     * A package that isn't installed makes getPackageInfo throw NameNotFoundException, which
     * leaves through the throws clause; a package with no signatures gives an empty set.
     */
    public static HashSet<String> getSignatures(Context context, String packageName) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
        HashSet<String> signatures = new HashSet<>();
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff keeps negative bytes to two digits, e.g. byte -1 becomes
                    // "ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                signatures.add(sb.toString());
            }
        }
        return signatures;
    }
}
