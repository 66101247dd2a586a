import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class ManagedWindowTest {

	@Test
	public void relayoutStretchesTallComponentsAndMovesBarsWithTheirEdge() {
		// the window's middle is at y 50
		Component window = panel(0, 0, 100, 100);
		Component tall = panel(0, 0, 100, 40);
		Component topBar = panel(0, 5, 100, 8);
		Component bottomBar = panel(0, 90, 100, 8);
		// a 10 px bar is still thin, and one exactly at the middle follows the top
		Component middleBar = panel(0, 50, 100, 10);
		Component[] c = { tall, topBar, bottomBar, middleBar };

		// moved by (10,20), 50 wider, 30 taller
		ManagedWindow.relayoutComponents(new Rectangle(0, 0, 100, 100),
				new Rectangle(10, 20, 150, 130), window, c);

		assertEquals(new Rectangle(10, 20, 150, 70), tall.getBounds());
		assertEquals(new Rectangle(10, 25, 150, 8), topBar.getBounds());
		assertEquals(new Rectangle(10, 140, 150, 8), bottomBar.getBounds());
		assertEquals(new Rectangle(10, 70, 150, 10), middleBar.getBounds());
	}

	private static Component panel(int x, int y, int w, int h) {
		JPanel p = new JPanel();
		p.setBounds(x, y, w, h);
		return p;
	}
}
