/*
 * Value object pairing a result code and message with optional JSON data, whose equals, hashCode
 * and toString cover all three fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtils;

import org.json.JSONObject;

public final class DesktopResult {

    public final int code;

    public final String message;

    public final JSONObject data;
    /**
     * Bits of defaultsMask override arguments: bit 2 discards message and uses "ok" for code 0 or
     * "error" otherwise, and bit 4 discards data and leaves it null. For example code 3
     * with mask 6 gives message "error" and no data, whatever was passed.
     */
    public DesktopResult(final int code, String message, final JSONObject data, final int defaultsMask) {
        if ((defaultsMask & 2) != 0) {
            message = code == 0 ? "ok" : "error";
        }
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
        this.message = message;
        this.data = (defaultsMask & 4) != 0 ? null : data;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this != obj) {
            boolean z = obj instanceof DesktopResult;
            if (z) {
                final DesktopResult desktopResult = (DesktopResult) obj;
                if (this.code == desktopResult.code && this.message.equals(desktopResult.message) && Intrinsics.areEqual(this.data, desktopResult.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the code hash times 31, folds in the message through HashUtils.combineHash,
        // then adds the data hash, or 0 when data is null.
        int iF = HashUtils.combineHash(this.message, Integer.hashCode(this.code) * 31, 31);
        JSONObject jSONObject = this.data;
        return iF + (jSONObject == null ? 0 : jSONObject.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("DesktopResult(code=");
        stringBuilder.append(this.code);
        stringBuilder.append(", message=");
        stringBuilder.append(this.message);
        stringBuilder.append(", data=");
        stringBuilder.append(this.data);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
