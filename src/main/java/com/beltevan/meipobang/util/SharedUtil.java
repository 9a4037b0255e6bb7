package com.beltevan.meipobang.util;

import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences 存取,AES 方法存的是加密后的值
 */
public class SharedUtil {
    // 本地存储加密用的密钥
    private static final byte[] KEY = "mpb_local_store!".getBytes();

    /**
     * Any type other than Long or Integer is stored through String.valueOf.
     */
    public static void commitInfo(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static void commitAESInfo(SharedPreferences sp, String key, String value) {
        // The stored value is Base64 of the AES output, one line with no wrapping.
        sp.edit().putString(key, aes(Cipher.ENCRYPT_MODE, value)).commit();
    }

    // 没有或解不开时返回 ""
    public static String getAESInfo(SharedPreferences sp, String key) {
        String value = sp.getString(key, "");
        if (value.equals("")) return "";
        // Changing KEY makes every value stored before unreadable, and those reads then return "".
        String info = aes(Cipher.DECRYPT_MODE, value);
        return info == null ? "" : info;
    }

    public static void clearInfo(SharedPreferences sp) {
        sp.edit().clear().commit();
    }

    /**
     * Any failure, including a key length other than 16, 24 or 32 bytes, returns null.
     */
    private static String aes(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
