/*
 * Turns a response body into T. It reads the body as a string, DES-decrypts it with the key when
 * one is set, and then parses the JSON with the Gson adapter. If decryption throws, the error is
 * printed and the undecrypted text is parsed instead. The body is closed even if parsing throws.
 */
package app.stats.secure.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.lorvera.free.puzzle.multiplayer.base.util.DesUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class DecryptResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final TypeAdapter<T> adapter;
    public final String key;

    public DecryptResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String s = value.string();
        if (!TextUtils.isEmpty(key)) {
            try {
                s = DesUtils.decrypt(s, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            return adapter.fromJson(s);
        } finally {
            value.close();
        }
    }
}
