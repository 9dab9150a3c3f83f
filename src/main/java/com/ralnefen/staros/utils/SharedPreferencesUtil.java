/*
 * Supplies a single cached handle to the private "staros_settings" preferences file and derives
 * password digests.
 */
package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SharedPreferencesUtil {
    private static SharedPreferences sp_setting;
    /**
     * The first call's context opens the file and caches it in a static field; later calls return
     * that same instance and ignore their context argument.
     */
    public static SharedPreferences getStarosInstance(Context context) {
        if(sp_setting == null ){
            sp_setting = context.getSharedPreferences("staros_settings",Context.MODE_PRIVATE);
            return sp_setting;
        }else{
            return sp_setting;
        }
    }

    /** Kept under "password_" + the account name: the password's SHA-256, salted with the name. */
    public static String passwordHash(String account, String password) {
        // The account is lowercased before hashing, so account names differing only in letter case
        // produce the same digest. A null account or password is not handled and throws
        // NullPointerException on the lowercasing or concatenation.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((account.toLowerCase() + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on Java platforms, so this branch is only a wrapper
            // for the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
