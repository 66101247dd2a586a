import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

/**
 * Colour theme of a command window's results. Each theme record adds a base
 * palette; the last one added applies, else ProgressButton's default palette.
 * Hover and pressed palettes are derived as in
 * {@link ProgressButton#setBasePalette(Color[])}; progress fills use
 * ProgressButton's red palette.
 */
public class Theme {

	private static final Theme defaults = new Theme();
	// palettes of the applied records, oldest first
	private final Vector palettes = new Vector();

	public static Theme defaultTheme() {
		return defaults;
	}

	public void applyRecord(StructRecord record) {
		palettes.addElement(ProgressButton.readPalette(record));
	}

	// drops the latest palette equal to the one the record defines
	public void removeRecord(StructRecord record) {
		Color[] palette = ProgressButton.readPalette(record);
		for (int i = palettes.size() - 1; i >= 0; i--) {
			if (Arrays.equals((Color[]) palettes.elementAt(i), palette)) {
				palettes.removeElementAt(i);
				return;
			}
		}
	}

	public Color[] getBasePalette() {
		return palettes.isEmpty() ? ProgressButton.defaultPalette
				: (Color[]) palettes.lastElement();
	}

	public Color[] getPalette() {
		return getBasePalette();
	}

	public Color[] getHoverPalette() {
		return ProgressButton.shiftPalette(getPalette(), 40);
	}

	public Color[] getPressedPalette() {
		return ProgressButton.reversePalette(getHoverPalette());
	}

	public Color[] getProgressPalette() {
		return ProgressButton.redPalette;
	}

	public Color[] getProgressHoverPalette() {
		return ProgressButton.shiftPalette(getProgressPalette(), 40);
	}

	public Color[] getProgressPressedPalette() {
		return ProgressButton.reversePalette(getProgressHoverPalette());
	}
}
