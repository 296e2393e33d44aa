/*
 * A single-method callback that takes one int, usable as a lambda.
 */
package com.garvevik.nature;

public interface IntCallback {
    void accept(int value);
}
