import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

public class GuiUtil {
	// paint statistics of SpriteCanvas
	public static int paintCount;
	public static long paintNanosTotal;
	public static long paintNanosMax;
	public static boolean showFps;

	/**
	 * @return the window holding the component, or null
	 */
	public static Container getTopLevel(Component c) {
		while (c != null && !(c instanceof Window)) {
			c = c.getParent();
		}
		return (Container) c;
	}
}
