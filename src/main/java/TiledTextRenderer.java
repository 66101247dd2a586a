/*
 * Paints two text effects. drawTextAligned draws a strip of images behind the text, sized to the
 * text width and built from a left cap, middle pieces and a tail. drawText draws the selected
 * prefix bobbing, with a pulsing yellow outline and a white fill, and the rest in the caller's
 * color.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TiledTextRenderer implements TextPainter {
	final AppContext owner;
	
	/**
	 * A 3 by 3 grid of one-pixel offsets for the outline.
	 */
	static final int[] OFFSETS= new int[]{-1, 0, 1};

	public TiledTextRenderer(AppContext owner) {
		this.owner= owner;
	}

	
	public boolean isActive() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean drawTextAligned(
		Graphics gfx,
		String text,
		String selText,
		int y,
		int iconWidth,
		int textOffset,
		Rectangle b) {
		
		FontMetrics fm= ((FontMetrics)DocumentPanel.getFontInfo(gfx.getFont())[0]);
		int textWidth= fm.stringWidth(text);
		// All five images are loaded from the owner on each call.
		ImageProperties leftIcon= owner.loadResource(StringDecoder.decodeString(20272));
		ImageProperties fillIcon= owner.loadResource(StringDecoder.decodeString(20313));
		ImageProperties centerIcon= owner.loadResource(StringDecoder.decodeString(20356));
		ImageProperties rightIcon= owner.loadResource(StringDecoder.decodeString(20399));
		ImageProperties tailIcon= owner.loadResource(StringDecoder.decodeString(20442));
		
		// The strip is the text width plus 40 pixels; the widths of the end pieces are subtracted
		// so that the middle pieces fill the rest.
		int paintWidth= textWidth + 40;
		
		// Centres the left image vertically in b: with b 30 high and the image 20 high, y moves
		// down by 5.
		y= (int)(y -
				leftIcon.getImage().getHeight(null) / 2 +
				b.getHeight() / 2);
		int seekX= iconWidth - 12;
		ImageProperties fillImage= null;
		gfx.drawImage(
				leftIcon.getImage(),
				seekX, y, null);
		seekX+= leftIcon.getImageWidth(null);
		int imgWidth= 0;
		paintWidth-= tailIcon.getImage().getWidth(null) +
			leftIcon.getImageWidth(null);
		int padWidth= paintWidth + iconWidth;
		// fill the gap with the widest piece that still fits
		while(seekX < padWidth) {
			// Picks the widest piece that the remaining gap exceeds: center, else right, else the
			// narrow fill. The last piece can run past padWidth, and the tail is drawn where it
			// ends.
			imgWidth= padWidth - seekX;
			fillImage= fillIcon;
			if(imgWidth > rightIcon.getImageWidth(null))
				fillImage= rightIcon;
			if(imgWidth > centerIcon.getImageWidth(null))
				fillImage= centerIcon;
			gfx.drawImage(
					fillImage.getImage(),
					seekX,
					y,
					null);
			seekX+= fillImage.getImageWidth(null);
		}
		gfx.drawImage(
				tailIcon.getImage(),
				seekX,
				y,
				null);
		
		return true;
	}

	
	public boolean drawText(Graphics g, String text, String selText, int x, int y, Rectangle b) {
		Color fg= g.getColor();
		long now= System.currentTimeMillis();
		double phase1= now / 350.;
		double phase2= (now / 350.) + 180.;
		// offsetY swings between -2 and 2 as the phase advances one radian per 350 ms.
		int offsetY= (int)(2 * Math.cos(phase1));
		
		// selText supplies only a length: that many leading characters of text form the selected
		// part.
		String selected= text.substring(0, selText.length());
		String unselected= text.substring(selText.length());
		// Brightness pulses between 150 and 210.
		int flash= (int)(180 + 30 * Math.sin(phase2));
		g.setColor(new Color(flash, flash, 0));
		g.drawString(selected, x, y + offsetY);

		// outline around the selected part
		for(int hz= 0; hz < OFFSETS.length; hz++) {
			for(int vt= 0; vt < OFFSETS.length; vt++) {
				// Skipping the centre cell draws the outline at the eight surrounding offsets.
				if(OFFSETS[hz] != 0 || OFFSETS[vt] != 0) {
					g.drawString(
						selected,
						x + OFFSETS[hz],
						y + offsetY + OFFSETS[vt]);
				}
			}
		}
		
		g.setColor(Color.white);
		g.drawString(selected, x, y + offsetY);
		
		g.setColor(fg);
		FontMetrics fm= ((FontMetrics)DocumentPanel.getFontInfo(g.getFont())[0]);
		// The rest sits at the unshifted baseline, starting right after the selected width.
		g.drawString(unselected, x + fm.stringWidth(selected), y);

		return true;
	}

}
