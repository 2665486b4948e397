/*
 * Base type for protobuf messages. It keeps the message's adapter and its unknown-field bytes, and
 * has a nested Builder that collects unknown fields. The builder accumulates encoded fields in an
 * okio Buffer through a ProtoWriter and turns them into a ByteString in buildUnknownFields. After
 * that, further addField calls start a new buffer seeded with those bytes.
 */
package com.squareup.wire;

import java.io.IOException;
import java.io.Serializable;

import okio.Buffer;
import okio.ByteString;

public abstract class Message2<M extends Message2<M, B>, B extends Message2.Builder<M, B>> implements Serializable {
    private final transient ProtoAdapter<M> adapter;
    transient int memoizedSize = 0;
    protected transient int memoizedHashCode = 0;
    /**
     * Transient fields are null after Java deserialization, which is why getUnknownFields and
     * toString check for null.
     */
    private final transient ByteString unknownFields;

    public static abstract class Builder<M extends Message2<M, B>, B extends Builder<M, B>> {
        transient Buffer buffer;
        transient ProtoWriter writer;
        transient ByteString builderUnknownFields = ByteString.EMPTY;

        protected Builder() {
        }

        public final Builder<M, B> addField(int fieldNumber, WireType wireType, Object value) {
            initBuffer();
            try {
                ((ProtoAdapter) wireType.getAdapter()).encodeWithTag(this.writer, fieldNumber, value);
                return this;
            } catch (IOException e) {
                // Writing into an in-memory Buffer is not expected to raise IOException, so one is
                // treated as impossible.
                throw new AssertionError();
            }
        }

        public final ByteString buildUnknownFields() {
            Buffer buffer = this.buffer;
            if (buffer != null) {
                this.builderUnknownFields = buffer.readByteString();
                this.buffer = null;
                this.writer = null;
            }
            return this.builderUnknownFields;
        }

        // 首次写入未知字段前，先把已有的未知字段转入缓冲区
        private void initBuffer() {
            if (this.buffer == null) {
                this.buffer = new Buffer();
                this.writer = new ProtoWriter(this.buffer);
                try {
                    // Seeding the buffer with the existing unknown fields keeps them ahead of
                    // newly added ones, so nothing built earlier is lost.
                    this.writer.writeBytes(this.builderUnknownFields);
                    this.builderUnknownFields = ByteString.EMPTY;
                } catch (IOException e) {
                    throw new AssertionError();
                }
            }
        }
    }

    protected Message2(ProtoAdapter<M> adapter, ByteString unknownFields) {
        if (adapter == null) {
            throw new NullPointerException("adapter == null");
        } else if (unknownFields != null) {
            this.adapter = adapter;
            this.unknownFields = unknownFields;
        } else {
            throw new NullPointerException("unknownFields == null");
        }
    }

    public final ByteString getUnknownFields() {
        ByteString fields = this.unknownFields;
        return fields != null ? fields : ByteString.EMPTY;
    }

    @Override
    public String toString() {
        ProtoAdapter<M> adapter = this.adapter;
        return adapter != null ? ((ProtoAdapter) adapter).toString(this) : super.toString();
    }
}
