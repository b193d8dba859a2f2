package app.boot.core.net.crypto;

import com.lorvera.free.puzzle.multiplayer.base.util.DesUtils;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

/**
 * Encrypts what the app sends to the stats server (DES, see DesUtils).
 */
public class EncryptUtils {

    private static final String KEY = "Lv9pZ2qR";

    /**
     * The encrypted text, or null when it cannot be encrypted.
     */
    public static String encrypt(String text) {
        try {
            return DesUtils.encrypt(text, KEY);
        } catch (Exception e) {
            LogUtil.e("EncryptUtils", "encrypt failed: " + e);
            return null;
        }
    }
}
