/*
 * Stand-in for Google Play services' sign-in (GoogleAuthUtil), which is not rebuilt here: it gives
 * a Google account on the device a stable id of its own, derived from the account name.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).toString();
            }
        }
        throw new GoogleAuthException("No Google account " + accountName + " on this device");
    }
}
