/*
 * Reads two lists of child records from one StructRecord and passes each entry, with its tag byte,
 * to both a WindowSettings and a StyleSettings. Entries in the first list carry an int value and
 * entries in the second a string, so each settings object sees every entry.
 */
import java.util.Vector;

public class RecordLoader {
    public WindowSettings windowSettings = new WindowSettings();
    public StyleSettings styleSettings = new StyleSettings();

    public void load(StructRecord record) {
        Vector windows = record.getValues(StringDecoder.decodeString(1047));
        Vector styles = record.getValues(StringDecoder.decodeString(1071));
        for (int i = 0; i < windows.size(); i++) {
            loadIntEntry((StructRecord) windows.elementAt(i));
        }
        for (int i = 0; i < styles.size(); i++) {
            loadStringEntry((StructRecord) styles.elementAt(i));
        }
    }

    private final void loadStringEntry(StructRecord record) {
        byte kind = record.getTag(StringDecoder.decodeString(1009));
        String str = record.getString(StringDecoder.decodeString(1034));
        this.windowSettings.applyStringSetting(record, kind, str);
        this.styleSettings.applyStringSetting(record, kind, str);
    }

    private final void loadIntEntry(StructRecord record) {
        byte kind = record.getTag(StringDecoder.decodeString(488));
        int val = record.getInt(StringDecoder.decodeString(690));
        this.windowSettings.applyIntSetting(record, kind, val);
        this.styleSettings.applyIntSetting(record, kind, val);
    }

    public static boolean matchesByte(byte value, StructRecord record, String fieldName, String enumName) {
        // True only when the record yields an enum code for the field and that code equals value;
        // a missing code gives false.
        Byte code = record.getEnumCode(fieldName, enumName);
        return code != null && value == code.byteValue();
    }
}
