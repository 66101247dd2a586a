import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * The cached state of one query: its entry names and the styled text of each panel. Each part
 * has a stamp that changes whenever the part changes.
 */
public class ChannelState {

	// Fields of the message body holding the entry names, the header, sidebar and right panel
	// styles and the selected word's style; the server's schema names them so.
	private static final String ENTRIES = "entries";
	private static final String[] PANELS = {"header", "sidebar", "right"};
	private static final String WORD = "word";

	// One counter for all states, so a frame switching to another state never meets a stamp it
	// has already drawn.
	private static int lastStamp;

	public String query;

	private Vector entries = new Vector();
	// header, sidebar and right panel styles
	private ColorSpec[] styles = new ColorSpec[3];
	// entries, header, sidebar and right panel stamps
	private int[] versions = new int[4];
	private Map wordStyles = new HashMap();
	// the selected word
	private String word;
	private Map wordVersions = new HashMap();

	public ChannelState(String query) {
		this.query = query;
	}

	private static synchronized int nextStamp() {
		return ++lastStamp;
	}

	private static boolean sameStyle(ColorSpec a, ColorSpec b) {
		return b != null && a.level == b.level && Objects.equals(a.color, b.color) && Objects.equals(a.label, b.label);
	}

	/**
	 * Reads the message and bumps the stamp of each part that differs from the one held.
	 * @return true if any part changed
	 */
	public boolean update(StructRecord msg) {
		boolean changed = false;
		StructRecord body = msg.getChild(StringDecoder.decodeString(12523));
		Vector names = body.getValues(ENTRIES);
		if(!names.equals(entries)) {
			entries = names;
			versions[0] = nextStamp();
			changed = true;
		}
		for(int i = 0; i < styles.length; i++) {
			ColorSpec style = ColorSpec.fromRecord(body.getChild(PANELS[i]));
			if(!sameStyle(style, styles[i])) {
				styles[i] = style;
				versions[i + 1] = nextStamp();
				changed = true;
			}
		}
		// The item carries the selected word; its styled text, if it has one, is the word part.
		StructRecord item = body.getChild(StringDecoder.decodeString(12622));
		String word = item.getString(StringDecoder.decodeString(12645));
		if(!Objects.equals(word, this.word)) {
			this.word = word;
			changed = true;
		}
		StructRecord part = body.getChild(WORD);
		ColorSpec style = part == null ? null : ColorSpec.fromRecord(part);
		if(style != null && !sameStyle(style, (ColorSpec)wordStyles.get(word))) {
			wordStyles.put(word, style);
			wordVersions.put(word, new Integer(nextStamp()));
			changed = true;
		}
		return changed;
	}

	public List getEntries() {
		return entries;
	}

	public ColorSpec getHeaderStyle() {
		return styles[0];
	}

	public ColorSpec getSidebarStyle() {
		return styles[1];
	}

	public ColorSpec getRightStyle() {
		return styles[2];
	}

	// null for a word with no style yet
	public ColorSpec getWordStyle(String word) {
		return (ColorSpec)wordStyles.get(word);
	}

	public int getEntriesVersion() {
		return versions[0];
	}

	public int getHeaderVersion() {
		return versions[1];
	}

	public int getSidebarVersion() {
		return versions[2];
	}

	public int getRightVersion() {
		return versions[3];
	}

	// 0 for a word with no style yet
	public int getWordVersion(String word) {
		Integer version = (Integer)wordVersions.get(word);
		return (version == null) ? 0 : version.intValue();
	}
}
