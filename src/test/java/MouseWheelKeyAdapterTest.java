import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

import javax.swing.JPanel;

import org.junit.Test;

public class MouseWheelKeyAdapterTest {

	private final JPanel panel = new JPanel();
	private final Vector keys = new Vector();

	@Test
	public void wheelOnAnInstalledComponentPressesArrowKeysPerUnit() {
		MouseWheelKeyAdapter.install(panel, new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				assertEquals(838383, e.getID());
				assertEquals(panel, e.getSource());
				keys.addElement(new Integer(e.getKeyCode()));
			}
		});
		// 3 units a notch, one notch up: three up arrows
		MouseWheelEvent up = wheel(MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1);
		panel.dispatchEvent(up);
		assertEquals(repeat(KeyEvent.VK_UP, 3), keys);
		assertTrue(up.isConsumed());
		keys.removeAllElements();
		// two notches down: six down arrows
		panel.dispatchEvent(wheel(MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2));
		assertEquals(repeat(KeyEvent.VK_DOWN, 6), keys);
	}

	@Test
	public void blockScrollingPressesOnePageKey() {
		MouseWheelKeyAdapter adapter = new MouseWheelKeyAdapter(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keys.addElement(new Integer(e.getKeyCode()));
			}
		});
		adapter.mouseWheelMoved(wheel(MouseWheelEvent.WHEEL_BLOCK_SCROLL, 3, -2));
		adapter.mouseWheelMoved(wheel(MouseWheelEvent.WHEEL_BLOCK_SCROLL, 3, 2));
		assertEquals("[" + KeyEvent.VK_PAGE_UP + ", " + KeyEvent.VK_PAGE_DOWN + "]", keys.toString());
	}

	private static Vector repeat(int keyCode, int times) {
		Vector v = new Vector();
		for (int i = 0; i < times; i++) {
			v.addElement(new Integer(keyCode));
		}
		return v;
	}

	private MouseWheelEvent wheel(int type, int amount, int rotation) {
		return new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0L, 0, 1, 1, 0, false,
				type, amount, rotation);
	}
}
