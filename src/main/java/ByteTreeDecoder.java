import java.io.UnsupportedEncodingException;

/**
 * Builds a binary decoding tree from the same packed length list format and reads bits from a byte
 * array.
 */
public class ByteTreeDecoder {

    private Object label;
    private Object[] tree;
    private byte[] data;
    private int bitIndex = 0;
    private int byteIndex = 0;
    private long readPos = 0;
    private long writePos = 0;
    private boolean atEnd;

    public ByteTreeDecoder(final String treeData) {
        tree = new Object[2];
        buildTree(tree, treeData);
    }

    // Assigns consecutive codes from the packed length list and inserts each entry into the binary tree.
    private final void buildTree(final Object[] root, final String treeData) {
        int datalen = treeData.length();
        int buildTempBits;
        int nbits = -33;
        int bits = 1;
        int nAdd, i;
        for (i = 0; i < datalen; i += (nAdd + 1)) {
            char ch = treeData.charAt(i);
            if (ch == 0xFF) {
                nAdd = treeData.charAt(i + 1) + 1;
                buildTempBits = treeData.charAt(i + 2);
                i += 2;
            } else {
                nAdd = ch / 21 + 1;
                buildTempBits = ch % 21;
            }

            if ((bits & 1) == 0) {
                bits++;
                while (nbits < buildTempBits) {
                    bits <<= 1;
                    nbits++;
                }
            } else {
                for (;;) {
                    bits >>= 1;
                    nbits--;
                    while ((bits & 1) == 1) {
                        bits >>= 1;
                        nbits--;
                    }
                    bits++;
                    while (nbits < buildTempBits) {
                        bits <<= 1;
                        nbits++;
                    }
                    break;
                }
            }

            int reversed = reverseBits(bits, buildTempBits);
            String code = treeData.substring(i + 1, i + nAdd + 1);
            // The marker entry is remembered as the label but is also inserted into the tree.
            if (nAdd == 3 && code.equals(StringDecoder.decodeString(16416))) label = code;
            insertCode(root, code, reversed, buildTempBits);
        }
    }

    public synchronized String decodeUtf8(final byte[] input) throws UnsupportedEncodingException {
        return new String(input, "UTF8");
    }

    /**
     * Returns false when a code collides with an existing leaf or branch; callers here ignore that
     * result.
     */
    private final boolean insertCode(final Object[] tree, final String code, final int bits, final int nbits) {
        if (nbits == 0) {
            tree[1] = code;
            if (tree[0] != null) return false;
            else return true;
        }

        if (tree[0] == null)
            if (tree[1] != null) return false;
            else {
                tree[0] = new Object[2];
                tree[1] = new Object[2];
            }

        // Walks from the lowest bit, which is why codes are bit-reversed before insertion.
        return insertCode((Object[])tree[bits & 1], code, bits >> 1, nbits - 1);
    }

    private final int readBit() {
        int innerbits = 0;

        // Bits are read from the least significant end of each byte.
        if ((data[byteIndex] & 1 << bitIndex) != 0) innerbits = 1;
        bitIndex++;
        if (bitIndex > 7) {
            bitIndex = 0;
            byteIndex++;
            // atEnd turns true after the final bit of the array is consumed.
            atEnd = byteIndex == data.length;
        }

        return innerbits;
    }

    private final int reverseBits(final int bits, final int nbits) {
        int k = 1 << (nbits - 1);
        int innerbits = 0;
        for (int i = nbits, j = 1; i > 0; i--, j <<= 1, k >>= 1)
            if ((bits & j) != 0) innerbits += k;
        return innerbits;
    }
}
