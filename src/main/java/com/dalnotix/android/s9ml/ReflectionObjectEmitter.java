package com.dalnotix.android.s9ml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An emitter whose backing object uses reflection to populate data.
 */
public class ReflectionObjectEmitter implements Emitter {
    /**
     * Allows polymorphic passhthoughs (e.g. the AnyContent hier). Allows selection of the correct
     * class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface AllowedTags {
        /**
         * Runs parallel to classes(): the tag at index k builds an instance of classes()[k], so
         * both arrays need the same order and classes() at least as many entries.
         */
        String[] allowedTagNames();
        Class[] classes();
    }

    static final String TAG = "ReflectionObjectEmitter";

    /**
     * Taken from the backing object at construction and never changed. Every field lookup,
     * including setField(obj, ...), goes through this class.
     */
    Class<?> mClass;
    Object mObject;
    /**
     * Created lazily. Holds text per field name until emit(), so several text events for one tag
     * are joined.
     */
    Map<String, StringBuilder> mBuildingStringMap;
    /**
     * Created lazily. Holds children per plural field name until emit() turns each list into a
     * typed array.
     */
    Map<String, List<Object>> mBuildingArrayMap;

    /**
     * Name of the pass-through field, if any.
     */
    String mPassingThrough;

    /**
     * Create an emitter that uses reflection to populate data.
     * @param backingObj
     */
    public ReflectionObjectEmitter(Object backingObj) {
        mObject = backingObj;
        // getClass() needs a non-null backing object.
        mClass = backingObj.getClass();
    }

    @Override
    public void addAttribute(final String key, final String value) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        
        Field field = null;
        try {
            // getField only finds public fields. An attribute with no matching public field stops
            // parsing with an AssertionError.
            field = mClass.getField(key);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(mClass.getName() + " no such field: " + key);
        }

        try {
            setField(mObject, field, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void addOneOrMoreChildren(String arrayFieldName, Emitter emitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }

        if (!(emitter instanceof ReflectionObjectEmitter)) {
            throw new AssertionError("Type mismatch");
        }

        ReflectionObjectEmitter refEmitter = (ReflectionObjectEmitter)emitter;
        // Buffered rather than set, because the array length is only known once all children have
        // arrived.
        insertValueForPluralForm(arrayFieldName, refEmitter.getObject());
    }

    @Override
    public void addSingleChild(String fieldName, Emitter emitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }

        if (!(emitter instanceof ReflectionObjectEmitter)) {
            throw new AssertionError("Type mismatch");
        }

        ReflectionObjectEmitter refEmitter = (ReflectionObjectEmitter)emitter;
        // A single child is assigned at once and is not buffered like arrays.
        setField(mObject, fieldName, refEmitter.mObject);
    }

    @Override
    public void appendText(String fieldName, String str) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }

        // TODO: if doing the whole string in a single pass is faster.

        // For now we will do separate string builders for each field for now.
        if (mBuildingStringMap == null) {
            mBuildingStringMap = new HashMap<String, StringBuilder>();
        }

        StringBuilder bld = mBuildingStringMap.get(fieldName);
        if (bld == null) {
            bld = new StringBuilder();
            mBuildingStringMap.put(fieldName, bld);
        }

        // Fragments are concatenated in arrival order and assigned only in emit().
        bld.append(str);
    }

    @Override
    public void emit() {
        // TODO: visitStart, visitEnd?  how to handle...
        if (mObject == null) {
            // There is nothing to emit then.
            return;
        }

        // iterate through all the text values we've built.
        if (mBuildingStringMap != null) {
            // Strings are assigned before arrays. If a key appears in both maps, the array
            // assignment is the one that remains.
            for (Map.Entry<String, StringBuilder> entry : mBuildingStringMap.entrySet()) {
                setField(mObject, entry.getKey(), entry.getValue().toString());
            }
        }

        // iterate through all array values we've built
        if (mBuildingArrayMap != null) {
            for (Map.Entry<String, List<Object>> entry : mBuildingArrayMap.entrySet()) {
                Field field = null;
                try {
                    field = mClass.getField(entry.getKey());
                } catch (NoSuchFieldException e) {
                    throw new AssertionError(e);
                }

                Class<?> fieldType = field.getType();
                if (!fieldType.isArray()) {
                    throw new AssertionError("Type mismatch: " + entry.getKey() + " is not an array");
                }

                // The component type drives the array built below. Array.set unboxes for primitive
                // components and throws IllegalArgumentException on an element of the wrong type.
                Class<?> componentType = fieldType.getComponentType();

                List<Object> list = entry.getValue();
                int listSize = list.size();
                // A list exists only after its first insert, so the array has at least one
                // element.
                Object obj = Array.newInstance(componentType, listSize);
                for (int i = 0; i < listSize; i++) {
                    Array.set(obj, i, list.get(i));
                }

                try {
                    // The new array matches the field type, so setField takes its
                    // direct-assignment branch.
                    setField(mObject, field, obj);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * Builds up a list and lazily instantiate into an array of this type when emitted.
     * @param fieldNameForNextPK The sub-parsing stage of the parser calls this
     * @param val
     */
    public void insertValueForPluralForm(String fieldNameForNextPK, Object val) {
        if (mBuildingArrayMap == null) {
            mBuildingArrayMap = new HashMap<String, List<Object>>();
        }

        List<Object> list = mBuildingArrayMap.get(fieldNameForNextPK);
        if (list == null) {
            list = new ArrayList<Object>();
            mBuildingArrayMap.put(fieldNameForNextPK, list);
        }

        list.add(val);
    }

    @Override
    public Emitter newChild(String tagName) {
        // Search through fields on the backing object for a match.
        Field field = null;
        Class<?> fieldType = null;

        // If object expects a single use the name directly
        try {
            // Field lookup order is the exact tag name, then tag name + "s" (tag "item" finds
            // field "items"), then the active pass-through field.
            field = mClass.getField(tagName);
            fieldType = field.getType();
        } catch (NoSuchFieldException e) {
            // do nothing
        }

        // If there's no single field, try the plural form which has an "s"
        if (field == null) {
            try {
                field = mClass.getField(tagName + "s");
                fieldType = field.getType();
                // This AssertionError is not a NoSuchFieldException, so it escapes the catch
                // below.
                if (!fieldType.isArray()) {
                    throw new AssertionError("Not an array type");
                }
                fieldType = fieldType.getComponentType();
            } catch (NoSuchFieldException e) {
                // do nothing
            }
        }

        // If the field is still null, check for a passthrough field.  Support polymorphism by
        // doing a runtime check of the Class using the arr of strings supplied
        if (field == null) {
            // Set by passThrough(); null means no pass-through tag is open.
            if (mPassingThrough == null) {
                throw new AssertionError("No field found that matches tag: " + tagName +
                        " for class: " + mClass.getName());
            }

            try {
                field = mClass.getField(mPassingThrough);
                if (!field.getType().isArray()) {
                    throw new AssertionError("Not an array type");
                }
            } catch (NoSuchFieldException e) {
                throw new AssertionError(e);    // Should not happen
            }

            // The pass-through field must carry AllowedTags, since the element class comes only
            // from the annotation.
            AllowedTags ann = field.getAnnotation(AllowedTags.class);
            fieldType = null;
            // Scans from the end, so if a tag name is listed twice the later entry wins.
            for (int k = ann.allowedTagNames().length - 1; k >= 0; k--) {
                if (tagName.equals(ann.allowedTagNames()[k])) {
                    fieldType = ann.classes()[k];
                    break;
                }
            }

            if (fieldType == null) {
                throw new AssertionError("No suitable class found for tag: " + tagName +
                        " when using passthough field: " + mPassingThrough + ".  Make sure " +
                        "to properly annotate ploymorphic passthough tags.");
            }
        }


        Constructor<?> constructor = null;
        try {
            // The element type needs a public no-argument constructor.
            constructor = fieldType.getConstructor();
        } catch (NoSuchMethodException e) {
            // TODO: Instead of this, it might be better to use newInstance to support all cases
            throw new AssertionError("Incompatible constructor called for field: "
                    + field.getName() + " of type: " + fieldType.getName());
        }

        Object obj = null;
        try {
            obj = constructor.newInstance();
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            throw new AssertionError(e);
        }

        // The child is not attached here. The caller attaches it through addSingleChild or
        // addOneOrMoreChildren.
        ReflectionObjectEmitter emitter = new ReflectionObjectEmitter(obj);
        return emitter;
    }

    @Override
    public void passThrough(String tagName) {
        // A single slot, not a stack: a nested pass-through replaces the outer name, and null
        // clears it.
        mPassingThrough = tagName;
    }


    // Internal

    /**
     * Sets the value to the field on the given object.
     */
    void setField(Object obj, String fieldName, Object value) {
        Field field = null;
        try {
            field = mClass.getField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }

        try {
            setField(obj, field, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the value to the field on the given object.
     */
    static void setField(Object obj, Field field, Object value) throws IllegalAccessException {
        Class<?> fieldType = field.getType();
        // Values that already match the field type are assigned as is. isInstance is false for
        // primitive field types, so strings fall through to parsing.
        if (fieldType.isInstance(value)) {
            field.set(obj, value);
        }
        else if (fieldType.equals(double.class)) {
            // Parse failures (NumberFormatException) are not caught and propagate out of the
            // parse.
            field.setDouble(obj, Double.parseDouble(value.toString()));
        }
        else if (fieldType.equals(float.class)) {
            field.setFloat(obj, Float.parseFloat(value.toString()));
        }
        else if (fieldType.equals(int.class)) {
            field.setInt(obj, Integer.parseInt(value.toString()));
        }
        else if (fieldType.equals(long.class)) {
            field.setLong(obj, Long.parseLong(value.toString()));
        }
        else if (fieldType.equals(short.class)) {
            field.setShort(obj, Short.parseShort(value.toString()));
        }
        else if (fieldType.equals(boolean.class)) {
            // Any text other than "true" in any case becomes false.
            field.setBoolean(obj, Boolean.parseBoolean(value.toString()));
        }
        else if (fieldType.isEnum()) {
            // The text must equal a constant name exactly, or valueOf throws
            // IllegalArgumentException. Boxed wrapper types reach the error below unless the value
            // already matches.
            field.set(obj, Enum.valueOf(fieldType.asSubclass(Enum.class), (String)value.toString()));
        }
        else {
            // Should not reach here
            throw new AssertionError("Should not reach here; unsupported type in object field: " + field);
        }
    }
}
