package com.soltevo.scv.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.springframework.web.util.UriUtils;

/**
 * Decodes object ids sent by the UI. The UI url-encodes an object URI twice, so after Spring has
 * decoded the request once the id still reads like "urn%253Ascv%253A...". Each method removes one
 * level: decodeParameter first (giving "urn%3Ascv%3A..."), then decodePathVariable (giving
 * "urn:scv:..."). The url-encoded object id at the end of the URI keeps its own encoding.
 */
public class ObjectIdUtil {

    /** One level of form decoding ("%XX" escapes, and '+' as a space); null stays null. */
    public static String decodeParameter(String parameter) {
        if (parameter == null) {
            return null;
        }
        return URLDecoder.decode(parameter, StandardCharsets.UTF_8);
    }

    /** One level of path decoding ("%XX" escapes only, a '+' is kept); null stays null. */
    public static String decodePathVariable(String pathVariable) {
        if (pathVariable == null) {
            return null;
        }
        return UriUtils.decode(pathVariable, StandardCharsets.UTF_8);
    }
}
