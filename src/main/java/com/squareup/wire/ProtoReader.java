package com.squareup.wire;

import java.io.IOException;
import java.net.ProtocolException;

import okio.BufferedSource;
import okio.ByteString;

/**
 * Reads protobuf wire-format values from a source. A message is read as beginMessage, then
 * nextTag and a value per field until nextTag returns -1, then endMessage with the token.
 */
public final class ProtoReader {
    private static final long NO_LIMIT = Long.MAX_VALUE;

    private final BufferedSource source;
    /** Bytes read so far. */
    private long pos = 0;
    /** Where the current message ends. */
    private long limit = NO_LIMIT;
    /** Length of the length-delimited field whose tag was just read, or -1. */
    private long pendingLength = -1;
    private WireType nextFieldEncoding;

    public ProtoReader(BufferedSource source) {
        this.source = source;
    }

    /**
     * Starts the message that the last tag's length announced (or the whole source at the top
     * level) and returns the token that endMessage takes.
     */
    public long beginMessage() {
        long token = limit;
        if (pendingLength >= 0) {
            limit = pos + pendingLength;
            pendingLength = -1;
        }
        return token;
    }

    public void endMessage(long token) throws IOException {
        if (limit != NO_LIMIT && pos < limit) {
            skip(limit - pos);
        }
        limit = token;
    }

    /**
     * The next field's number, or -1 at the end of the current message.
     */
    public int nextTag() throws IOException {
        if (pendingLength >= 0) {
            // the previous length-delimited value was not read
            skip(pendingLength);
            pendingLength = -1;
        }
        if (limit == NO_LIMIT ? source.exhausted() : pos >= limit) {
            return -1;
        }
        int tag = readVarint32();
        nextFieldEncoding = wireType(tag & 0x7);
        if (nextFieldEncoding == WireType.LENGTH_DELIMITED) {
            pendingLength = readVarint32();
        }
        return tag >>> 3;
    }

    public WireType peekFieldEncoding() {
        return nextFieldEncoding;
    }

    public int readVarint32() throws IOException {
        return (int) readVarint64();
    }

    public long readVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = source.readByte();
            pos++;
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new ProtocolException("Malformed varint");
    }

    public int readFixed32() throws IOException {
        pos += 4;
        return source.readIntLe();
    }

    public long readFixed64() throws IOException {
        pos += 8;
        return source.readLongLe();
    }

    /**
     * A length-delimited value: the length its tag announced (or a varint length), then that
     * many bytes.
     */
    public ByteString readBytes() throws IOException {
        long length = pendingLength >= 0 ? pendingLength : readVarint32();
        pendingLength = -1;
        pos += length;
        return source.readByteString(length);
    }

    private void skip(long count) throws IOException {
        source.skip(count);
        pos += count;
    }

    private static WireType wireType(int value) throws ProtocolException {
        for (WireType type : WireType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new ProtocolException("Unexpected wire type: " + value);
    }
}
