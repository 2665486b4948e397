/*
 * Maps the protobuf wire-type ids to the adapter used to encode an unknown field of that kind;
 * value holds the id written in a field tag, e.g. 2 for length-delimited bytes.
 */
package com.squareup.wire;

public enum WireType {
    VARINT(0),
    FIXED64(1),
    LENGTH_DELIMITED(2),
    FIXED32(5);
    
    final int value;

    private WireType(int value) {
        this.value = value;
    }

    public ProtoAdapter<?> getAdapter() {
        switch (this) {
            case VARINT:
                return ProtoAdapter.UINT64;
            case FIXED32:
                return ProtoAdapter.FIXED32;
            case FIXED64:
                return ProtoAdapter.FIXED64;
            case LENGTH_DELIMITED:
                return ProtoAdapter.BYTES;
            default:
                throw new AssertionError();
        }
    }
}
