/*
 * Single-method listener that receives one result value, such as a download outcome.
 */
package com.caltania.core;

public interface Callback<T> {
    void call(T value);
}
