/*
 * Checks the two decoders of ObjectIdUtil on a target URN that is encoded twice. decodeParameter
 * removes one layer and decodePathVariable the next. VscUriResolver then splits the URN into
 * vCenter id and object id. The object id is itself encoded once inside the URN, so its '+' and
 * '/' survive as data.
 */
package com.soltevo.scv.util;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ObjectIdUtilTest {

    /**
     * Form encoding with UTF-8: spaces become '+', and a literal '+' or '/' is escaped.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @Test
    public void aTwiceEncodedTargetDecodesToItsVCenterAndObjectId() {
        String uri = "urn:scv:scvmUI:BackupPolicy:vc-east-0001/" + encode("daily a+b/c");
        // Encoded twice and decoded once, the result must equal a single encoding of the URN.
        String once = ObjectIdUtil.decodeParameter(encode(encode(uri)));
        assertEquals(encode(uri), once);
        URI reference = URI.create(ObjectIdUtil.decodePathVariable(once));
        assertEquals(uri, reference.toString());
        VscUriResolver resolver = new VscUriResolver();
        assertEquals("vc-east-0001", resolver.getServerGuid(reference));
        // The object id comes back decoded, with the space, '+' and '/' of "daily a+b/c" restored.
        assertEquals("daily a+b/c", resolver.getObjectId(reference));
        // A parameter reads '+' as a space, a path variable keeps it.
        assertEquals("a b", ObjectIdUtil.decodeParameter("a+b"));
        assertEquals("a+b", ObjectIdUtil.decodePathVariable("a+b"));
    }
}
