// Stand-in for the maker's toolkit, which no registry serves: hands on to java.util.Objects.
package com.anchorfree.toolkit.utils;

import java.util.Objects;

public final class ObjectHelper {
    public static <T> T requireNonNull(T value, String message) {
        return Objects.requireNonNull(value, message);
    }
}
