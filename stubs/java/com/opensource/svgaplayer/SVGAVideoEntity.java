// Stand-in for the SVGA player library's parsed animation (com.opensource.svgaplayer), which is not
// served on Maven Central. It keeps the raw animation file and its name; it decodes no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final String name;
    private final byte[] data;

    public SVGAVideoEntity(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
