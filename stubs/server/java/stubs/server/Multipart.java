/*
 * Part of the stand-in of the app's server (see StubServer): reads a multipart/form-data body (the
 * app's photo uploads) into its parts.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Multipart {

    private Multipart() {
    }

    /** The parts of the call's multipart body by form field name; an error when it is none. */
    static Map<String, byte[]> parts(Call call) {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.toLowerCase(Locale.US).indexOf("boundary=");
        if (!type.toLowerCase(Locale.US).startsWith("multipart/") || at < 0) {
            throw ApiError.invalid("requestError", "file", "invalidFieldValue");
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the parts' bytes come back unchanged.
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String delimiter = "--" + boundary;
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (body.startsWith("--", headersStart)) {
                break;
            }
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = body.indexOf("\r\n" + delimiter, headersEnd < 0 ? headersStart : headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = body.substring(headersStart, headersEnd);
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    for (String param : line.split(";")) {
                        String trimmed = param.trim();
                        if (trimmed.startsWith("name=")) {
                            name = trimmed.substring(5).replace("\"", "");
                        }
                    }
                }
            }
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(call.raw, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }
}
