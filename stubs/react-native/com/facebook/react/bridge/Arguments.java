/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

/** Makes JS values over plain Java maps and lists. */
public class Arguments {

    /**
     * Both factories here return plain Java-backed maps and arrays, unlike React Native, whose
     * createMap and createArray give native-backed WritableNativeMap and WritableNativeArray that
     * need the native library loaded.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    private static class JavaOnlyMap implements WritableMap {
        private final HashMap<String, Object> mValues = new HashMap<>();

        @Override
        public String getString(String name) {
            return (String) mValues.get(name);
        }

        @Override
        public int getInt(String name) {
            return ((Number) mValues.get(name)).intValue();
        }

        /** Nested maps and arrays come out as maps and lists, as JS values would. */
        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> map = new HashMap<>();
            for (String key : mValues.keySet()) {
                map.put(key, plain(mValues.get(key)));
            }
            return map;
        }

        @Override
        public void putInt(String key, int value) {
            mValues.put(key, value);
        }

        @Override
        public void putString(String key, String value) {
            mValues.put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            mValues.put(key, value);
        }

        @Override
        public void putArray(String key, WritableArray value) {
            mValues.put(key, value);
        }

        @Override
        public String toString() {
            return toHashMap().toString();
        }
    }

    private static class JavaOnlyArray implements WritableArray {
        private final ArrayList<Object> mValues = new ArrayList<>();

        @Override
        public void pushMap(WritableMap map) {
            mValues.add(map);
        }

        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> list = new ArrayList<>();
            for (Object value : mValues) {
                list.add(plain(value));
            }
            return list;
        }

        @Override
        public String toString() {
            return toArrayList().toString();
        }
    }

    private static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof WritableArray) {
            return ((WritableArray) value).toArrayList();
        }
        return value;
    }
}
