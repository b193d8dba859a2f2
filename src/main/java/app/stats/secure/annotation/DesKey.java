/*
 * Runtime-retained method annotation. EncryptedConverterFactory reads its value as the key for
 * decrypting that method's response, and an empty value means no decryption.
 */
package app.stats.secure.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * des 秘钥
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DesKey {

    String value() default "";
}
