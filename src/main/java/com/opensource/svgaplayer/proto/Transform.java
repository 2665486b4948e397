package com.opensource.svgaplayer.proto;

import java.io.IOException;

/**
 * Immutable message of six optional floats. A null field means the field was absent: writeTo,
 * computeSize and toString all skip nulls, and nothing here substitutes the DEFAULT_ constants.
 */
public final class Transform extends com.f.a.c_2<Transform, Transform.Builder> {
    public static final com.f.a.e<Transform> ADAPTER = new TransformAdapter();

    public static final Float DEFAULT_MATRIX_A = 0.0F;

    public static final Float DEFAULT_MATRIX_B = 0.0F;

    public static final Float DEFAULT_MATRIX_C = 0.0F;

    public static final Float DEFAULT_MATRIX_D = 0.0F;

    public static final Float DEFAULT_TRANSLATE_X = 0.0F;

    public static final Float DEFAULT_TRANSLATE_Y = 0.0F;

    public final Float matrixA;

    public final Float matrixB;

    public final Float matrixC;

    public final Float matrixD;

    public final Float translateX;

    public final Float translateY;

    public Transform(Float matrix_a, Float matrix_b, Float matrix_c, Float matrix_d, Float translate_x, Float translate_y, c.f byteString) {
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
        // Equal only when a() matches as well as all six fields, so two messages with the same
        // values but different a() are not equal.
        return a().equals(o.a())
                && com.f.a.a.b_2.a(matrixA, o.matrixA)
                && com.f.a.a.b_2.a(matrixB, o.matrixB)
                && com.f.a.a.b_2.a(matrixC, o.matrixC)
                && com.f.a.a.b_2.a(matrixD, o.matrixD)
                && com.f.a.a.b_2.a(translateX, o.translateX)
                && com.f.a.a.b_2.a(translateY, o.translateY);
    }

    @Override
    public int hashCode() {
        // The hash is stored in s after the first call, with 0 meaning "not yet computed". A
        // message whose hash really is 0 recomputes it on each call. Storing it holds because
        // every field is final.
        int result = s;
        if (result == 0) {
            result = a().hashCode();
            // Each step multiplies by 37 and adds the field's hash; a null field adds 0.
            result = result * 37 + (matrixA != null ? matrixA.hashCode() : 0);
            result = result * 37 + (matrixB != null ? matrixB.hashCode() : 0);
            result = result * 37 + (matrixC != null ? matrixC.hashCode() : 0);
            result = result * 37 + (matrixD != null ? matrixD.hashCode() : 0);
            result = result * 37 + (translateX != null ? translateX.hashCode() : 0);
            result = result * 37 + (translateY != null ? translateY.hashCode() : 0);
            s = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (matrixA != null) builder.append(", a=").append(matrixA);
        if (matrixB != null) builder.append(", b=").append(matrixB);
        if (matrixC != null) builder.append(", c=").append(matrixC);
        if (matrixD != null) builder.append(", d=").append(matrixD);
        if (translateX != null) builder.append(", tx=").append(translateX);
        if (translateY != null) builder.append(", ty=").append(translateY);
        // Every part starts with ", ", so replacing the first two characters gives the prefix.
        // matrixA = 1.0 alone gives ", a=1.0", which becomes "Transform{a=1.0}". With all fields
        // null the builder is empty, replace clamps to length 0, and the result is "Transform{}".
        return builder.replace(0, 2, "Transform{").append('}').toString();
    }

    public static final class Builder extends com.f.a.c_2.a_2<Transform, Builder> {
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

        public Transform a() {
            // Fields never set stay null; the builder fills in no defaults.
            return new Transform(matrixA, matrixB, matrixC, matrixD, translateX, translateY, super.b());
        }
    }

    private static final class TransformAdapter extends com.f.a.e {
        TransformAdapter() {
            super(com.f.a.b_2.LENGTH_DELIMITED, Transform.class);
        }

        @Override
        public int a(Object value) {
            return computeSize((Transform) value);
        }

        @Override
        public void a(com.f.a.g writer, Object value) throws IOException {
            writeTo(writer, (Transform) value);
        }

        @Override
        public Object b(com.f.a.f reader) throws IOException {
            return readFrom(reader);
        }

        public int computeSize(Transform value) {
            Transform message = value;
            // Must stay in step with writeTo: the same null checks, the same tags 1 to 6 and the
            // same trailing a() part. Otherwise the computed size and the written output disagree.
            return (message.matrixA != null ? com.f.a.e.n.a(1, message.matrixA) : 0)
                    + (message.matrixB != null ? com.f.a.e.n.a(2, message.matrixB) : 0)
                    + (message.matrixC != null ? com.f.a.e.n.a(3, message.matrixC) : 0)
                    + (message.matrixD != null ? com.f.a.e.n.a(4, message.matrixD) : 0)
                    + (message.translateX != null ? com.f.a.e.n.a(5, message.translateX) : 0)
                    + (message.translateY != null ? com.f.a.e.n.a(6, message.translateY) : 0)
                    + message.a().h();
        }

        /**
         * Fields are written in tag order and absent ones are left out entirely; a() is written
         * last.
         */
        public void writeTo(com.f.a.g writer, Transform value) throws IOException {
            Transform message = value;
            if (message.matrixA != null) {
                com.f.a.e.n.a(writer, 1, message.matrixA);
            }
            if (message.matrixB != null) {
                com.f.a.e.n.a(writer, 2, message.matrixB);
            }
            if (message.matrixC != null) {
                com.f.a.e.n.a(writer, 3, message.matrixC);
            }
            if (message.matrixD != null) {
                com.f.a.e.n.a(writer, 4, message.matrixD);
            }
            if (message.translateX != null) {
                com.f.a.e.n.a(writer, 5, message.translateX);
            }
            if (message.translateY != null) {
                com.f.a.e.n.a(writer, 6, message.translateY);
            }
            writer.a(message.a());
        }

        public Transform readFrom(com.f.a.f reader) throws IOException {
            Builder builder = new Builder();
            // The token taken here goes back to reader.a once reader.b() returns -1, so the two
            // calls must stay paired around the loop.
            long token = reader.a();
            int tag;
            while ((tag = reader.b()) != -1) {
                switch (tag) {
                    case 1:
                        // A tag that appears more than once keeps only its last value, because
                        // each setter overwrites.
                        builder.setMatrixA(com.f.a.e.n.b(reader));
                        break;
                    case 2:
                        builder.setMatrixB(com.f.a.e.n.b(reader));
                        break;
                    case 3:
                        builder.setMatrixC(com.f.a.e.n.b(reader));
                        break;
                    case 4:
                        builder.setMatrixD(com.f.a.e.n.b(reader));
                        break;
                    case 5:
                        builder.setTranslateX(com.f.a.e.n.b(reader));
                        break;
                    case 6:
                        builder.setTranslateY(com.f.a.e.n.b(reader));
                        break;
                    default: {
                        // keep fields this version does not know
                        com.f.a.b_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().b(reader));
                        break;
                    }
                }
            }
            reader.a(token);
            // Tags that never appeared stay null in the result.
            return builder.a();
        }
    }
}
