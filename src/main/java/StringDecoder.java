/*
 * Loads a bundled byte table once when the class initializes and returns strings cut from it by
 * id, keeping results in a small direct-mapped cache. The table is read from a class resource
 * under one of two names. If neither is found or reading fails, the error is swallowed and data
 * stays null.
 */
import java.io.InputStream;

public class StringDecoder {
    static byte[] data;
    static String[] stringCache = new String[256];
    static int[] keyCache = new int[256];

    static {
        try {
            InputStream in = null;
            Class owner = (new StringDecoder()).getClass();

            try {
                in = owner.getResourceAsStream(ItemListPanel.ItemCanvas.decodeText("{a-aievu"));
            } catch (Exception err2) {}

            if (in == null) { // fall back to the alternate resource name
                in = owner.getResourceAsStream(ItemListPanel.ItemCanvas.decodeText("{a-aievu\u00a9"));
            }

            if (in != null) {
                // The first three bytes hold the table length as a big-endian 24-bit number. Its
                // low byte becomes the XOR key applied to every byte that follows.
                int len = (in.read() << 16) | (in.read() << 8) | in.read();
                int pos = 0;
                data = new byte[len];
                byte key = (byte)len;
                byte[] arr = data;

                // A read may return fewer bytes than requested, so the loop continues until the
                // length is filled or the stream ends, unmasking each chunk as it arrives.
                while (len != 0) {
                    int read = in.read(arr, pos, len);

                    if (read == -1) {
                        break;
                    }

                    len -= read;
                    int max = pos + read;

                    while (pos < max) {
                        arr[pos] = (byte)(arr[pos] ^ key);
                        pos++;
                    }
                }

                in.close();
            }
        } catch (Exception err1) {}
    }

    public final static synchronized String decodeString(int id) {
        // The slot is the id's low eight bits: for 23893 that is 85. Two ids that share a slot
        // evict each other.
        int cachePos = id & 255;

        if (keyCache[cachePos] != id) {
            keyCache[cachePos] = id;

            if (id < 0) {
                // A negative id keeps only its low 16 bits as the offset, while the cache still
                // keys on the full id.
                id = id & 65535;
            }

            // The byte just before the offset holds the string length. This constructor, called
            // with high byte zero, maps each byte to a char in 0..255.
            String str = new String(data, 0, id, data[id - 1] & 255);
            str = str.intern();
            return stringCache[cachePos] = str;
        }

        return stringCache[cachePos];
    }
}
