package com.wellarel.commons.util;

/**
 * A condition on a value.
 */
public interface Predicate<T> extends java.util.function.Predicate<T> {
}
