package com.epson.mtputter.purchase.util;

import android.text.TextUtils;
import android.util.Base64;

import com.epson.mtputter.util.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: the signature is an SHA1withRSA signature
 * of the data, made with the key whose public half (X.509, Base64) the app holds.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * @return true only when the data, its signature and the key are all present and the
     *         signature verifies
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails at once, so no key is parsed and no signature is checked.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogUtil.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Both Base64 strings use Base64.DEFAULT. A malformed key or signature throws, and the
            // catch below turns that into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // These bytes must equal the ones the store signed. On Android getBytes() uses UTF-8.
            sig.update(signedData.getBytes());
            // A signature that does not match returns false and throws nothing.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // An unreadable key or signature cannot verify anything.
            LogUtil.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
