/*
 * Encodes protobuf wire-format values straight into an Okio sink: tags, varints, little-endian
 * fixed-width numbers and raw bytes. Static helpers predict how many bytes a varint or tag takes,
 * so sizes can be known before anything is written. Nothing is buffered or counted here, so the
 * caller writes each field as a tag followed by its value, in order.
 */
package com.squareup.wire;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

/**
 * Writes protobuf wire-format values into a sink.
 */
public final class ProtoWriter {
    private final BufferedSink sink;

    public ProtoWriter(BufferedSink sink) {
        this.sink = sink;
    }

    /**
     * Bytes a varint of the value takes; negative values take ten, as int32 is sign-extended.
     */
    public static int varint32Size(int value) {
        if (value < 0) {
            return 10;
        }
        return varint64Size(value);
    }

    static int varint64Size(long value) {
        int size = 1;
        // Counts the 7-bit groups the value needs: for 300, the high bits are set, so it shifts to
        // 2 and size becomes 2; 2 fits in 7 bits, so 2 is returned.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    static int tagSize(int fieldNumber) {
        return varint32Size(fieldNumber << 3);
    }

    /**
     * Writes only the bytes, with no length prefix; a length-delimited field needs writeTag and
     * writeVarint32 of the byte count first.
     */
    public void writeBytes(ByteString value) throws IOException {
        sink.write(value);
    }

    public void writeTag(int fieldNumber, WireType wireType) throws IOException {
        writeVarint32((fieldNumber << 3) | wireType.value);
    }

    public void writeVarint32(int value) throws IOException {
        if (value >= 0) {
            writeVarint64(value);
        } else {
            // A negative int is sign-extended to 64 bits, so it always takes ten bytes, as
            // varint32Size reports.
            writeVarint64((long) value);
        }
    }

    public void writeVarint64(long value) throws IOException {
        // Each group but the last is written low bits first with the 0x80 continuation bit set:
        // 300 gives 0xAC, then 0x02.
        while ((value & ~0x7FL) != 0) {
            sink.writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        sink.writeByte((int) value);
    }

    public void writeFixed32(int value) throws IOException {
        sink.writeIntLe(value);
    }

    public void writeFixed64(long value) throws IOException {
        sink.writeLongLe(value);
    }
}
