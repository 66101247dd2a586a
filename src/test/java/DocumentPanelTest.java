import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DocumentPanelTest {

	@Test
	public void escapesCountOnlyAnOddRunOfBackslashes() {
		assertFalse(DocumentPanel.isEscaped("ab", 1));
		assertTrue(DocumentPanel.isEscaped("a\\b", 2));
		assertFalse(DocumentPanel.isEscaped("a\\\\b", 3));
		assertTrue(DocumentPanel.isEscaped("\\\\\\b", 3));
		assertFalse(DocumentPanel.isEscaped("b", 0));
		assertEquals("a\\b#c\\", DocumentPanel.unescape("a\\\\b\\#c\\"));
	}

	@Test
	public void progressFillEasesTowardItsTargetAndLandsOnIt() {
		int width = 0;
		int steps = 0;
		while (width != 45 && steps < 100) {
			int next = DocumentPanel.easeStep(45, width);
			assertTrue(next > width && next <= 45);
			width = next;
			steps++;
		}
		assertEquals(45, width);
		assertEquals(10, DocumentPanel.easeStep(10, 12));
	}

	@Test
	public void gradientFillsEachPaletteBandTopDown() {
		BufferedImage image = new BufferedImage(4, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		DocumentPanel.fillGradient(g, 0, 0, 2, 10, new Color[] { Color.red, Color.green });
		assertEquals(Color.red.getRGB(), image.getRGB(0, 0));
		assertEquals(Color.red.getRGB(), image.getRGB(1, 4));
		assertEquals(Color.green.getRGB(), image.getRGB(0, 5));
		assertEquals(0, image.getRGB(3, 9));
		// a fade of 0.5 leaves half the alpha
		assertTrue(DocumentPanel.paintFade(g, 2, 0, 2, 10, Color.blue, 0.5f));
		int alpha = image.getRGB(3, 0) >>> 24;
		assertTrue(String.valueOf(alpha), alpha > 120 && alpha < 135);
	}

	@Test
	public void linesKeepEmptyPartsAndColourCodesTakeAnOptionalHash() {
		assertArrayEquals(new String[] { "", "a", "", "b", "" }, TextUtil.splitOnChar("#a##b#", '#'));
		// a pane made for a short text keeps room for the text that comes later
		assertEquals(1000, DocumentPanel.estimateHeight("a#b#c"));
		// lines end at '#' and at line breaks, as appendText splits them
		StringBuffer lines = new StringBuffer("a");
		for (int i = 0; i < 1500; i++)
			lines.append(i % 2 == 0 ? '\n' : '#').append('a');
		assertEquals(1501, DocumentPanel.estimateHeight(lines.toString()));
		assertEquals(5000, DocumentPanel.estimateWidth("a#b#c"));
		assertEquals(new Color(0x12, 0x34, 0x56), DocumentPanel.parseColorCode("#123456"));
		assertEquals(new Color(0x12, 0x34, 0x56), DocumentPanel.parseColorCode("123456"));
	}
}
