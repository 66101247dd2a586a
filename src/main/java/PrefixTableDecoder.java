import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Builds a nested lookup table from a packed list of code lengths and holds bit-writing state.
 */
public class PrefixTableDecoder {

    private int rootCode;
    private int maxCode;
    private Hashtable table;
    private long readCount = 0;
    private long writeCount = 0;
    /**
     * Fixed buffer; writeBits does no bounds check, so output beyond its length throws.
     */
    private byte[] buffer = new byte[65535];
    private int bitOffset = 0;
    private int byteOffset = 0;
    private Character[] charCache;
    private Short[] shortCache;

    public PrefixTableDecoder(final String table) {
        this.table = new Hashtable(1, 1);
        initCaches();
        this.buildTable(table);
    }

    private final void writeBits(final int val) {
        // The top 8 bits hold the bit count and the low 24 bits hold the code bits.
        int nbits = val >> 24;
        int bits = val - (nbits << 24);
        int innerbits;
        if (bitOffset != 0 && nbits > 0) {
            // Fills the rest of the partial byte first; the remaining count is what does not fit
            // in it.
            nbits = (bitOffset + nbits) - 8;
            innerbits = bits << bitOffset;
            buffer[byteOffset++] += (byte)(innerbits);
            bits = innerbits >> 8;
            bitOffset = 0;
        }
        while (nbits > 0) {
            buffer[byteOffset++] = (byte)bits;
            bits = bits >> 8;
            nbits -= 8;
        }
        // A negative remainder means the last byte is partial, so it is reopened at the bit
        // position reached.
        if (nbits < 0) {
            byteOffset--;
            bitOffset = (nbits + 8);
        }
    }

    private final int reverseBits(final int bits, final int nbits) {
        // Mirrors the low nbits. Example: bits 0b011 with nbits 3 gives 0b110.
        int k = 1 << (nbits - 1);
        int innerbits = 0;
        for (int i = nbits, j = 1; i > 0; i--, j <<= 1, k >>= 1)
            if ((bits & j) != 0) innerbits += k;
        return innerbits;
    }

    public synchronized byte[] toUtf8Bytes(final String input, final int nICodes) throws UnsupportedEncodingException {
        return input.getBytes("UTF8");
    }

    // Assigns consecutive codes from the packed length list and files each entry in the lookup table.
    private final void buildTable(final String tableData) {
        int datalen = tableData.length();
        int buildTemp;
        int buildTempBits;
        // Starting at -33 with bits 1 makes the first pass shift up to the first entry's length.
        int nbits = -33;
        int bits = 1;
        int nAdd, i;
        for (i = 0; i < datalen; i += (nAdd + 1)) {
            char ch = tableData.charAt(i);
            if (ch == 0xFF) {
                nAdd = tableData.charAt(i + 1) + 1;
                buildTempBits = tableData.charAt(i + 2);
                i += 2;
            } else {
                // A packed character holds count minus one times 21 plus bit length, so lengths
                // stay in 0 to 20. Example: 44 means 3 entries of length 2.
                nAdd = ch / 21 + 1;
                buildTempBits = ch % 21;
            }

            // Canonical step: add one to the previous code, dropping trailing ones when it ends in
            // 1, then widen to the new length.
            if ((bits & 1) == 0) {
                bits++;
                while (nbits < buildTempBits) {
                    bits <<= 1;
                    nbits++;
                }
            } else {
                while ((bits & 1) == 1) {
                    bits >>= 1;
                    nbits--;
                }
                bits++;
                while (nbits < buildTempBits) {
                    bits <<= 1;
                    nbits++;
                }
            }

            buildTemp = reverseBits(bits, buildTempBits) + (buildTempBits << 24);

            String code = tableData.substring(i + 1, i + nAdd + 1);
            // The first code longer than 8 bits provides its leading 8 bits as the padding code
            // for flushBits.
            if (maxCode == 0 && buildTempBits > 8) maxCode = reverseBits(bits >> (buildTempBits - 8), 8) + (8 << 24);
            if (nAdd == 3 && code.equals(StringDecoder.decodeString(16416))) rootCode = buildTemp;
            else addEntry(code, new Integer(buildTemp));
        }
    }

    private final void initCaches() {
        charCache = new Character[256];
        shortCache = new Short[256];
        for (int i = 0; i < charCache.length; i++) {
            charCache[i] = new Character((char) i);
            shortCache[i] = new Short((short) i);
        }
    }

    private final void addEntry(final String codeString, final Object code) {
        insertEntry(table, codeString, 0, code);
    }

    private final void insertEntry(final Hashtable table, final String codeString, final int i, final Object code) {
        final char key = codeString.charAt(i);
        // Single-character keys on a level are Character and deeper levels are Short, so both
        // share one table; a duplicate full code throws.
        if (i + 1 >= codeString.length())
            if (table.get(charKey(key)) != null)
                throw new RuntimeException(new StringBuffer(StringDecoder.decodeString(16385)).append(codeString).toString());
            else table.put(charKey(key), code);
        else {
            Hashtable subTable = (Hashtable) table.get(shortKey(key));
            if (subTable == null) {
                subTable = new Hashtable(1, 1);
                table.put(shortKey(key), subTable);
            }
            insertEntry(subTable, codeString, i + 1, code);
        }
    }

    private final Character charKey(final int val) {
        int sval = val & 0xffff;
        // Values below 256 use cached boxes to avoid allocation.
        return (sval < 256) ? charCache[sval] : new Character((char)sval);
    }

    private final Short shortKey(final int val) {
        int sval = val & 0xffff;
        return (sval < 256) ? shortCache[sval] : new Short((short)sval);
    }

    private final void flushBits() {
        final int count = byteOffset;
        // Pads with the padding code until the partial byte is closed.
        if (bitOffset != 0) while (count == byteOffset) writeBits(maxCode);
    }
}
