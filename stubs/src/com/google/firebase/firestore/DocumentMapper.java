// Part of the Firebase Firestore stand-in (see FirebaseFirestore): turns objects into stored
// fields (maps, lists, strings, longs, doubles, booleans, Timestamps) and back, by their fields.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {
    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) throw new IllegalArgumentException("Invalid document: " + data);
        return (Map<String, Object>) encoded;
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof DocumentReference
                || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Float || value instanceof java.math.BigDecimal) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // Characters and enums become strings via toString here, where Firestore rejects a
        // Character and stores an enum by its constant name.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Date) return new Timestamp((Date) value);
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) list.add(encode(element));
            return list;
        }
        // Arrays are stored as lists here; Firestore rejects arrays and asks for lists.
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) list.add(encode(Array.get(value, i)));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Non-string keys are turned into strings here; Firestore rejects maps with
                // non-string keys.
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return map;
        }
        for (Field field : fields(value.getClass())) {
            try {
                map.put(name(field), encode(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : fields(type)) {
                String name = name(field);
                if (data.containsKey(name)) field.set(object, decode(data.get(name), field.getGenericType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object value, Type type) throws ReflectiveOperationException {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : type instanceof Class ? (Class<?>) type : Object.class;
        if (value == null) return raw.isPrimitive() ? Array.get(Array.newInstance(raw, 1), 0) : null;
        if (raw == String.class) return value.toString();
        if (raw == long.class || raw == Long.class) return ((Number) value).longValue();
        if (raw == int.class || raw == Integer.class) return ((Number) value).intValue();
        if (raw == double.class || raw == Double.class) return ((Number) value).doubleValue();
        if (raw == float.class || raw == Float.class) return ((Number) value).floatValue();
        if (raw == boolean.class || raw == Boolean.class) return (Boolean) value;
        if (raw == Date.class && value instanceof Timestamp) return ((Timestamp) value).toDate();
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, value.toString());
        Type[] arguments = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (value instanceof List && raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(decode(element, arguments[0]));
            return list;
        }
        if (value instanceof Map && raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), decode(entry.getValue(), arguments[arguments.length - 1]));
            }
            return map;
        }
        if (raw.isInstance(value)) return value;
        if (value instanceof Map) return toObject((Map<String, Object>) value, raw);
        throw new RuntimeException("Could not convert " + value + " to " + raw.getName());
    }

    /** A copy of stored fields, so that a reader's changes don't reach the store. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) encode(data);
    }

    /** Reads a field, a dotted path reading into nested maps. */
    static Object field(Map<String, Object> data, String path) {
        Object value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** Writes a field at a dotted path, applying a FieldValue to what is there. */
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> data, String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> target = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = target.get(parts[i]);
            if (!(next instanceof Map)) target.put(parts[i], next = new HashMap<String, Object>());
            target = (Map<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        Object encoded = encode(value);
        if (encoded instanceof Map) {
            Map<String, Object> nested = new HashMap<>();
            merge(nested, (Map<String, Object>) encoded);
            encoded = nested;
        }
        target.put(last, encoded instanceof FieldValue ? ((FieldValue) encoded).applyTo(target.get(last)) : encoded);
    }

    /** Writes each field of source into target, nested maps merged field by field. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object current = target.get(entry.getKey());
            if (current instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) current, (Map<String, Object>) entry.getValue());
            } else {
                setField(target, entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        // Values of different kinds compare by their string forms here, while Firestore orders by
        // value type first: null, booleans, numbers, timestamps, strings and so on.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The stored name of a field: its own, unless it or its getter carries a PropertyName. */
    private static String name(Field field) {
        PropertyName annotation = field.getAnnotation(PropertyName.class);
        String name = field.getName();
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String getter : new String[]{"get" + capitalized, name}) {
            if (annotation != null) break;
            try {
                Method method = field.getDeclaringClass().getDeclaredMethod(getter);
                annotation = method.getAnnotation(PropertyName.class);
            } catch (NoSuchMethodException ignored) {
                // no such getter
            }
        }
        return annotation == null ? name : annotation.value();
    }
}
