/*
 * Computes the SHA-1 fingerprint of the app's signing certificate as colon-separated uppercase
 * hex.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHelper {
    private Context context;
 
    public SignatureHelper(Context c) {
        context = c;
        getSignatureSha1();
    }
 
    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept,
     * and single digits get a leading zero. Byte 10 becomes 0A, and byte -1, printed as ffffffff,
     * becomes FF, so the pair 10, -1 gives 0A:FF.
     */
    private String bytesToHexColon(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String temp = Integer.toHexString(bytes[i]);
            int len = temp.length();
            if (len == 1) {
                temp = "0" + temp;
            }
            if (len > 2) {
                temp = temp.substring(len - 2, len);
            }
            sb.append(temp.toUpperCase());
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
 
    public String getSignatureSha1() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is hashed.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole encoded certificate, giving 20 bytes and so 20
            // colon-separated pairs.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = bytesToHexColon(publicKey);
 
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // Null when the algorithm is unavailable or the certificate cannot be encoded; those
        // errors are only printed.
        return hexString;
    }
}
