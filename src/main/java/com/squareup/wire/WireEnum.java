package com.squareup.wire;

/**
 * An enum constant that is sent on the wire as the varint of getValue().
 */
public interface WireEnum {
    int getValue();
}
