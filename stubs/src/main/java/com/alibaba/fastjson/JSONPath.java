/*
 * Stand-in for fastjson's com.alibaba.fastjson.JSONPath, which is not fetched here:
 * only eval(Object, String), for paths made of $, .name and [n], evaluated on live Java objects.
 */
package com.alibaba.fastjson;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSONPath {

    /**
     * Only $, .name and [n] segments are accepted; a wildcard, filter, deep scan or negative index
     * throws IllegalArgumentException here, while fastjson's JSONPath supports those forms.
     */
    private static final Pattern PATH = Pattern.compile("\\$(\\.\\w+|\\[\\d+])*");

    private static final Pattern SEGMENT = Pattern.compile("\\.(\\w+)|\\[(\\d+)]");

    public static Object eval(Object root, String path) {
        if (!PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("malformed path: " + path);
        }
        Object current = root;
        Matcher segment = SEGMENT.matcher(path);
        while (segment.find()) {
            current = segment.group(1) != null ? property(current, segment.group(1))
                    : element(current, Integer.parseInt(segment.group(2)));
        }
        return current;
    }

    private static Object property(Object object, String name) {
        if (object == null) {
            return null;
        }
        List<?> elements = asList(object);
        if (elements != null) {
            List<Object> values = new ArrayList<>();
            for (Object element : elements) {
                Object value = property(element, name);
                if (value != null) {
                    values.add(value);
                }
            }
            return values;
        }
        if (object instanceof Map<?, ?> map) {
            return map.get(name);
        }
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(name) && descriptor.getReadMethod() != null) {
                    return descriptor.getReadMethod().invoke(object);
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static Object element(Object object, int index) {
        List<?> list = asList(object);
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /** The elements of a list or an array, or null for any other value. */
    private static List<?> asList(Object listOrArray) {
        if (listOrArray instanceof List<?> list) {
            return list;
        }
        if (listOrArray == null || !listOrArray.getClass().isArray()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(listOrArray); i++) {
            list.add(Array.get(listOrArray, i));
        }
        return list;
    }
}
