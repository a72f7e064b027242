package com.galvano.platform.common.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /**
     * True for null, an empty text, an empty collection or an empty map; any other object is
     * not empty.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return false;
    }
}
