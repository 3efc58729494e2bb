/*
 * Verifies that purchase data was signed with the private half of the app's licence key. The
 * Base64 key is decoded into an X.509 RSA public key, and a SHA1withRSA verifier then checks the
 * Base64 signature over the data's UTF-8 bytes. The class keeps no state, so calls need no order
 * and may come from any thread.
 */
package com.obralix.iap;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of a purchase's data against the app's licence key, a Base64 X.509 RSA
 * public key.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False when any argument is empty or the signature doesn't match. A key that doesn't decode to
     * an RSA public key throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // Empty input is refused before the key is parsed, so an empty argument gives false even
        // with a key that would otherwise throw.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey;
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A Base64 error from decode and a key spec the RSA factory rejects both end here. A
            // bad key is therefore told apart from a bad signature by the exception, not by false.
            throw new IOException("Invalid licence key: " + e);
        }
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The data is verified as its UTF-8 bytes, so the signature must have been made over
            // that same encoding of the text.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A signature that is not Base64, or that the verifier rejects outright, counts as a
            // mismatch.
            return false;
        }
    }
}
