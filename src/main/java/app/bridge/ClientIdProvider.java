/*
 * Returns a persistent client id kept in the "desktop_client" SharedPreferences under client_id,
 * with client_id_source recording how it was made. A stored id is reused only if it matches
 * clientIdPattern and a source exists; otherwise it is derived from the value androidIdReader
 * returns, by MD5 with the first byte set to 6, or, if that value is unusable or hashing fails,
 * made from 16 random bytes with the same first byte. Each new id is saved with its source.
 */
package app.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.sequence.ValueMapper;

import app.math.FloatClamp;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;

import util.GeneralUtils;

public abstract class ClientIdProvider {

    public static final ValueMapper androidIdReader = new ValueMapper(3);

    public static final SecureRandom secureRandom = new SecureRandom();

    public static final Regex clientIdPattern = new Regex("[0-9a-f]{32}");

    public static final Regex androidIdPattern = new Regex("[0-9A-Fa-f]{16}");

    public static String getClientId(final ContextWrapper contextWrapper) {
        String storedId;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("desktop_client", Context.MODE_PRIVATE);
        String derivedId = null;
        Object result = null;
        String savedId = sharedPreferences.getString("client_id", null);
        final Regex regex = clientIdPattern;
        if (savedId == null || !regex.matches(savedId)) {
            storedId = null;
        } else {
            storedId = savedId;
        }
        String source = sharedPreferences.getString("client_id_source", null);
        // An id without a recorded source, or a source without a valid id, falls through and is
        // replaced.
        if (source != null && storedId != null) {
            GeneralUtils.log("client id path: reused (source=" + source + ") value=" + GeneralUtils.mask(storedId));
            return storedId;
        }
        final String androidId = (String) androidIdReader.invoke(contextWrapper);
        // an Android ID is usable only if it is 16 hex digits and not all zeros
        boolean androidIdValid = false;
        // For example "0000000000000000" passes the length and pattern checks but has no nonzero
        // digit, so androidIdValid stays false and the random path runs.
        if (androidId != null && androidId.length() == 16 && androidIdPattern.matches(androidId)) {
            String strLowercase = androidId.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(strLowercase, "toLowerCase(...)");
            for (int i = 0; i < strLowercase.length(); i++) {
                if (strLowercase.charAt(i) != '0') {
                    androidIdValid = true;
                    break;
                }
            }
        }
        String message = "client id path: first-run, androidId valid=" + androidIdValid;
        Intrinsics.checkNotNullParameter(message, "message");
        if (androidIdValid) {
            Intrinsics.checkNotNull(androidId);
            Object hashed;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] bytes = androidId.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] digest = messageDigest.digest(bytes);
                // first byte 06 marks the id format
                digest[0] = 6;
                hashed = ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1) new ValueMapper(5));
            } catch (Throwable th) {
                hashed = FloatClamp.failure(th);
            }
            // When hashed is a Result.Failure, result stays null, so the random fallback below runs
            // instead of saving a derived id.
            if (!(hashed instanceof Result.Failure)) {
                result = hashed;
            }
            derivedId = (String) result;
            result = derivedId;
        }
        // Null here when the Android ID check failed or hashing gave no usable storedId.
        if (result != null) {
            sharedPreferences.edit().putString("client_id", derivedId).putString("client_id_source", "android_id").apply();
            GeneralUtils.log("client id path: derived from AndroidID value=" + GeneralUtils.mask(derivedId));
            return derivedId;
        }
        // Overwriting the first of 16 random bytes leaves 15 random bytes, the 120 bits named in
        // the log.
        byte[] randomBytes = new byte[16];
        secureRandom.nextBytes(randomBytes);
        randomBytes[0] = 6;
        final String randomId = ArraysKt.joinToString(randomBytes, "", "", "", -1, "...", (Function1) new ValueMapper(4));
        GeneralUtils.log("client id generated: fallback random (06 prefix, 120-bit): " + GeneralUtils.mask(randomId));
        // apply writes asynchronously; a later call reads back this id with source fallback and
        // reuses it if it matches clientIdPattern.
        sharedPreferences.edit().putString("client_id", randomId).putString("client_id_source", "fallback").apply();
        GeneralUtils.log("client id path: fallback random value=" + GeneralUtils.mask(randomId));
        return randomId;
    }
}
