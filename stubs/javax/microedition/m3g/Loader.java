// Stand-in for JSR 184 (M3G), which no registry serves: it checks the M3G file identifier and
// returns a World holding one Mesh; it decodes nothing else of the file.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    private static final byte[] IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (offset + i >= data.length || data[offset + i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        World world = new World();
        world.addChild(new Mesh(null, null, new Appearance()));
        return new Object3D[] {world};
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        // Only the identifier's bytes are read; the rest of the stream is never parsed, unlike
        // M3G.
        byte[] data = new byte[IDENTIFIER.length];
        int n = 0;
        for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; n += r) {
        }
        in.close();
        return load(data, 0);
    }
}
