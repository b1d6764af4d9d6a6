/*
 * Turns a numeric error code and an optional message into a typed ad error. Codes 1 to 7 each
 * select one error kind and supply a default message only when the given one is null or empty.
 * Code 204 becomes no-fill with a fixed message. Codes 408 and 504 become timeouts, and every
 * other code becomes an internal error; these three cases build their text from the code and the
 * given message.
 */
package com.tornerel.tax.core;

import android.text.TextUtils;

import com.tornerel.tax.Strings;
import com.tornerel.tax.api.TorneRelAdError;

public class TorneRelAdsUtils {

    public static TorneRelAdError getAdError(int errorCode, String message) {
        // Example: code 3 with an empty message yields a no-fill error carrying the default text;
        // with a non-empty message, that message is kept as is.
        if (errorCode == 1) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{});
            }
            return TorneRelAdError.invalidRequest(message);
        }
        if (errorCode == 2) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{-98, 6});
            }
            return TorneRelAdError.networkError(message);
        }
        if (errorCode == 3) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{-91, 61});
            }
            return TorneRelAdError.noFill(message);
        }
        if (errorCode == 4) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{97, 110});
            }
            return TorneRelAdError.timeOut(message);
        }
        if (errorCode == 5) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{});
            }
            return TorneRelAdError.showFailedError(message);
        }
        if (errorCode == 6) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{});
            }
            return TorneRelAdError.noContent(message);
        }
        if (errorCode == 7) {
            if (TextUtils.isEmpty(message)) {
                message = Strings.decoder.decode(new byte[]{}, new byte[]{});
            }
            return TorneRelAdError.internalError(message);
        }
        // The caller's message is dropped here, and a fixed text is always used.
        if (errorCode == 204) {
            return TorneRelAdError.noFill(Strings.decoder.decode(new byte[]{}, new byte[]{}));
        }
        // Checked before the 500-and-above case, so 504 becomes a timeout rather than an internal
        // error. A null message is appended as the text null.
        if (errorCode == 408 || errorCode == 504) {
            return TorneRelAdError.timeOut(Strings.decoder.decode(new byte[]{}, new byte[]{}) + errorCode + Strings.decoder.decode(new byte[]{}, new byte[]{}) + message);
        }
        // Example: 503 passes every earlier check and ends here as an internal error.
        if (errorCode >= 500) {
            return TorneRelAdError.internalError(Strings.decoder.decode(new byte[]{}, new byte[]{}) + errorCode + Strings.decoder.decode(new byte[]{}, new byte[]{}) + message);
        }
        // Every remaining code, such as 0, negative values or 404, falls through to an internal
        // error that carries the code and message.
        return TorneRelAdError.internalError(Strings.decoder.decode(new byte[]{}, new byte[]{}) + errorCode + Strings.decoder.decode(new byte[]{}, new byte[]{}) + message);
    }
}
