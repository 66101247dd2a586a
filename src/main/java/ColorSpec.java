/*
 * Bundles a color, a byte level and a label in final fields; fromRecord fills them from a
 * StructRecord's color child, a byte inside another child, and a string field.
 */
import java.awt.Color;

public class ColorSpec {
	
	public final Color color;
	public final byte level;
	public final String label;

	public ColorSpec (Color color, byte level, String label) {
		this.color = color;
		this.level = level;
		this.label = label;
	}
	
	public static ColorSpec fromRecord (StructRecord record) {
		Color color = DocumentPanel.readColor (record.getChild(StringDecoder.decodeString(1277)));
		byte level = record.getChild(StringDecoder.decodeString(1291)).getByte(StringDecoder.decodeString(1308));
		String label = record.getString (StringDecoder.decodeString(178));
		return new ColorSpec (color, level, label);
	}
	
}
