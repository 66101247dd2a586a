import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FireEffectTest {

	@Test
	public void advancedFireIsDrawnTiledAcrossTheWidth() {
		// 8 columns stay under the 160 a hot spot needs, so no random spots are made
		FireEffect fire = new FireEffect(8, 40, 100, 1);
		fire.advanceByTime(240);
		BufferedImage canvas = draw(fire, 34, 24);
		int bottom = 39;
		// tiles at 0, 8 and 16 cover the asked 24 pixels; nothing beyond them
		assertEquals(0xFFFFFFFF, canvas.getRGB(1, bottom));
		assertEquals(0xFFFFFFFF, canvas.getRGB(17, bottom));
		assertEquals(0xFFFFFFFF, canvas.getRGB(23, bottom));
		assertEquals(0, canvas.getRGB(24, bottom));
		// the top stays clear
		assertEquals(0, canvas.getRGB(3, 0));
	}

	@Test
	public void heatRisesCoolingAndColdCellsAboveItTakeSmoke() {
		FireEffect fire = new FireEffect(8, 12, 100, 1);
		fire.step();
		BufferedImage canvas = draw(fire, 8, 8);
		// bottom row white; one row up heat (0 + 3 * 280 + 2 >> 2) - 3 = 207, a pale yellow
		assertEquals(0xFFFFFFFF, canvas.getRGB(3, 11));
		assertEquals(0xFFFFFF7C, canvas.getRGB(3, 10));
		// cold cell above it: black smoke, partly transparent
		int smoke = canvas.getRGB(3, 9);
		assertEquals(0, smoke & 0xFFFFFF);
		assertTrue((smoke >>> 24) > 0 && (smoke >>> 24) < 255);
		// more than five rows above any heat: clear
		assertEquals(0, canvas.getRGB(3, 3));
	}

	@Test
	public void gradientStartsExactlyAndStopsBeforeItsEndIndex() {
		int[] dst = new int[6];
		FireEffect.fillGradient(dst, 1, 5, 0, 0, 0, 255, 200, 100, 40, 255);
		assertEquals(0, dst[0]);
		assertEquals(FireEffect.argb(0, 0, 0, 255), dst[1]);
		assertEquals(FireEffect.argb(100, 50, 20, 255), dst[3]);
		assertEquals(FireEffect.argb(150, 75, 30, 255), dst[4]);
		assertEquals(0, dst[5]);
		// colour channels are clamped into 0..255
		assertEquals(0xFFFF0080, FireEffect.argb(300, -5, 128, 255));
	}

	private static BufferedImage draw(FireEffect fire, int width, int tilesWidth) {
		BufferedImage canvas = new BufferedImage(width, fire.getScaledHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = canvas.getGraphics();
		fire.drawTiled(g, 0, 0, tilesWidth);
		g.dispose();
		return canvas;
	}
}
