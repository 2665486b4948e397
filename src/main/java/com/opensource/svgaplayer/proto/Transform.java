/*
 * A Wire protocol-buffer message that holds six optional floats: four matrix entries and an x and
 * y translation. Instances are immutable. They are made either through Builder or by ADAPTER
 * decoding bytes, and both routes go through the same constructor. ADAPTER writes each non-null
 * field under tags 1 to 6 in order and writes back any unknown fields captured on decode, so those
 * fields survive a decode-and-encode round trip. equals and hashCode cover the six fields plus the
 * unknown fields, while toString shows only the six fields.
 */
package com.opensource.svgaplayer.proto;

import java.io.IOException;

public final class Transform extends com.squareup.wire.Message2<Transform, Transform.Builder> {
    /**
     * One adapter serves the whole type and is handed to every instance's superclass constructor.
     */
    public static final com.squareup.wire.ProtoAdapter<Transform> ADAPTER = new TransformAdapter();

    /**
     * Every default is zero. A field missing from the input stays null in the message, because
     * neither build nor readFrom fills these in.
     */
    public static final Float DEFAULT_MATRIX_A = 0.0F;

    public static final Float DEFAULT_MATRIX_B = 0.0F;

    public static final Float DEFAULT_MATRIX_C = 0.0F;

    public static final Float DEFAULT_MATRIX_D = 0.0F;

    public static final Float DEFAULT_TRANSLATE_X = 0.0F;

    public static final Float DEFAULT_TRANSLATE_Y = 0.0F;

    /**
     * Null means absent. writeTo skips null fields, and toString leaves them out.
     */
    public final Float matrixA;

    public final Float matrixB;

    public final Float matrixC;

    public final Float matrixD;

    public final Float translateX;

    public final Float translateY;

    /**
     * byteString holds the unknown fields collected while decoding, and the superclass keeps it
     * for getUnknownFields.
     */
    public Transform(Float matrix_a, Float matrix_b, Float matrix_c, Float matrix_d, Float translate_x, Float translate_y, okio.ByteString byteString) {
        super(ADAPTER, byteString);
        this.matrixA = matrix_a;
        this.matrixB = matrix_b;
        this.matrixC = matrix_c;
        this.matrixD = matrix_d;
        this.translateX = translate_x;
        this.translateY = translate_y;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Transform)) {
            return false;
        }
        Transform o = (Transform) other;
        // Equal only when the unknown fields match as well as all six fields, so two messages with the same
        // values but different unknown fields are not equal.
        return getUnknownFields().equals(o.getUnknownFields())
                && java.util.Objects.equals(matrixA, o.matrixA)
                && java.util.Objects.equals(matrixB, o.matrixB)
                && java.util.Objects.equals(matrixC, o.matrixC)
                && java.util.Objects.equals(matrixD, o.matrixD)
                && java.util.Objects.equals(translateX, o.translateX)
                && java.util.Objects.equals(translateY, o.translateY);
    }

    @Override
    public int hashCode() {
        // The hash is stored in memoizedHashCode after the first call, with 0 meaning "not yet computed". A
        // message whose hash really is 0 recomputes it on each call. Storing it holds because
        // every field is final.
        int result = memoizedHashCode;
        if (result == 0) {
            result = getUnknownFields().hashCode();
            // Each step multiplies by 37 and adds the field's hash, with 0 for a null field, so
            // field order affects the result.
            result = result * 37 + (matrixA != null ? matrixA.hashCode() : 0);
            result = result * 37 + (matrixB != null ? matrixB.hashCode() : 0);
            result = result * 37 + (matrixC != null ? matrixC.hashCode() : 0);
            result = result * 37 + (matrixD != null ? matrixD.hashCode() : 0);
            result = result * 37 + (translateX != null ? translateX.hashCode() : 0);
            result = result * 37 + (translateY != null ? translateY.hashCode() : 0);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field is appended with a leading ", ". replace(0, 2, ...) then turns that
        // first separator into "Transform{". With only a=1.0 set, ", a=1.0" becomes
        // "Transform{a=1.0}". With every field null, the empty builder becomes "Transform{}".
        if (matrixA != null) builder.append(", a=").append(matrixA);
        if (matrixB != null) builder.append(", b=").append(matrixB);
        if (matrixC != null) builder.append(", c=").append(matrixC);
        if (matrixD != null) builder.append(", d=").append(matrixD);
        if (translateX != null) builder.append(", tx=").append(translateX);
        if (translateY != null) builder.append(", ty=").append(translateY);
        return builder.replace(0, 2, "Transform{").append('}').toString();
    }

    /**
     * A mutable builder with public fields and chained setters. build takes whatever values are
     * set at that moment, together with the unknown fields added through addField.
     */
    public static final class Builder extends com.squareup.wire.Message2.Builder<Transform, Builder> {
        public Float matrixA;

        public Float matrixB;

        public Float matrixC;

        public Float matrixD;

        public Float translateX;

        public Float translateY;

        public Builder setMatrixA(Float matrixA) {
            this.matrixA = matrixA;
            return this;
        }

        public Builder setMatrixB(Float matrixB) {
            this.matrixB = matrixB;
            return this;
        }

        public Builder setMatrixC(Float matrixC) {
            this.matrixC = matrixC;
            return this;
        }

        public Builder setMatrixD(Float matrixD) {
            this.matrixD = matrixD;
            return this;
        }

        public Builder setTranslateX(Float translateX) {
            this.translateX = translateX;
            return this;
        }

        public Builder setTranslateY(Float translateY) {
            this.translateY = translateY;
            return this;
        }

        public Transform build() {
            // buildUnknownFields carries the fields that readFrom's default branch passed to
            // addField.
            return new Transform(matrixA, matrixB, matrixC, matrixD, translateX, translateY, buildUnknownFields());
        }
    }

    /**
     * A raw adapter, so its three overrides cast Object to Transform and pass the call to the
     * typed methods. Any other type fails the cast.
     */
    private static final class TransformAdapter extends com.squareup.wire.ProtoAdapter {
        TransformAdapter() {
            // LENGTH_DELIMITED means that a Transform embedded in another message is written with
            // a length prefix.
            super(com.squareup.wire.WireType.LENGTH_DELIMITED, Transform.class);
        }

        @Override
        public int encodedSize(Object value) {
            return computeSize((Transform) value);
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, Object value) throws IOException {
            writeTo(writer, (Transform) value);
        }

        @Override
        public Object decode(com.squareup.wire.ProtoReader reader) throws IOException {
            return readFrom(reader);
        }

        public int computeSize(Transform value) {
            Transform message = value;
            // Must stay in step with writeTo: the same null checks, the same tags 1 to 6 and the
            // same trailing unknown fields. Otherwise the computed size and the written output disagree.
            return (message.matrixA != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(1, message.matrixA) : 0)
                    + (message.matrixB != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(2, message.matrixB) : 0)
                    + (message.matrixC != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(3, message.matrixC) : 0)
                    + (message.matrixD != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(4, message.matrixD) : 0)
                    + (message.translateX != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(5, message.translateX) : 0)
                    + (message.translateY != null ? com.squareup.wire.ProtoAdapter.FLOAT.encodedSizeWithTag(6, message.translateY) : 0)
                    + message.getUnknownFields().size();
        }

        /**
         * Fields are written in tag order and absent ones are left out entirely; the unknown fields are written
         * last.
         */
        public void writeTo(com.squareup.wire.ProtoWriter writer, Transform value) throws IOException {
            Transform message = value;
            if (message.matrixA != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 1, message.matrixA);
            }
            if (message.matrixB != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 2, message.matrixB);
            }
            if (message.matrixC != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 3, message.matrixC);
            }
            if (message.matrixD != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 4, message.matrixD);
            }
            if (message.translateX != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 5, message.translateX);
            }
            if (message.translateY != null) {
                com.squareup.wire.ProtoAdapter.FLOAT.encodeWithTag(writer, 6, message.translateY);
            }
            writer.writeBytes(message.getUnknownFields());
        }

        public Transform readFrom(com.squareup.wire.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token taken here goes back to endMessage once nextTag() returns -1, so the two
            // calls must stay paired around the loop.
            long token = reader.beginMessage();
            int tag;
            // Tags can arrive in any order. If a tag repeats, the later value overwrites the
            // earlier one in the builder.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.setMatrixA(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 2:
                        builder.setMatrixB(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 3:
                        builder.setMatrixC(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 4:
                        builder.setMatrixD(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 5:
                        builder.setTranslateX(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 6:
                        builder.setTranslateY(com.squareup.wire.ProtoAdapter.FLOAT.decode(reader));
                        break;
                    default: {
                        // keep fields this version does not know
                        com.squareup.wire.WireType fieldEncoding = reader.peekFieldEncoding();
                        // The unknown value is decoded with the adapter for its wire type and kept
                        // on the builder, so build carries it into the message.
                        builder.addField(tag, fieldEncoding, fieldEncoding.getAdapter().decode(reader));
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Any tag absent from the input leaves its field null in the result.
            return builder.build();
        }
    }
}
