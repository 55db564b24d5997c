/*
 * Turns a JSON object into a HashMap of plain Java values; Jsons registers it for Map and HashMap
 * targets. deserialize rejects anything that is not an object. deserializeJsonObj then walks the
 * entries, sending primitives to deserializeJsonPrimitive and recursing into nested objects and
 * arrays, whose items go through deserializeJsonElement. Whole numbers come out as Long, fractions
 * as Double, objects as HashMap and arrays as ArrayList.
 */
package com.quavatro.ingkee.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {

    public MapDeserializer() {
    }

    private boolean isInteger(double n1) {
        long n2 = (long) n1;
        // True when the value has no fractional part: 1000.0 casts to 1000 and compares equal,
        // while 2.5 becomes 2 and does not.
        return n2 == n1;
    }

    private Object deserializeJsonPrimitive(JsonPrimitive primitive) {
        Object dst;
        if (primitive.isNumber()) {
            String value = primitive.getAsString();
            // With an exponent, the value decides the type, so 1e3 becomes Long 1000 and 1.5e-1
            // becomes Double 0.15. Without one, the text decides, so 3 is Long and 3.0 stays
            // Double.
            if (value.contains("e") || value.contains("E")) {
                if (isInteger(primitive.getAsDouble())) {
                    dst = primitive.getAsLong();
                } else {
                    dst = primitive.getAsDouble();
                }
            } else if (value.contains(".")) {
                dst = primitive.getAsDouble();
            } else {
                dst = primitive.getAsLong();
            }
        } else if (primitive.isBoolean()) {
            dst = primitive.getAsBoolean();
        } else {
            // Any primitive that is neither a number nor a boolean is kept as its string.
            dst = primitive.getAsString();
        }
        return dst;
    }
    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        // 迭代jsonArray中的每一个成员对象
        for (int i = 0; i < jsonArray.size(); i++) {
            list.add(deserializeJsonElement(jsonArray.get(i)));
        }
        return list;
    }
    private Object deserializeJsonElement(JsonElement element) {
        // JsonNull matches no branch, so null array items stay in the list as null entries.
        Object value = null;
        if (element.isJsonPrimitive()) {
            // 判断element是不是基本数据类型JsonPrimitive,是,直接赋值
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            value = deserializeJsonPrimitive(primitive);
        } else if (element.isJsonObject()) {
            // 判断element是不是JsonObject,是,递归map对象
            JsonObject jsonObject = element.getAsJsonObject();
            value = deserializeJsonObj(jsonObject);
        } else if (element.isJsonArray()) {
            // 该member对象是一个JsonArray对象，调用另一个方法做解析处理
            JsonArray jsonArray = element.getAsJsonArray();
            value = deserializeJsonArray(jsonArray);
        }
        return value;
    }
    private HashMap<String, Object> deserializeJsonObj(JsonObject jsonObject) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            JsonPrimitive primitive;

            if (value.isJsonPrimitive()) {
                // 判断value是不是基本数据类型JsonPrimitive,是,直接赋值
                primitive = value.getAsJsonPrimitive();
                map.put(entry.getKey(), deserializeJsonPrimitive(primitive));
            } else if (value instanceof JsonObject) {
                // 判断value是不是JsonObject,是,递归map对象
                JsonObject obj = value.getAsJsonObject();
                //递归解析json,并初始化结果集map,再将map赋值给该对象
                map.put(entry.getKey(), deserializeJsonObj(obj));
            } else if (value.isJsonArray()) {
                // 该member对象是一个JsonArray对象，调用另一个方法做解析处理
                JsonArray jsonArray = value.getAsJsonArray();
                map.put(entry.getKey(), deserializeJsonArray(jsonArray));
            } else if (value.isJsonNull()) {
                // Explicit JSON nulls are stored as keys mapped to null, so containsKey returns
                // true for them.
                map.put(entry.getKey(), null);
            }
        }
        return map;
    }

    @Override
    public HashMap<String, Object> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {
            // A top-level array or primitive cannot become a map; through Jsons the exception is
            // caught and the caller gets null.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        }

        return deserializeJsonObj(json.getAsJsonObject());
    }
}
