import java.awt.Dimension;
import java.awt.Panel;

/**
 * A panel whose preferred and minimum size is fixed.
 */
public class SizedPanel extends Panel {

	public SizedPanel(Dimension size) {
		setPreferredSize(size);
		setMinimumSize(size);
	}
}
