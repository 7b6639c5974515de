/*
 * Null-or-empty checks for maps, strings, collections and arrays, plus reflective access to array
 * elements and conversion of boxed-number arrays into primitive arrays.
 */
package com.zj.adx.sdk.image;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmptyMap(Map<? extends Object, ? extends Object> data) {
        return data == null || data.size() <= 0;
    }

    /**
     * Dispatches by type: null and arrays go to isEmptyValue, and any other object, such as an
     * Integer, counts as non-empty.
     */
    public static boolean isEmptyObject(Object data) {
        if (data instanceof Collection) {
            return isEmptyCollectionValue((Collection<? extends Object>) data);
        }
        if (data instanceof Map<?, ?>) {
            return isEmptyMap((Map<? extends Object, ? extends Object>) data);
        }
        if (data instanceof String) {
            return ((String) data).length() <= 0;
        }
        if (data == null || data.getClass().isArray()) {
            return isEmptyValue(data);
        }
        return false;
    }

    public static <T> boolean isEmptyArray(T[] data) {
        return data == null || data.length <= 0;
    }

    public static boolean isEmptyString(String data) {
        return TextUtils.isEmpty(data);
    }

    /**
     * True unless data is an array with at least one element, so any non-array object, a String
     * included, counts as empty here.
     */
    public static boolean isEmptyValue(Object data) {
        return data == null || ((!data.getClass().isArray()) || (Array.getLength(data) <= 0));
    }

    public static boolean isEmptyCollectionValue(Collection<? extends Object> data) {
        return data == null || data.size() <= 0;
    }

    /**
     * Returns defaultValue for a null, empty or non-array input, an index past the end, or a null
     * element. A negative index passes the length check and makes Array.get throw, and the
     * unchecked cast fails only where the caller uses T.
     */
    public static <T> T getArrayElement(Object array, int index, T defaultValue) {
        if (!isEmptyValue(array)) {

            if (array.getClass().isArray() && Array.getLength(array) > index) {
                Object element = Array.get(array, index);
                if (element == null) {
                    return defaultValue;
                }
                return (T) element;
            }
        }
        return defaultValue;
    }

    // Converts arrays of boxed Integer/Boolean/Double/Long into primitive arrays.
    public static Object toPrimitiveArray(Object objArray) {
        // Example: Integer[]{1, 2} becomes int[]{1, 2} through Array.set unboxing, and a null
        // element makes that set throw. Other component types, empty arrays and non-arrays come
        // back as the same object.
        if (!ObjectUtils.isEmptyValue(objArray)) {
            Class<?> clazz = objArray.getClass().getComponentType();

            Class<?> primitiveType = null;

            if (Integer.class == clazz) {
                primitiveType = Integer.TYPE;
            } else if (Boolean.class == clazz) {
                primitiveType = Boolean.TYPE;
            } else if (Double.class == clazz) {
                primitiveType = Double.TYPE;
            } else if (Long.class == clazz) {
                primitiveType = Long.TYPE;

            }

            if (primitiveType != null) {
                int length = Array.getLength(objArray);
                Object targetArray =
                        Array.newInstance(primitiveType, length);

                for (int i = 0; i < length; i++) {
                    Array.set(targetArray, i, Array.get(objArray, i));
                }
                return targetArray;
            }

        }

        return objArray;
    }
}
