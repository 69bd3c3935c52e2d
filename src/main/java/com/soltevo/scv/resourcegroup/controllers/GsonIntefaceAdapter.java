package com.soltevo.scv.resourcegroup.controllers;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Gson adapter for a value declared as an interface (such as Schedule): it is written as
 * {"type": "&lt;concrete class name&gt;", "data": {...}} and read back into that class, which must
 * implement the declared type.
 */
public class GsonIntefaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private static final String TYPE = "type";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(TYPE, src.getClass().getName());
        wrapper.add(DATA, context.serialize(src, src.getClass()));
        return wrapper;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject wrapper = json.getAsJsonObject();
        JsonElement type = wrapper.get(TYPE);
        if (type == null || !type.isJsonPrimitive()) {
            throw new JsonParseException("Missing \"" + TYPE + "\" for " + typeOfT.getTypeName());
        }
        Class<?> concrete;
        try {
            concrete = Class.forName(type.getAsString(), false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException("Unknown type " + type.getAsString(), e);
        }
        // Only classes of the declared type may be built from the JSON.
        if (typeOfT instanceof Class && !((Class<?>) typeOfT).isAssignableFrom(concrete)) {
            throw new JsonParseException(concrete.getName() + " is not a " + typeOfT.getTypeName());
        }
        return context.deserialize(wrapper.get(DATA), concrete);
    }
}
