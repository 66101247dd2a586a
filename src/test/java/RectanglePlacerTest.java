import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

public class RectanglePlacerTest {

	private static final Dimension CONTAINER = new Dimension(200, 200);
	// 30x10 item beside a 40x20 selection at (80,80): each side has room, centre (85,85)
	private static final Rectangle SELECTED = new Rectangle(80, 80, 40, 20);
	private static final Dimension ITEM = new Dimension(30, 10);

	@Test
	public void tooltipGoesCentredAboveItsItem() {
		// as AppContext.Tooltips asks for it: default order, not preferring the left
		assertEquals(new Rectangle(85, 70, 30, 10),
				RectanglePlacer.placeRectangle(SELECTED, CONTAINER, ITEM, false, null));
	}

	@Test
	public void orderStringPicksTheFirstSideWithRoom() {
		assertEquals(new Rectangle(85, 100, 30, 10), place(SELECTED, "1"));
		assertEquals(new Rectangle(120, 85, 30, 10), place(SELECTED, "2"));
		assertEquals(new Rectangle(50, 85, 30, 10), place(SELECTED, "3"));
		// shifted corners: half the selection's width in from the right or left side
		assertEquals(new Rectangle(100, 100, 30, 10), place(SELECTED, "4"));
		assertEquals(new Rectangle(70, 100, 30, 10), place(SELECTED, "5"));
		assertEquals(new Rectangle(100, 70, 30, 10), place(SELECTED, "6"));
		assertEquals(new Rectangle(70, 70, 30, 10), place(SELECTED, "7"));
		// no room above a selection at the top: the default order goes on below
		Rectangle top = new Rectangle(80, 5, 40, 20);
		assertEquals(new Rectangle(85, 25, 30, 10), place(top, null));
		// no room on the left at the edge: "30" goes on above
		Rectangle edge = new Rectangle(10, 80, 40, 20);
		assertEquals(new Rectangle(15, 70, 30, 10), place(edge, "30"));
		assertThrows(NumberFormatException.class, new org.junit.function.ThrowingRunnable() {
			public void run() {
				place(SELECTED, "0x");
			}
		});
	}

	@Test
	public void centreIsClampedIntoTheContainer() {
		// near the right edge the spot above is pulled in to end at the container's edge
		Rectangle right = new Rectangle(180, 80, 20, 20);
		assertEquals(new Rectangle(170, 70, 30, 10), place(right, null));
		// no side has room: centred on the selection, clamped
		Rectangle full = new Rectangle(25, 0, 25, 50);
		assertEquals(new Rectangle(20, 20, 30, 10),
				RectanglePlacer.placeRectangle(full, new Dimension(50, 50), ITEM, false, null));
	}

	@Test
	public void obstaclesPushToTheNextSideOrToTheCentre() {
		Rectangle[] overAbove = { new Rectangle(80, 65, 40, 10) };
		assertEquals(new Rectangle(85, 100, 30, 10), avoid(false, overAbove));
		// every side blocked: the centred spot, even though it overlaps
		Rectangle[] band = { new Rectangle(0, 60, 200, 60) };
		assertEquals(new Rectangle(85, 85, 30, 10), avoid(false, band));
		// preferring the left takes it before the order, and leaves it when blocked
		assertEquals(new Rectangle(50, 85, 30, 10), avoid(true, new Rectangle[0]));
		Rectangle[] overLeft = { new Rectangle(50, 85, 10, 10) };
		assertEquals(new Rectangle(85, 70, 30, 10), avoid(true, overLeft));
	}

	@Test
	public void leftFallbackMovesBesideAnObstacleWithinTheMargin() {
		// the left spot (50,85) is blocked everywhere; it moves beneath the band
		Rectangle[] band = { new Rectangle(0, 60, 200, 60) };
		assertEquals(new Rectangle(50, 120, 30, 10), avoid(true, band));
		// beneath may pass the container edge by up to the 5 pixel margin
		Rectangle[] tall = { new Rectangle(0, 3, 200, 190) };
		assertEquals(new Rectangle(50, 193, 30, 10), avoid(true, tall));
		// beneath blocked by a second obstacle: the second pass tries above
		Rectangle[] twoBands = { new Rectangle(0, 20, 200, 170), new Rectangle(0, 190, 200, 10) };
		assertEquals(new Rectangle(50, 10, 30, 10), avoid(true, twoBands));
		// no free spot within the margin: the blocked left spot is kept
		Rectangle[] taller = { new Rectangle(0, 3, 200, 194) };
		assertEquals(new Rectangle(50, 85, 30, 10), avoid(true, taller));
	}

	private static Rectangle place(Rectangle selected, String order) {
		return RectanglePlacer.placeRectangle(selected, CONTAINER, ITEM, false, order);
	}

	private static Rectangle avoid(boolean preferLeft, Rectangle[] obstacles) {
		return RectanglePlacer.placeRectangleAvoiding(SELECTED, CONTAINER, ITEM, preferLeft, obstacles, null);
	}
}
