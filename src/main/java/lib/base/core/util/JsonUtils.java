package lib.base.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * A new T whose public fields are filled from the keys of the same name; null when T cannot be
     * created.
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        try {
            // T needs an accessible no-argument constructor; otherwise the whole result is null.
            T target = clazz.getDeclaredConstructor().newInstance();
            // Public fields only, inherited ones included.
            for (Field field : clazz.getFields()) {
                // Absent or JSON-null keys keep the field's default.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                Object value = convert(json.get(field.getName()), field.getType(), field.getGenericType());
                // A null conversion, e.g. a string for a list, leaves the field unchanged.
                if (value != null) {
                    field.set(target, value);
                }
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
        if (type == int.class || type == Integer.class) {
            // A JSON double truncates, 1.9 gives 1; a string such as "5" throws ClassCastException
            // and fails the whole object.
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == boolean.class || type == Boolean.class) {
            // Returned as is; a non-Boolean value makes field.set throw.
            return value;
        } else if (type == String.class) {
            // Any value becomes text, e.g. 5 gives "5".
            return String.valueOf(value);
        } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            // Works only for List<X> with X a class; a raw List, a wildcard or a list of lists
            // fails the cast.
            Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), (Class<?>) itemType, itemType));
            }
            return list;
        } else if (value instanceof JSONObject) {
            // A nested failure gives null, leaving the field unset without failing the parent.
            return fromJson((JSONObject) value, type);
        }
        return null;
    }
}
