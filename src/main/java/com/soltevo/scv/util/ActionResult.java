package com.soltevo.scv.util;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a controller action as the JSON map the UI reads. Keys: "actionUid" (when given),
 * "result" (the value, an added object's URI as text, or true/false for a change or delete),
 * "operation" (for an added object), "message" (the caller's message, set only when the outcome
 * is empty: no value, an empty list, false or no URI) and "errorMessage" (set on failure).
 * Result and error are independent: setting one does not clear the other.
 * <p>
 * Messages are used as given. The resource bundle name is kept, but no bundle file ships with the
 * plug-in, so no lookup is made.
 */
public class ActionResult {

    private static final String ACTION_UID = "actionUid";
    private static final String RESULT = "result";
    private static final String OPERATION = "operation";
    private static final String MESSAGE = "message";
    private static final String ERROR_MESSAGE = "errorMessage";

    /** Kept for message lookup; unused while no bundle file exists. */
    private final String resourceBundle;
    private final Map<String, Object> jsonMap = new LinkedHashMap<String, Object>();

    public ActionResult(String actionUid, String resourceBundle) {
        this.resourceBundle = resourceBundle;
        if (actionUid != null) {
            jsonMap.put(ACTION_UID, actionUid);
        }
    }

    /** Sets the value; messageWhenEmpty goes under "message" if the value is null or empty. */
    public void setResult(Object value, String messageWhenEmpty) {
        putResult(value, null);
        setMessage(isEmpty(value), messageWhenEmpty);
    }

    /** The URI of the new object is the result; operation names the step that added it. */
    public void setObjectAddedResult(URI objectUri, String operation, String messageWhenNotAdded) {
        putResult(objectUri == null ? null : objectUri.toString(), operation);
        setMessage(objectUri == null, messageWhenNotAdded);
    }

    public void setObjectChangedResult(boolean changed, String messageWhenUnchanged) {
        putResult(changed, null);
        setMessage(!changed, messageWhenUnchanged);
    }

    public void setObjectDeletedResult(boolean deleted, String messageWhenNotDeleted) {
        putResult(deleted, null);
        setMessage(!deleted, messageWhenNotDeleted);
    }

    /** Records an error message; with no bundle to look it up in, the text is used as is. */
    public void setErrorMessage(String message) {
        setErrorLocalizedMessage(message);
    }

    /** Records an already localized error text, such as an exception's message. */
    public void setErrorLocalizedMessage(String message) {
        // An error without text is still an error: the key must be present and non-null.
        jsonMap.put(ERROR_MESSAGE, message != null ? message : "Unknown error");
    }

    /** The same mutable map on every call; callers may add their own keys. */
    public Map<String, Object> getJsonMap() {
        return jsonMap;
    }

    private void putResult(Object value, String operation) {
        jsonMap.put(RESULT, value);
        if (operation != null) {
            jsonMap.put(OPERATION, operation);
        } else {
            jsonMap.remove(OPERATION);
        }
    }

    private void setMessage(boolean emptyOutcome, String message) {
        if (emptyOutcome && message != null) {
            jsonMap.put(MESSAGE, message);
        } else {
            jsonMap.remove(MESSAGE);
        }
    }

    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
