/*
 * Converts enum constants to and from their varint wire numbers. encode and encodedSize cast the
 * untyped value and pass it to writeValue and valueSize. decode reads a varint through readValue,
 * which asks the subclass's fromValue for the constant.
 */
package com.squareup.wire;

import java.io.IOException;

public abstract class EnumAdapter<E extends WireEnum> extends ProtoAdapter {
    /**
     * Returns the constant for a wire number, or null when no constant matches.
     */
    protected abstract E fromValue(int i);

    @Override
    public Object decode(ProtoReader reader) throws IOException {
        return readValue(reader);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws IOException {
        // A value that is not a WireEnum throws ClassCastException.
        writeValue(writer, (E) (WireEnum) value);
    }

    @Override
    public int encodedSize(Object value) {
        return valueSize((E) (WireEnum) value);
    }

    protected EnumAdapter(Class<E> type) {
        // Enums are always sent as varints of getValue().
        super(WireType.VARINT, type);
    }

    public final int valueSize(E value) {
        // Varints carry 7 bits per byte, so a value of 1 takes one byte and 300 takes two.
        return ProtoWriter.varint32Size(value.getValue());
    }

    public final void writeValue(ProtoWriter writer, E value) throws IOException {
        writer.writeVarint32(value.getValue());
    }

    public final E readValue(ProtoReader reader) throws IOException {
        int value = reader.readVarint32();
        E result = fromValue(value);
        if (result != null) {
            return result;
        }
        // An unknown number throws instead of returning null.
        throw new ProtoAdapter.EnumConstantNotFoundException(value, this.javaType);
    }
}
