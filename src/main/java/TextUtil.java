import java.util.Vector;

public class TextUtil {
	/**
	 * @return the parts between the occurrences of the character, empty parts
	 *         included
	 */
	public static String[] splitOnChar(String s, char c) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, start)) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
