import java.util.Vector;

public class RecordLoader {
    public WindowSettings intEntries = new WindowSettings();
    public StyleSettings stringEntries = new StyleSettings();

    public void load(StructRecord lo) {
        Vector windows = lo.getValues(StringDecoder.decodeString(1047));
        Vector styles = lo.getValues(StringDecoder.decodeString(1071));
        // Int entries are all applied before string entries.
        for (int i = 0; i < windows.size(); i++) {
            loadIntEntry((StructRecord) windows.elementAt(i));
        }
        for (int i2 = 0; i2 < styles.size(); i2++) {
            loadStringEntry((StructRecord) styles.elementAt(i2));
        }
    }

    private final void loadStringEntry(StructRecord lo) {
        byte kind = lo.getTag(StringDecoder.decodeString(1009));
        String str = lo.getString(StringDecoder.decodeString(1034));
        // Each entry is passed to both settings holders; each one decides whether the kind applies
        // to it.
        this.intEntries.applyStringSetting(lo, kind, str);
        this.stringEntries.applyStringSetting(lo, kind, str);
    }

    private final void loadIntEntry(StructRecord lo) {
        byte kind = lo.getTag(StringDecoder.decodeString(488));
        int val = lo.getInt(StringDecoder.decodeString(690));
        this.intEntries.applyIntSetting(lo, kind, val);
        this.stringEntries.applyIntSetting(lo, kind, val);
    }

    public static boolean matchesByte(byte v, StructRecord dl, String name, String name2) {
        Byte code = dl.getEnumCode(name, name2);
        // A missing enum code never matches.
        return code != null && v == code.byteValue();
    }
}
