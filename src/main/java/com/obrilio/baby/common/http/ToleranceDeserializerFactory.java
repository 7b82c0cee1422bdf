/*
 * Builds a Gson that parses leniently and sends every primitive, boxed number, character, boolean,
 * ArrayList and array type through two forgiving deserializers. BASE_DIGITAL_DESERIALIZER converts
 * by the declared type; on a NumberFormatException it returns -1 for numeric primitives, 0 for
 * char, false for boolean, and null for wrapper types. LIST_DESERIALIZER parses only real JSON
 * arrays, with a plain Gson. It turns JSON null, non-array values and exceptions during list
 * parsing into null.
 */
package com.obrilio.baby.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Description:  The factory of Gson deserializers that tolerate invalid numeric, boolean and list
 *               values in a response instead of failing. Invalid values become a default value
 *               for primitive types and null otherwise.
 */


public class ToleranceDeserializerFactory {

    /** 数字类型,不合法参数解析器*/
    public static final JsonDeserializer<Object> BASE_DIGITAL_DESERIALIZER = new JsonDeserializer<Object>() {
        // Picks the conversion by comparing typeOfT with each primitive and wrapper class in turn;
        // a type matching none of them skips straight to the default section.
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // For an int field, a value such as "abc" makes getAsInt throw
                // NumberFormatException, which is caught below so the default is returned instead.
                if (typeOfT.equals(int.class) || typeOfT.equals(Integer.class))
                    return json.getAsInt();
                else if (typeOfT.equals(float.class) || typeOfT.equals(Float.class))
                    return json.getAsFloat();
                else if (typeOfT.equals(double.class) || typeOfT.equals(Double.class))
                    return json.getAsDouble();
                else if (typeOfT.equals(long.class) || typeOfT.equals(Long.class))
                    return json.getAsLong();
                else if (typeOfT.equals(short.class) || typeOfT.equals(Short.class))
                    return json.getAsShort();
                else if (typeOfT.equals(byte.class) || typeOfT.equals(Byte.class))
                    return json.getAsByte();
                else if (typeOfT.equals(char.class) || typeOfT.equals(Character.class))
                    return json.getAsCharacter();
                else if (typeOfT.equals(boolean.class) || typeOfT.equals(Boolean.class)) {
                    // Booleans are judged on the raw JSON text: true and "true" both contain the
                    // word and give true, while false, 0 or "no" give false.
                    String jsonStr = json.toString();
                    return jsonStr != null && jsonStr.contains("true");
                }
            } catch (NumberFormatException e) {
                System.out.println("解析数值类型错误：msg=" + e.getMessage());
            }
            //包装类型默认为null，基本类型返回默认值
            if(!typeOfT.toString().contains(".")) {
                // Primitive type names such as int contain no dot while wrapper names like
                // java.lang.Integer do, so only primitives reach this branch. For example, a bad
                // value gives -1 for an int field but null for an Integer field.
                if (typeOfT.equals(int.class))
                    return -1;
                else if (typeOfT.equals(float.class))
                    return -1f;
                else if (typeOfT.equals(double.class))
                    return -1d;
                else if (typeOfT.equals(long.class))
                    return (long) -1;
                else if (typeOfT.equals(short.class))
                    return (short) -1;
                else if (typeOfT.equals(byte.class))
                    return (byte) -1;
                else if (typeOfT.equals(char.class))
                    return (char) 0;
                else if (typeOfT.equals(boolean.class))
                    return false;
            }
            // Wrapper types, and any type not matched above, end here with null.
            return null;
        }
    };

    /** 列表不合法参数解析器*/
    public static JsonDeserializer<Object> LIST_DESERIALIZER = new JsonDeserializer<Object>() {
        // Created lazily on the first array and then reused; it carries none of the tolerant
        // adapters, so the elements inside a list are parsed by default Gson rules.
        Gson listGson = null;
        public Object deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // JSON null maps straight to null without logging, while an object or primitive
                // where a list is expected, e.g. {} or "", is logged and also becomes null.
                if (element.isJsonNull())
                    return null;
                if (element.isJsonArray()) {
                    if (listGson == null)
                        listGson = new Gson();
                    return listGson.fromJson(element, typeOfT);
                }
                System.out.println("解析列表类型错误：json=" + element.toString());
            } catch (Exception e) {
                System.out.println("解析列表类型错误：msg=" + e.getMessage());
            }
            return null;
        }
    };




    /**
     * Each type is registered as a type-hierarchy adapter, so subclasses of ArrayList are also
     * handled by LIST_DESERIALIZER; setLenient lets the reader accept JSON that strict parsing
     * rejects.
     */
    public static Gson create() {
        return new GsonBuilder()
                .setLenient()
                .registerTypeHierarchyAdapter(byte.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Byte.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(short.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Short.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(int.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Integer.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(long.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Long.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(float.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Float.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(double.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Double.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(char.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Character.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(boolean.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(Boolean.class, BASE_DIGITAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(ArrayList.class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(Object[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(byte[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(short[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(int[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(long[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(float[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(double[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(boolean[].class, LIST_DESERIALIZER)
                .registerTypeHierarchyAdapter(char[].class, LIST_DESERIALIZER)
                .create();

    }

}
