// Stand-in for Cloud Firestore's document snapshot (Firebase is not served by any registry here).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reads fields from a copy of the stored map and fills plain objects by reflection, matching
 * setters first and then fields.
 */
public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * A name with a dot is looked up here as one plain key, whereas Firestore reads it as a path
     * into nested maps.
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /** Fills a new instance through its setters, or its fields, named as the stored fields. */
    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String name = entry.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method method = findSetter(type, setter);
                if (method != null) {
                    method.invoke(object, convert(entry.getValue(), method.getParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, name);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(object, convert(entry.getValue(), field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods())
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) return method;
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.getName().equals(name)) return field;
        return null;
    }

    private static Object convert(Object value, Class<?> target) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (target == Integer.class || target == int.class) return number.intValue();
        if (target == Long.class || target == long.class) return number.longValue();
        if (target == Double.class || target == double.class) return number.doubleValue();
        if (target == Float.class || target == float.class) return number.floatValue();
        // This stub turns a number into its text, whereas Firestore's object mapper refuses to
        // convert a number to a String.
        if (target == String.class) return String.valueOf(number);
        return value;
    }
}
