/*
 * Round-trips the Transform message through ProtoWriter and ProtoReader on an okio Buffer, with
 * decode as the shared read path. The first test checks that encodedSize matches the bytes written
 * and that unset fields decode as null and are left out of toString. The second hand-writes an
 * unknown field 9 next to field 3. It checks that field 3 becomes matrixC while the unknown
 * field's bytes are kept and can be read back.
 */
package com.opensource.svgaplayer.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireType;

import org.junit.Test;

import okio.Buffer;
import okio.ByteString;

public class TransformTest {

    private static Transform decode(Buffer buffer) throws Exception {
        return Transform.ADAPTER.decode(new ProtoReader(buffer));
    }

    @Test
    public void roundTripsSetFieldsAndLeavesAbsentOnesNull() throws Exception {
        // Only a and ty are set, so every other field should stay null.
        Transform transform = new Transform.Builder().setMatrixA(1.5f).setTranslateY(-2f).build();
        Buffer buffer = new Buffer();
        Transform.ADAPTER.encode(new ProtoWriter(buffer), transform);
        // encodedSize must equal the bytes actually written, or length-prefixed nesting of this
        // message would break.
        assertEquals(Transform.ADAPTER.encodedSize(transform), buffer.size());

        Transform decoded = decode(buffer);
        assertEquals(transform, decoded);
        assertEquals(Float.valueOf(1.5f), decoded.matrixA);
        assertNull(decoded.matrixB);
        // toString lists only the set fields, here a=1.5 and ty=-2.0.
        assertEquals("Transform{a=1.5, ty=-2.0}", decoded.toString());
    }

    @Test
    public void keepsUnknownFields() throws Exception {
        Buffer buffer = new Buffer();
        ProtoWriter writer = new ProtoWriter(buffer);
        // Field 9 is written length-delimited: length 2, then the bytes "hi".
        writer.writeTag(9, WireType.LENGTH_DELIMITED);
        writer.writeVarint32(2);
        writer.writeBytes(ByteString.encodeUtf8("hi"));
        // Field 3 is written as fixed32 holding the float bits of 4.
        writer.writeTag(3, WireType.FIXED32);
        writer.writeFixed32(Float.floatToIntBits(4f));

        Transform decoded = decode(buffer);
        assertEquals(Float.valueOf(4f), decoded.matrixC);
        // The kept unknown bytes are parsed again; the first tag is 9 and its payload is "hi".
        Buffer unknown = new Buffer().write(decoded.getUnknownFields());
        ProtoReader reader = new ProtoReader(unknown);
        assertEquals(9, reader.nextTag());
        assertEquals("hi", reader.readBytes().utf8());
    }
}
