import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImagePanelTest {

	@Test
	public void aTiledPanelWithNothingToDrawIsClearedToItsBackground() {
		ImagePanel panel = new ImagePanel() {
			public Image createImage(int width, int height) {
				return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
		};
		panel.setTiled(true);
		panel.setBackground(Color.red);
		panel.setBounds(0, 0, 4, 4);
		BufferedImage screen = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		panel.paint(screen.createGraphics());
		assertEquals(Color.red.getRGB(), screen.getRGB(2, 2));
	}
}
