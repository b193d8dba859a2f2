/*
 * Tests EncryptedConverterFactory's Retrofit converters and EncryptUtils. Reply bodies are
 * decrypted with the key named by a method's @DesKey annotation, or parsed as plain JSON when no
 * annotation is given; request bodies are written as plain JSON, and EncryptUtils.encrypt
 * round-trips through DesUtils.decrypt with its private KEY.
 */
package com.lorvera.free.puzzle.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;
import com.lorvera.free.puzzle.multiplayer.base.util.DesUtils;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import app.boot.core.base.common.module.billing.db.PurchaseRecord;
import app.boot.core.net.crypto.EncryptUtils;
import app.stats.secure.annotation.DesKey;
import app.stats.secure.converter.EncryptedConverterFactory;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The stats transport: DES-encrypted mobile JSON out, replies decrypted where a method names a key.
 */
public class TransportTest {

    /**
     * A ResponseDTO body with code 20000 and content "[]", used both plain and encrypted.
     */
    private static final String JSON = "{\"code\":20000,\"content\":\"[]\"}";
    private final EncryptedConverterFactory factory = EncryptedConverterFactory.create();
    /**
     * Retrofit.Builder requires a base URL; the instance is only passed to the converter factory.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/").build();

    @DesKey("reply-key")
    public void encryptedReply() {
    }

    /**
     * Builds a reply converter for the given annotations and parses the body into a ResponseDTO.
     */
    private ResponseDTO read(Annotation[] annotations, String body) throws Exception {
        return (ResponseDTO) factory.responseBodyConverter(ResponseDTO.class, annotations, retrofit)
                .convert(ResponseBody.create(null, body));
    }

    @Test
    public void repliesAreDecryptedByTheMethodsKeyAndPlainOtherwise() throws Exception {
        Annotation[] withKey = getClass().getMethod("encryptedReply").getAnnotations();
        // Encrypted with the same key that the annotation names, so the converter can only parse
        // it by decrypting first.
        assertTrue(read(withKey, DesUtils.encrypt(JSON, "reply-key")).isSuccess());
        assertEquals("[]", read(new Annotation[0], JSON).getContent());
    }

    @Test
    public void requestBodiesAreJsonAndTheMobileJsonIsEncrypted() throws Exception {
        // requestBodyConverter returns a wildcard Converter, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        Converter<PurchaseRecord, RequestBody> converter = (Converter<PurchaseRecord, RequestBody>)
                factory.requestBodyConverter(PurchaseRecord.class, new Annotation[0], new Annotation[0], retrofit);
        // The arguments map to sku, orderId, purchaseToken, type and purchaseTime, in the JSON
        // order checked below.
        RequestBody body = converter.convert(new PurchaseRecord("sku1", "GPA.3", "tok3", 2, 9L));
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        assertEquals("{\"sku\":\"sku1\",\"orderId\":\"GPA.3\",\"purchaseToken\":\"tok3\",\"type\":2,\"purchaseTime\":9}",
                buffer.readUtf8());

        // The private static KEY is read by reflection to decrypt what encrypt produced.
        Field key = EncryptUtils.class.getDeclaredField("KEY");
        key.setAccessible(true);
        String encrypted = EncryptUtils.encrypt("{\"model\":\"x\"}");
        assertNotEquals("{\"model\":\"x\"}", encrypted);
        assertEquals("{\"model\":\"x\"}", DesUtils.decrypt(encrypted, (String) key.get(null)));
    }
}
