import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class RenderCanvas extends Canvas {
	private Drawable renderer;
	private final UniqueItemTracker tracker;
	
	public RenderCanvas (Drawable renderer, UniqueItemTracker tracker) {
		this.tracker = tracker;
		setRenderer (renderer);
		setBackground (Color.white);
	}
	
	private final void setRenderer (Drawable d) {
		this.renderer = d;
	}
	
	/**
	 * Overridden so a repaint does not clear to the background before drawing, which avoids
	 * flicker.
	 */
	public void update (Graphics g) { // paint directly without clearing the background first
		paint (g);
	}
	
	/**
	 * Marks this canvas with the tracker before and after drawing; if drawing throws, the closing
	 * mark is skipped.
	 */
	public void paint (Graphics g) {
		tracker.track (this,false);
		renderer.drawInto (g, getBounds(), this);
		tracker.track (this,true);
	}
}
