package com.talrivex.magnifier.utils;

import java.util.Collection;

/**
 * Null-safe checks of lists.
 */
public class ListUtil {

    /**
     * @return whether the list is null or has no element
     */
    public static boolean isEmpty(Collection<?> list) {
        // Null counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
