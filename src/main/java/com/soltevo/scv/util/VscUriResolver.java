/*
 * Builds and parses the URIs that tag this plugin's objects. createUri produces strings beginning
 * urn:scv:scvmUI:<type>:<id>, where the id can be the serverGuid/objectId pair from
 * createResourceId; each getter checks the urn:scv:scvmUI prefix, then cuts the string apart with
 * a regular expression. For urn:scv:scvmUI:vm:srv1/obj1 they give resource type scvmUI:vm, server
 * guid srv1, resource id srv1/obj1 and object id obj1.
 */
package com.soltevo.scv.util;

import com.vmware.vise.data.uri.ResourceTypeResolver;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VscUriResolver implements ResourceTypeResolver {
   /**
    * The patterns are greedy and must match the whole string; each getter throws
    * IllegalArgumentException when its pattern fails, and a URI with no slash fails all four.
    */
   private static final Pattern RESOURCE_TYPE_PATTERN = Pattern.compile(".*:(.*:.*):.*/.*");
   private static final Pattern SERVER_ID_PATTERN = Pattern.compile(".*:.*:.*:(.*)/.*");
   private static final Pattern RESOURCE_ID_PATTERN = Pattern.compile(".+:.+:.+:(.+/.+)");
   private static final Pattern OBJECT_ID_PATTERN = Pattern.compile(".+:.+:.+:.+/(.+)");

   @Override
   public String getResourceType(URI uri) {
      // Invalid URIs, null included, end in IllegalArgumentException from the helper, which always
      // throws, so the matcher never sees a null.
      if (!isValid(uri)) {
         throwExceptionForInvalidURI(uri);
      }

      Matcher matcher = RESOURCE_TYPE_PATTERN.matcher(uri.toString());
      if (!matcher.matches()) {
         throw new IllegalArgumentException("Unable to parse resource type from URI: " + uri);
      }

      return matcher.group(1);
   }

   @Override
   public String getServerGuid(URI uri) {
      if (!isValid(uri)) {
         throwExceptionForInvalidURI(uri);
      }

      Matcher matcher = SERVER_ID_PATTERN.matcher(uri.toString());
      if (!matcher.matches()) {
         throw new IllegalArgumentException("Unable to parse server ID from URI: " + uri);
      }

      return matcher.group(1);
   }

   public String getId(URI uri) {
      if (!isValid(uri)) {
         throwExceptionForInvalidURI(uri);
      }

      Matcher matcher = RESOURCE_ID_PATTERN.matcher(uri.toString());
      if (!matcher.matches()) {
         throw new IllegalArgumentException("Unable to parse resource ID from URI: " + uri);
      }

      return matcher.group(1);
   }

   public String getObjectId(URI uri) {
      if (!isValid(uri)) {
         throwExceptionForInvalidURI(uri);
      }

      Matcher matcher = OBJECT_ID_PATTERN.matcher(uri.toString());
      if (!matcher.matches()) {
         throw new IllegalArgumentException("Unable to parse object ID from URI: " + uri);
      }
      String encodedId = matcher.group(1);
      try {
         // The object id is URL-decoded as UTF-8, so %2F or + in the stored id come back as a
         // slash or a space.
         return URLDecoder.decode(encodedId, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException("Unable to decode URI as UTF-8: " + encodedId);
      }
   }

   public String getUid(URI uri) {
      if (!isValid(uri)) {
         throwExceptionForInvalidURI(uri);
      }
      // The uid is the full URI string, unlike getId, which drops the prefix and type.
      return uri.toString();
   }

   public URI createUri(String type, String id) {
      // Empty strings are rejected as well as null.
      if ((type == null) || (type.length() < 1)) {
         throw new IllegalArgumentException("type must be non-null.");
      }
      if ((id == null) || (id.length() < 1)) {
         throw new IllegalArgumentException("id must be non-null.");
      }

      URI uri = null;
      try {
         final String scheme = "urn:scv";
         String schemeSpecificPart = "scvmUI" + ":" + type + ":" + id;
         String fragment = null;
         // The three-argument URI constructor quotes characters that are illegal in a URI; the
         // resulting string still starts with the prefix isValid checks.
         uri = new URI(scheme, schemeSpecificPart, fragment);
      } catch (URISyntaxException e) {
         // Unexpected
         throw new IllegalArgumentException(e);
      }

      return uri;
   }

   public String createResourceId(String serverGuid, String objectId) {
      return serverGuid + '/' + objectId;
   }

   public boolean isValid(URI uri) {
      // Only the prefix is checked; the shape after it is left to each getter's pattern.
      return (uri != null) && uri.toString().startsWith("urn:scv:scvmUI");
   }

   private void throwExceptionForInvalidURI(URI uri) {
      throw new IllegalArgumentException("URI " + toString(uri) + " is invalid for this resolver.");
   }

   private String toString(URI uri) {
      if (uri == null) {
         return null;
      }
      return uri.toString();
   }
}
