/*
 * Draws one timed, self-moving sprite in one of three variants chosen by an integer parameter: a
 * flying item that can park beside its list entry, a growing blast with a caption, and a row of
 * letter images revealed behind a moving bullet. The constructor reads timings from the parameter
 * table and initPhase loads the images. The caller then calls renderFrame once per frame, which
 * dispatches on the variant. Each frame picks a target from time and oscillate, then eases toward
 * it with moveToward. position and lastFrameTime carry over between frames, so the speed cap uses
 * real elapsed time.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

public class AnimatedSprite {

	/**
	 * Point with a third value that drawEndPhase uses as an image scale; distanceTo ignores it and
	 * measures only the 2D distance.
	 */
	private static class Vec3 {
		double posX, posY, posZ;

		/**
		 * A screen point gets a third value of 1.
		 */
		public Vec3(Point pt) {
			this(pt.x, pt.y, 1);
		}

		public Vec3(double x, double y, double z) {
			this.posX = x;
			this.posY = y;
			this.posZ = z;
		}

		public double distanceTo(Vec3 pt) {
			return Math.sqrt((posX - pt.posX) * (posX - pt.posX)
					+ (posY - pt.posY) * (posY - pt.posY));
		}

	}

	private final AppContext context;
	private final ItemListPanel host;
	private final Hashtable params;
	/**
	 * Timeline in epoch milliseconds: the sprite holds still until holdEndTime, then moves until
	 * endTime, which later steps may push out or shorten.
	 */
	private final long startTime;
	private final long holdEndTime;
	private long endTime;
	/**
	 * Only 0, 1 and 2 are accepted; initPhase throws for any other value.
	 */
	private final int variant;

	private double maxSpeed; // maximum speed in pixels per second
	private boolean active; // sprite has become active
	/**
	 * Set once the flying item has passed the right edge and been handed to the host as an
	 * overlay; from then on computePosition steers it to its list entry.
	 */
	private boolean exiting;
	/**
	 * Time of the previous position update; moveToward uses the gap to limit each step to maxSpeed
	 * pixels per second.
	 */
	private long lastFrameTime;
	/**
	 * Null until the first renderFrame gives a start point.
	 */
	private Vec3 position;
	private boolean paused;
	private ImageProperties imgBack, imgFront, imgFlipped, imgBlast;
	private String itemName;
	/**
	 * Read as a duration in initPhase, made absolute by adding the time at which the exit starts,
	 * and set to -1 when the sprite leaves with no entry to reach.
	 */
	private long hideOverlayTime;

	private int frameWidths[];
	private ImageProperties imgBullet, imgFrames[];
	private int speedMult, letterDelay, totalFrameWidth;
	/**
	 * Latches once the exiting sprite reaches x 30, so it keeps heading for its final target even
	 * if it drifts back.
	 */
	private boolean reachedTarget;

	// constants describing a sprite instance
	private final double flightWanderX = 1.0 + Math.random(),
			flightWanderY = -1.0 - Math.random() * 2.0,
			flightZModulation = 1.5 + Math.random() * 2.0,
			holdDriftX = 2.0 + Math.random(),
			holdDriftY = 2.5 + Math.random() * 2.0,
			holdSmoothX = -0.9 - Math.random(),
			holdDriftY2 = 1.5 + Math.random(),
			holdDriftX2 = -2.0 - Math.random() * 2.0,
			holdDriftY3 = 0.7 + Math.random(),
			holdZModulation = -1.0 - Math.random() * 2.0,
			holdTimeRatio = 1.5 + Math.random(),
			holdZScale = 3.0 + Math.random() * 2.0;

	/**
	 * Cleared by computePosition once the exiting sprite is parked.
	 */
	private boolean moving = true;
	/**
	 * Set when parked; it swaps in imgFlipped as the front image and stops the repaint from being
	 * scheduled twice.
	 */
	private boolean flipping;

	/**
	 * Shared by all instances and guarded by serialLock, so concurrent constructors get distinct
	 * serials.
	 */
	private static int nextSerial = 0;
	private static final Object serialLock = new Object();
	private final int serial;

	/**
	 * Padding used during the hold: 1 for the letter variant, 20 otherwise, halved and added to
	 * the anchor point.
	 */
	public int getOffsetX() {
		if (variant == 2)
			return 1;
		else
			return 20;
	}

	public int getOffsetY() {
		if (variant == 2)
			return 1;
		else
			return 20;
	}

	/**
	 * Builds one image slot per character of the uppercased text, which must not be null. Letters
	 * map to lowercase names, digits to themselves, one two-character sequence to a single slot,
	 * and other symbols go through mapSymbol. Characters without a resource leave a null slot;
	 * measureFrames counts a null slot as 30 px and drawFrames skips it.
	 */
	private final ImageProperties[] loadLetterImages(String text) {
		Vector v = new Vector();
		String m = text.toUpperCase();
		for (int i = 0; i < m.length(); i++) {
			char c = m.charAt(i);
			String resName;
			if ((c >= 'A') && (c <= 'Z'))
				resName = String.valueOf((char) (c - 'A' + 'a'));
			else if ((c >= '0') && (c <= '9'))
				resName = String.valueOf(c);
			else if (m.regionMatches(i, StringDecoder.decodeString(19583), 0, 2)) {
				resName = StringDecoder.decodeString(19586);
				// Skips the second character of the matched pair so it gets no slot of its own.
				i++;
			} else {
				String localResName = mapSymbol(c);
				if (localResName == null)
					resName = null;
				else
					resName = StringDecoder.decodeString(19594) + localResName;
			}

			ImageProperties img;
			if (resName == null)
				img = null;
			else {
				img = context.loadResource(StringDecoder.decodeString(19597) + resName
						+ StringDecoder.decodeString(11898));
			}

			if (img != null) {
				img = img.recreate();
			}

			v.addElement(img);
		}

		// Keeps the null slots in place, so slot i stays aligned with frameWidths[i].
		ImageProperties[] imgArray = new ImageProperties[v.size()];
		int k = 0;
		while (k < imgArray.length) {
			imgArray[k] = (ImageProperties) v.elementAt(k);
			k++;
		}

		return imgArray;
	}

	/**
	 * Returns a resource name suffix for a punctuation or umlaut character, or null when the
	 * character has no image.
	 */
	private final String mapSymbol(char c) {
		String resName;
		switch (c) {
		case '/':
			resName = StringDecoder.decodeString(19572);
			break;
		case ':':
			resName = StringDecoder.decodeString(19501);
			break;
		case ';':
			resName = StringDecoder.decodeString(19562);
			break;
		case '<':
			resName = StringDecoder.decodeString(19535);
			break;
		case '=':
			resName = StringDecoder.decodeString(19514);
			break;
		case '>':
			resName = StringDecoder.decodeString(19538);
			break;
		case '?':
			resName = StringDecoder.decodeString(19559);
			break;
		case '+':
			resName = StringDecoder.decodeString(19554);
			break;
		case '-':
			resName = StringDecoder.decodeString(19541);
			break;
		case '&':
			resName = StringDecoder.decodeString(19458);
			break;
		case '\"':
			resName = StringDecoder.decodeString(19578);
			break;
		case '%':
			resName = StringDecoder.decodeString(19527);
			break;
		case '(':
			resName = StringDecoder.decodeString(19489);
			break;
		case ')':
			resName = StringDecoder.decodeString(19476);
			break;
		case '!':
			resName = StringDecoder.decodeString(19524);
			break;
		case '$':
			resName = StringDecoder.decodeString(19507);
			break;
		case '\'':
			resName = StringDecoder.decodeString(19462);
			break;
		case '@':
			resName = StringDecoder.decodeString(19473);
			break;
		case '\u00c4':
			resName = StringDecoder.decodeString(19449);
			break;
		case '\u00d6':
			resName = StringDecoder.decodeString(19452);
			break;
		case '\u00dc':
			resName = StringDecoder.decodeString(19455);
			break;
		case '\u00df':
			resName = StringDecoder.decodeString(19521);
			break;
		case '.':
			resName = StringDecoder.decodeString(19547);
			break;
		default:
			resName = null;
			break;
		}
		return resName;
	}

	/**
	 * Falls back to defaultValue when the entry is missing or not an Integer, because the cast or
	 * the unboxing then throws.
	 */
	private final int getInt(String paramName, int defaultValue) {
		try {
			return ((Integer) params.get(paramName)).intValue();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Falls back to defaultValue only when the cast throws because the stored value is of another
	 * type.
	 */
	private final String getString(String paramName, String defaultValue) {
		try {
			return (String) params.get(paramName);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public AnimatedSprite(AppContext context, ItemListPanel host, Hashtable params) {
		this.context = context;
		this.host = host;
		this.params = params;
		// & 0xffffff keeps serials to 24 bits, so they wrap after 16777216 sprites.
		synchronized (serialLock) {
			serial = (nextSerial++) & 0xffffff;
		}

		// -1 lies outside 0..2, so a missing variant parameter makes construction fail.
		this.variant = getInt(StringDecoder.decodeString(19753), -1);

		startTime = System.currentTimeMillis();
		// With the defaults the hold lasts 5000 ms and motion lasts 40000 ms more, so endTime
		// starts at startTime + 45000.
		holdEndTime = startTime + getInt(StringDecoder.decodeString(19758), 5000);
		endTime = holdEndTime
				+ getInt(StringDecoder.decodeString(19769), 40000);
		lastFrameTime = startTime;

		// Must run after the timings are set, because variants 0 and 2 add 240000 ms to endTime.
		initPhase();
	}

	private final void initPhase() {
		if ((variant == 0)) {
			imgFront = context.loadResource(getString(StringDecoder.decodeString(19617),
					null));

			String imageName = getString(StringDecoder.decodeString(19624),
					null);
			imgBack = context.loadResource(imageName);
			imageName = getString(StringDecoder.decodeString(19634), null);
			imgFlipped = context.loadResource(imageName);
			itemName = getString(StringDecoder.decodeString(19642), null);

			hideOverlayTime = getInt(StringDecoder.decodeString(19651),
					20000);
			maxSpeed = getInt(StringDecoder.decodeString(19662), 60);
			endTime += 80000 * 3;
		} else if ((variant == 1)) {
			imgBlast = context.loadResource(getString(StringDecoder.decodeString(19671),
					null));
			itemName = getString(StringDecoder.decodeString(19642), null);
		} else if ((variant == 2)) {
			// frameWidths is sized to match the slots and filled on each frame by measureFrames.
			imgBullet = context.loadResource(StringDecoder.decodeString(19675));
			imgFrames = loadLetterImages(getString(
					StringDecoder.decodeString(19705), null));
			frameWidths = new int[imgFrames.length];

			letterDelay = getInt(StringDecoder.decodeString(19710), 20000);
			speedMult = getInt(StringDecoder.decodeString(19722), 45);
			endTime += 80000 * 3;
		} else {
			throw new RuntimeException(StringDecoder.decodeString(19731) + variant);
		}
	}

	/**
	 * Draws one frame and records every image it draws in drawnImages; returns true once the
	 * sprite is done. The first call places the sprite 50 px left of the area at mid-height.
	 */
	public boolean renderFrame(Graphics g, int x, int y,
			int width, int height, ImageObserver obs,
			Hashtable drawnImages) {
		long now = System.currentTimeMillis();

		if (position == null) {
			position = new Vec3(-50, height / 2, .1);
		}
		// The graphics origin converts the hold position into the absolute coordinates stored in
		// position.
		Vec3 origin = new Vec3(GraphicsUtil.getOrigin(g));

		switch (variant) {
		case 0:
			drawLeadPhase(g, x, y, width, height,
					obs, drawnImages, now, origin);
			break;
		case 1:
			drawEndPhase(g, x, y, width, height,
					obs, drawnImages, now, origin);
			break;
		case 2:
			drawIntroPhase(g, x, y, width, height,
					obs, drawnImages, now, origin);
			break;
		default:
			// Since now always exceeds -1, an unknown variant finishes at once.
			endTime = -1;
			break;
		}

		// When drawn for the list canvas, completion follows the overlay timer once the sprite
		// exits, not the sprite's own end time.
		if (obs instanceof ItemListPanel.ItemCanvas && exiting)
			return now > hideOverlayTime;
		else
			return now > endTime;
	}

	/**
	 * Before it is active, the item shows the back and flipped images, with the front flashed on
	 * about one frame in ten. Once active, it shows the back image with the front or, when parked,
	 * the flipped one, drawn 15 px up and left of the computed point.
	 */
	private final void drawLeadPhase(Graphics g, int x, int y,
			int width, int height, ImageObserver obs,
			Hashtable drawnImages, long now, Vec3 origin) {
		Vec3 pos = computePosition(now, origin, x, y, width,
				height);
		// Null means the anchor is above y -1000, so nothing is drawn.
		if (pos == null)
			return;
		x = (int) (pos.posX - 15);
		y = (int) (pos.posY - 15);

		Image back = imgBack.getImage();
		if (getActive()) {
			g.drawImage(back, x, y, obs);
			Image front = flipping ? imgFlipped.getImage() : imgFront
					.getImage();
			g.drawImage(front, x, y, obs);

			drawnImages.put(front, front);
			drawnImages.put(back, back);

			// Leaving past the right edge starts the exit, once: the sprite is registered as an
			// overlay and restarts just off the left side. Without a host it just ends.
			boolean flyAway = !exiting && pos.posX - 15 > width;
			if (flyAway) {
				// endTime 0 ends the sprite unless a host takes it; with a host, completion on the
				// list canvas then follows hideOverlayTime.
				endTime = 0;
				if (host != null) {
					exiting = true;
					host.putOverlay(itemName, this);
					position = new Vec3(-30, pos.posY - 15, 1);
					// Converts the duration to a deadline: with the default 20000, a sprite
					// exiting at time T stays until T + 20000.
					hideOverlayTime += now;
				}
			}
		} else {
			g.drawImage(back, x, y, obs);
			if (Math.random() < .1)
				g.drawImage(imgFront.getImage(), x, y, obs);

			Image flipped = imgFlipped.getImage();
			g.drawImage(flipped, x, y, obs);
			drawnImages.put(flipped, flipped);
			drawnImages.put(back, back);
		}
	}

	/**
	 * While exiting, it first heads for x 40 at its current height. From x 30 on it aims 8 px
	 * below the host's entry offset at x 50. If the offset is not above -100000, it flies right to
	 * x 1000 instead and ends the overlay beyond x 600. Before holdEndTime the sprite sits at
	 * anchor plus padding; after that it chases a moving target at maxSpeed.
	 */
	private final Vec3 computePosition(long now, Vec3 origin, int x, int y,
			int width, int height) {
		moving = true;
		if (exiting) {
			int midY = host.getItemOffset(itemName);
			double targetY, targetX;
			double targetScale = 1;
			boolean reachedY = false;
			if (reachedTarget || position.posX >= 30) {
				reachedTarget = true;
				if (midY > -100000) {
					targetX = 30 + 20;
					targetY = midY + 8;
					reachedY = true;
				} else {
					if (position.posX > 600) {
						hideOverlayTime = -1;
					}
					targetX = 1000;
					targetY = position.posY;
				}
			} else {
				targetX = 30 + 10;
				targetY = position.posY;
			}

			Vec3 result = moveToward(targetX, targetY, targetScale, position,
					.1f, maxSpeed, now, lastFrameTime);
			lastFrameTime = now;
			position = result;
			// Within 3 px of the entry height counts as parked.
			if (reachedY && Math.abs(result.posY - targetY) < 3) {
				// Parked, no more frames are asked for: the list is repainted just after the
				// overlay time is up, so the sprite leaves it.
				if (!flipping)
					context.scheduler.schedule(new RepaintTask(
							(hideOverlayTime - now + 100) * 1000000L, host.canvas));
				flipping = true;
				moving = false;
			}
			return result;
		}

		if (now < holdEndTime) {
			if (y < -1000)
				return null;
			// The returned point is relative to the graphics origin; position stores the same
			// point shifted by the origin.
			Vec3 pad = new Vec3(x + getOffsetY() / 2, y + getOffsetX() / 2,.1);
			position = new Vec3(origin.posX + pad.posX, origin.posY
					+ pad.posY, .1);
			lastFrameTime = now;
			return pad;
		} else {
			active = true;
			double start = oscillate(flightWanderX, flightWanderY,
					flightZModulation, endTime - now);
			double sway = oscillate(holdDriftX,
					holdDriftY, holdSmoothX, endTime - now);
			// end falls within 0..4/5 of the width; for example, width 500 and start 0 give 0.5 *
			// 400 = 200.
			double end = (start + 1) / 2 * ((width << 2) / 5);
			double xoff = width;
			// t is 0 at holdEndTime and 1 after 90 s, so px slides from end + 40 to width + 40 and
			// beyond. This finally carries the sprite past the right edge, where drawLeadPhase
			// starts the exit.
			double t = (now - holdEndTime) / 90000.0;

			double px = xoff - (xoff - end) * (1 - t) + 40;
			// Maps the sway wave from -1..1 onto 0..height.
			double py = (sway + 1) / 2 * height;
			double pz = 1;

			Vec3 pad = moveToward(px, py, pz, position, .1f, maxSpeed, now,
					lastFrameTime);
			lastFrameTime = now;
			position = pad;
			return pad;
		}
	}

	public boolean getMoving() {
		return moving;
	}

	/**
	 * Centres the blast image on the orbit point, scaled by posZ and at least 1x1 px. In the last
	 * 5% of the run, alpha is (1 - t) * 20, e.g. 1 at t 0.95 and 0.5 at t 0.975. At full size the
	 * item name is drawn 50 px above. The finally block restores full alpha on every path.
	 */
	private final void drawEndPhase(Graphics g, int x, int y,
			int width, int height, ImageObserver obs,
			Hashtable drawnImages, long now, Vec3 origin) {
		float t = (float) (now - holdEndTime) / (endTime - holdEndTime);
		Vec3 pos = computeOrbit(now, origin, x, y, width,
				height);
		try {
			if (pos == null || imgBlast == null)
				return;
			if (t > 0.95) {
				GraphicsUtil.setAlpha(g, (1 - t) * 20);
			}

			int w = (int) (imgBlast.getImageWidth(null) * pos.posZ);
			int h = (int) (imgBlast.getImageHeight(null) * pos.posZ);
			if (w < 1)
				w = 1;
			if (h < 1)
				h = 1;
			int ox = -w / 2, oy = -h / 2;
			Image blast = imgBlast.getImage();
			g.drawImage(blast, ox + (int) pos.posX, oy + (int) pos.posY, w, h,
					obs);
			drawnImages.put(blast, blast);

			if (pos.posZ >= .999) {
				if (t < .8) {
					// Before t 0.8 the caption alpha rises as 10 * (t - 0.7), reaching 1 at t 0.8.
					GraphicsUtil.setAlpha(g, 10
							* (t - .7f));
				}
				AppContext.drawText(g, (int) pos.posX, (int) pos.posY - 50, 1, 1,
						itemName, 1, 32, 250);
			}
		} finally {
			GraphicsUtil.setAlpha(g, 1);
		}
	}

	/**
	 * offset is the share of the sweep done, at speedMult px/s over width + 100 px. With width 900
	 * and the default 45 the sweep takes about 22 s. The bullet goes from x -100 to the right edge
	 * with letters appearing behind it; afterwards every letter stays.
	 */
	private final void drawIntroPhase(Graphics g, int x, int y,
			int width, int height, ImageObserver obs,
			Hashtable drawnImages, long now, Vec3 origin) {
		float offset = (now - holdEndTime)
				* speedMult / 1000f / (width + 100);
		measureFrames(obs);
		int midx = 0;
		int midy = height / 5;

		// Text wider than the area is shrunk by the ratio of text width to area width and starts
		// at x 0; narrower text is centred.
		float scale = (totalFrameWidth < width) ? 1
				: (float) totalFrameWidth / (width);

		int startPos = (width - totalFrameWidth) / 2;
		if (scale > 1)
			startPos = 0;
		if (offset < 0) {
			// not started yet
		} else if (offset < 1) {
			active = true;
			int pos = (int) (-100 + (width + 100) * offset);
			drawFrames(g, obs, drawnImages, pos, midy, scale, startPos);
			Image bullet = imgBullet.getImage();
			g.drawImage(bullet, pos, midy - bullet.getHeight(obs) / 2, obs);
			drawnImages.put(bullet, bullet);
		} else {
			// Math.min stops endTime from moving later on each frame, so the letters stay
			// letterDelay ms after the first frame past the sweep.
			endTime = Math.min(endTime, now + letterDelay);

			drawFrames(g, obs, drawnImages, width + 10, midy, scale,
					startPos);
		}
	}

	/**
	 * A letter is drawn once its layout start is below maxWidth * scale. x is divided by scale,
	 * but size and vertical offset use scale2, which is 1 up to scale 1.2 and then scale / 1.2.
	 * pos advances by each slot's width, null slots included.
	 */
	private final void drawFrames(Graphics g, ImageObserver obs,
			Hashtable drawnImages, int maxWidth, int midy, float scale, int pos) {
		float scale2 = scale < 1.2f ? 1 : scale / (1.2f);
		for (int i = 0; i < imgFrames.length; i++) {
			final ImageProperties img = imgFrames[i];
			if (img == null) {
			} else if (pos < maxWidth * scale) {
				Image im = img.getImage();
				int w = im.getWidth(obs), h = im.getHeight(obs);
				g.drawImage(im, (int) (pos / scale), (int) (midy - h / 2
						/ scale2), (int) (w / scale2), (int) (h / scale2), obs);
				drawnImages.put(im, im);
			}
			pos += frameWidths[i];
		}
	}

	/**
	 * Recomputed on every frame from the images' current widths.
	 */
	private final void measureFrames(ImageObserver obs) {
		int totalWidth = 0;
		for (int i = 0; i < imgFrames.length; i++) {
			final ImageProperties img = imgFrames[i];
			if (img == null)
				frameWidths[i] = 30;
			else
				frameWidths[i] = img.getImageWidth(obs);
			totalWidth += frameWidths[i];
		}
		this.totalFrameWidth = totalWidth;
	}

	/**
	 * Hold works as in computePosition. After it, two waves choose a point across the whole area,
	 * and a 1 s sine gives a scale of 0.1..0.5. Between 0.5 and 0.7 of the run, the factor inv
	 * falls from 1 to 0, blending the target toward the centre and scale 1. After 0.7 the target
	 * is the centre at full size. Speed is capped at 40 px/s.
	 */
	private final Vec3 computeOrbit(long now, Vec3 origin, int x, int y,
			int width, int height) {
		if (now < holdEndTime) {
			if (y < -1000)
				return null;
			Vec3 pad = new Vec3(x + getOffsetY() / 2, y + getOffsetX() / 2,.1);
			position = new Vec3(origin.posX + pad.posX, origin.posY
					+ pad.posY, .1);
			lastFrameTime = now;
			return pad;
		} else {
			active = true;
			double xPos = oscillate(holdDriftY2, holdDriftX2,
					holdDriftY3, endTime - now);
			double yPos = oscillate(holdZModulation, holdTimeRatio,
					holdZScale, endTime - now);
			double sway = Math.sin((double) (now - holdEndTime) / 1000);
			double cnt = (sway + 1) / 2 * 0.4 + 0.1;
			if ((double) (now - holdEndTime) / (endTime - holdEndTime) > 0.7f) {
				xPos = yPos = 0;
				cnt = 1;
			} else {
				double inv;
				if ((double) (now - holdEndTime)
						/ (endTime - holdEndTime) > 0.5) {
					inv = (0.7f - (double) (now - holdEndTime)
							/ (endTime - holdEndTime)) * 5;
					xPos *= inv;
					yPos *= inv;
					cnt = inv * cnt + (1 - inv);
				}
			}
			double px = (xPos + 1) / 2 * width;
			double py = (yPos + 1) / 2 * height;
			double pz = cnt;

			Vec3 pad = moveToward(px, py, pz, position, .1f, 40, now,
					lastFrameTime);
			lastFrameTime = now;
			position = pad;
			return pad;
		}
	}

	// nested sine wave with a six second period, in the range -1..1
	private final double oscillate(double t, double x, double m, long step) {
		// step is the time left until endTime, wrapped to one day. Dividing by x stretches the
		// period to 6·|x| s, t shifts the phase, and m sets how hard the inner sine drives the
		// outer one.
		step = step % (24 * 60 * 60 * 1000);
		double val = -(step * 2.0f * 3.1415f / 1000f / 6f);
		double swayargument = (val / x + t);
		return Math.sin(Math.sin(swayargument) * m);
	}

	/**
	 * Moves 0.1 of the way to the target. If that step exceeds maxSpeed times the elapsed seconds,
	 * it is shortened along the same line; 60 px/s over 50 ms allows 3 px. Returns me unchanged
	 * when no time has passed.
	 */
	private final Vec3 moveToward(double x, double y, double z, Vec3 me,
			float weight, double maxSpeed, long now, long lastFrameTime) {
		if (now <= lastFrameTime)
			return me;
		Vec3 result = lerp(x, y, z, me, weight);
		double dist = result.distanceTo(me);
		double maxDist = maxSpeed * (now - lastFrameTime) / 1000.0;
		if (dist > maxDist)
			result = lerp(result.posX, result.posY, result.posZ, me, maxDist
					/ dist);
		return result;
	}

	/**
	 * A ratio of 0 gives me and 1 gives the target; all three coordinates blend the same way.
	 */
	private final Vec3 lerp(double x, double y, double z, Vec3 me, double ratio) {
		double rx = x * ratio + me.posX * (1 - ratio);
		double py = y * ratio + me.posY * (1 - ratio);
		double pz = z * ratio + me.posZ * (1 - ratio);
		return new Vec3(rx, py, pz);
	}

	public int getSerial() {
		return serial;
	}

	public boolean getActive() {
		return active;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean getPaused() {
		return paused;
	}
}
