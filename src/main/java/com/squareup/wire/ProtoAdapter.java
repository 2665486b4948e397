/*
 * Subclasses supply decode, encode and encodedSize for the bare value. The base class adds the
 * field tag and, for length-delimited types, a length prefix, so encode must write exactly
 * encodedSize bytes for the prefix to match. encodedSizeWithTag mirrors encodeWithTag byte for
 * byte, so the full size can be known before anything is written. The constants cover unsigned
 * 64-bit varints, 32-bit and 64-bit fixed integers, floats and raw bytes.
 * EnumConstantNotFoundException carries an enum number that has no constant.
 */
package com.squareup.wire;

import java.io.IOException;

import okio.ByteString;

/**
 * Encodes and decodes values of one type in the protobuf wire format.
 */
public abstract class ProtoAdapter<E> {
    /**
     * Fixed per adapter; it goes into every tag and decides whether a length prefix is written.
     */
    private final WireType wireType;
    final Class<?> javaType;

    public ProtoAdapter(WireType wireType, Class<?> javaType) {
        this.wireType = wireType;
        this.javaType = javaType;
    }

    public abstract E decode(ProtoReader reader) throws IOException;

    public abstract void encode(ProtoWriter writer, E value) throws IOException;

    public abstract int encodedSize(E value);

    /**
     * Writes the tag and then the value; a null value writes nothing. Length-delimited values are
     * preceded by their size.
     */
    public void encodeWithTag(ProtoWriter writer, int fieldNumber, E value) throws IOException {
        if (value == null) {
            return;
        }
        // In protobuf the tag is a varint of the field number shifted left three bits, with the
        // wire type in the low bits.
        writer.writeTag(fieldNumber, wireType);
        if (wireType == WireType.LENGTH_DELIMITED) {
            writer.writeVarint32(encodedSize(value));
        }
        encode(writer, value);
    }

    /**
     * Bytes encodeWithTag writes for the value; 0 for null.
     */
    public int encodedSizeWithTag(int fieldNumber, E value) {
        if (value == null) {
            return 0;
        }
        int size = encodedSize(value);
        if (wireType == WireType.LENGTH_DELIMITED) {
            // E.g. a 300-byte value in field 2: varint 300 takes 2 bytes and the tag takes 1,
            // giving 303.
            size += ProtoWriter.varint32Size(size);
        }
        return ProtoWriter.tagSize(fieldNumber) + size;
    }

    public String toString(E value) {
        return value.toString();
    }

    public static final ProtoAdapter<Long> UINT64 = new ProtoAdapter<Long>(WireType.VARINT, Long.class) {
        @Override
        public Long decode(ProtoReader reader) throws IOException {
            return reader.readVarint64();
        }

        @Override
        public void encode(ProtoWriter writer, Long value) throws IOException {
            writer.writeVarint64(value);
        }

        @Override
        public int encodedSize(Long value) {
            // Written as a varint of 1 to 10 bytes, depending on the value.
            return ProtoWriter.varint64Size(value);
        }
    };

    public static final ProtoAdapter<Integer> FIXED32 = new ProtoAdapter<Integer>(WireType.FIXED32, Integer.class) {
        @Override
        public Integer decode(ProtoReader reader) throws IOException {
            return reader.readFixed32();
        }

        @Override
        public void encode(ProtoWriter writer, Integer value) throws IOException {
            writer.writeFixed32(value);
        }

        @Override
        public int encodedSize(Integer value) {
            // Fixed width, so 4 bytes whatever the value.
            return 4;
        }
    };

    public static final ProtoAdapter<Float> FLOAT = new ProtoAdapter<Float>(WireType.FIXED32, Float.class) {
        @Override
        public Float decode(ProtoReader reader) throws IOException {
            // The float travels as its IEEE 754 bit pattern in a fixed32 slot.
            return Float.intBitsToFloat(reader.readFixed32());
        }

        @Override
        public void encode(ProtoWriter writer, Float value) throws IOException {
            writer.writeFixed32(Float.floatToIntBits(value));
        }

        @Override
        public int encodedSize(Float value) {
            return 4;
        }
    };

    public static final ProtoAdapter<Long> FIXED64 = new ProtoAdapter<Long>(WireType.FIXED64, Long.class) {
        @Override
        public Long decode(ProtoReader reader) throws IOException {
            return reader.readFixed64();
        }

        @Override
        public void encode(ProtoWriter writer, Long value) throws IOException {
            writer.writeFixed64(value);
        }

        @Override
        public int encodedSize(Long value) {
            return 8;
        }
    };

    public static final ProtoAdapter<ByteString> BYTES = new ProtoAdapter<ByteString>(WireType.LENGTH_DELIMITED, ByteString.class) {
        @Override
        public ByteString decode(ProtoReader reader) throws IOException {
            return reader.readBytes();
        }

        @Override
        public void encode(ProtoWriter writer, ByteString value) throws IOException {
            writer.writeBytes(value);
        }

        @Override
        public int encodedSize(ByteString value) {
            // Only the content; encodedSizeWithTag adds the length prefix.
            return value.size();
        }
    };

    public static final class EnumConstantNotFoundException extends IllegalArgumentException {
        public final int value;

        public EnumConstantNotFoundException(int value, Class<?> type) {
            super("Unknown enum tag " + value + " for " + type.getCanonicalName());
            // Kept so the unknown number can be read back from the exception without parsing the
            // message.
            this.value = value;
        }
    }
}
