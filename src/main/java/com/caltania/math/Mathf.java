/*
 * Static integer range helper.
 */
package com.caltania.math;

public abstract class Mathf {
    public static int clamp(int value, int min, int max) {
        // Inclusive clamp; if min exceeds max the result is min, because max is applied first and
        // min last.
        return Math.max(min, Math.min(max, value));
    }
}
