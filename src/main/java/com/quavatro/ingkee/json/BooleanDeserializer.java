/*
 * Gson deserializer that turns loosely typed JSON into a Boolean instead of failing on numbers or
 * strings. Only a JSON primitive is accepted, and any value it cannot read as true comes back as
 * false.
 */
package com.quavatro.ingkee.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads boolean and Boolean fields from a JSON boolean, a number (non-zero is true) or a string
 * ("true" in any case, or a non-zero number).
 */
class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects and arrays cannot be read as a flag, so they abort parsing rather than becoming
        // false.
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("not a boolean: " + json);
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Compared as a double, so 0 and 0.0 are false while 1, -1 and 0.5 are true.
            return primitive.getAsDouble() != 0;
        }
        String value = primitive.getAsString().trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        // A string that is neither "true" nor a number, such as "yes", "false" or "", lands in the
        // catch and gives false; "2" gives true.
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
