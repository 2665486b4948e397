/*
 * Throws NullPointerException with the given message when the argument is null.
 */
package com.squareup.wire;

final class Preconditions {
    static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
