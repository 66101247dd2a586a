/*
 * Simulates a strip of flames on a heat grid, draws it as a tiled image, and separately draws
 * white sparks whose vertical positions advance over time. Each step seeds the bottom row with
 * constant heat, stamps random hot blocks near the bottom, then replaces every cell with the
 * average of itself and the three cells below it minus a decay, so heat moves upward and fades.
 * renderPixels samples the grid every scale cells into a smaller ARGB buffer and pushes it through
 * an animated MemoryImageSource. advanceByTime and paintSparks turn elapsed wall-clock time into a
 * capped number of updates.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class FireEffect {
    /**
     * Smoke level cutoffs: a sampled heat of at least 30 is level 4, at least 20 level 3, at least
     * 12 level 2, at least 4 level 1, anything lower level 0.
     */
    private static final int[] levelThresholds = {4, 12, 20, 30};
    /**
     * Indexed directly by heat value, so it must be longer than the largest heat ever written
     * (1224 from stampHotSpot).
     */
    private static final int[] palette;
    private static final int[] smallPalette;
    private int[] pixels;
    private int[] heat;
    private int width = -1;
    private int height = -1;
    private int cellWidth = -1;
    private int scaledHeight = -1;
    private int scale = -1;
    /**
     * Carries leftover width between steps so the number of hot spots per step grows with the grid
     * width.
     */
    private int spawnAccumulator = 0;
    private Image image;
    private MemoryImageSource imageSource;
    private int pixelSize;
    /**
     * Starts at zero, so the first advanceByTime call sees a huge delta and runs the capped 20
     * steps.
     */
    private long lastUpdate = 0;
    private int[] sparks;
    private long lastSparkTime = System.currentTimeMillis();

    static {
        // If building a Color with an alpha argument throws an Error, the smoke shades fall back
        // to opaque black.
        boolean useAlpha = true;
        try {
            new Color(0, 0, 0, 12);
        } catch (Error err) {
            useAlpha = false;
        }
        smallPalette = new int[5];
        // Entry i gets alpha 212 * i / 5, for example 42 at index 1 and 84 at index 2; index 0 is
        // fully transparent when alpha is supported.
        fillGradient(smallPalette, 0, 5, 0, 0, 0, useAlpha ? 0 : 255, 0, 0, 0, useAlpha ? 212 : 255);
        palette = new int[1225];
        // Indices 0 to 255 ramp black to blue to red to yellow to white; everything from 256 up is
        // white, so the seeded rows (280) and hot spots (1224) draw white.
        fillGradient(palette, 0, 32, 0, 0, 0, 255, 0, 0, 255, 255);
        fillGradient(palette, 32, 96, 0, 0, 255, 255, 255, 0, 0, 255);
        fillGradient(palette, 96, 160, 255, 0, 0, 255, 255, 255, 0, 255);
        fillGradient(palette, 160, 256, 255, 255, 0, 255, 255, 255, 255, 255);
        fillGradient(palette, 256, palette.length, 255, 255, 255, 255, 255, 255, 255, 255);
    }

    /**
     * The end argument is exclusive: range = end - offset. Index
     * offset gets the start colour exactly, and the end colour is approached but never reached.
     * For example, 32 to 96 gives 64 entries.
     */
    public static void fillGradient(int[] dst, int offset, int end,
                                   int r0, int g0, int b0, int a0,
                                   int r1, int g1, int b1, int a1) {
        int range = end - offset;
        for (int i = 0; i < range; i++) {
            int r = (r0 * (range - i) + r1 * i) / range;
            int g = (g0 * (range - i) + g1 * i) / range;
            int b = (b0 * (range - i) + b1 * i) / range;
            int a = (a0 * (range - i) + a1 * i) / range;
            dst[offset + i] = argb(r, g, b, a);
        }
    }

    /**
     * Only red, green and blue are clamped to 0..255; alpha is shifted into the top byte as
     * passed.
     */
    public static int argb(int r, int g, int b, int a) {
        return (a << 24) | ((r < 0 ? 0 : (r > 255 ? 255 : r)) << 16)
             | ((g < 0 ? 0 : (g > 255 ? 255 : g)) << 8)
             | (b < 0 ? 0 : (b > 255 ? 255 : b));
    }

    /**
     * Allocates only the spark array and pixel size; the heat grid, image and sizes keep their
     * defaults (null or -1).
     */
    public FireEffect(int sparkCount, boolean largePixels) {
        this.sparks = new int[sparkCount];
        this.pixelSize = largePixels ? 2 : 1;
    }

    public FireEffect(int tileWidth, int tileHeight, int heightPercent, int sampleRate) {
        this.width = tileWidth;
        this.height = tileHeight;
        // Ceiling division: tileWidth 100 with sampleRate 3 gives (100 + 2) / 3 = 34 columns.
        this.cellWidth = (tileWidth + sampleRate - 1) / sampleRate;
        // Keeps heightPercent of the rounded-up sampled height; tileHeight 60, sampleRate 3,
        // heightPercent 50 gives 62 * 50 / 3 / 100 = 10 rows.
        this.scaledHeight = (tileHeight + sampleRate - 1) * heightPercent / sampleRate / 100;
        this.scale = sampleRate;
        this.heat = new int[tileWidth * tileHeight];
        this.pixels = new int[cellWidth * scaledHeight];
        this.imageSource = new MemoryImageSource(cellWidth, scaledHeight, pixels, 0, cellWidth);
        // Animated mode lets renderPixels push new frames with newPixels instead of building a new
        // image each time.
        imageSource.setAnimated(true);
        this.image = Toolkit.getDefaultToolkit().createImage(imageSource);
    }

    public void advanceByTime(int rate) {
        long now = System.currentTimeMillis();
        // A clock that went backwards resets the reference so the delta below never goes negative.
        if (now < lastUpdate) {
            lastUpdate = now;
        }
        // Calls within 14 ms of the last update do nothing and leave lastUpdate alone, so the time
        // is counted on a later call.
        if (now - lastUpdate <= 14L) {
            return;
        }
        // Floors both scaled times, so fractions carry over: rate 60 from 1000 ms to 1020 ms gives
        // 61 - 60 = 1 step.
        int delta = (int) ((now * rate) / 1000L - (lastUpdate * rate) / 1000L);
        lastUpdate = now;
        // Caps catch-up after a long pause at 20 steps.
        if (delta > 20) {
            delta = 20;
        }
        while (delta > 0) {
            step();
            delta--;
        }
    }

    public void step() {
        // Seeding and igniting come before cooling so the new heat is averaged upward in the same
        // step.
        seedBottomRow();
        igniteRandom();
        cool();
    }

    private final void seedBottomRow() {
        fillRange(heat, width * (height - 1), width * height, 280);
    }

    private final void fillRange(int[] arr, int from, int to, int value) {
        for (int i = from; i < to; i++) {
            arr[i] = value;
        }
    }

    private final void igniteRandom() {
        // For width 400 the accumulator gains 400, stamps two spots and carries 80 into the next
        // step.
        spawnAccumulator += width;
        while (spawnAccumulator > 160) {
            spawnAccumulator -= 160;
            int x = (int) (Math.random() * width);
            int y = (int) (Math.random() * 24.0);
            // The block's top row lands between 4 and 27 rows above the bottom, and it spans the
            // seven columns left of x.
            stampHotSpot(x - 7, height - 4 - y);
        }
    }

    private final void stampHotSpot(int x, int y) {
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 4; row++) {
                heat[(y + row) * width + col + x] = 1224;
            }
        }
    }

    private final void cool() {
        // Stops one cell before the last row so the below-right index i + width + 1 stays inside
        // the array.
        int end = heat.length - width - 1;
        for (int i = 0; i < end; i++) {
            // Rounded average of four cells minus 3; four cells at 280 give (1120 + 2 >> 2) - 3 =
            // 277.
            int avg = (heat[i] + heat[i + width] + heat[i + width - 1] + heat[i + width + 1] + 2 >> 2) - 3;
            heat[i] = avg < 0 ? 0 : avg;
        }
    }

    public void drawTiled(Graphics graphics, int x, int y, int totalWidth) {
        renderPixels();
        // Draws copies every cellWidth pixels until totalWidth is covered; the last copy may
        // extend past it.
        for (int offset = 0; offset < totalWidth; offset += cellWidth) {
            graphics.drawImage(image, x + offset, y, null);
        }
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public void renderPixels() {
        int prevSmoke = 0;
        // Moving one output row skips scale source rows, and one output column skips scale source
        // cells.
        int stride = width * scale;

        for (int row = 0; row < scaledHeight; row++) {
            int baseIdx = row * stride;
            for (int col = 0; col < cellWidth; col++) {
                int srcIdx = baseIdx + col * scale;
                int color;

                int heatVal = heat[srcIdx];
                if (heatVal > 0) {
                    // Hot cells take their colour straight from the palette at their heat value.
                    color = palette[heatVal];
                } else {
                    // Cold cells take a smoke shade from hot cells up to five rows below.
                    int smokeDensity = 0;

                    // Looks at the next five sampled rows below; samples past the end of the grid
                    // are skipped.
                    for (int dist = 1; dist <= 5; dist++) {
                        int sampleIdx = srcIdx + stride * dist;
                        if (sampleIdx < heat.length) {
                            int sampleHeat = heat[sampleIdx];

                            int level = 0;
                            for (int t = levelThresholds.length - 1; t >= 0; t--) {
                                if (sampleHeat >= levelThresholds[t]) {
                                    level = t + 1;
                                    break;
                                }
                            }

                            // Smoke fades with distance: level 4 gives density 4 at one row away
                            // and 1 at four rows away.
                            int effective = level - dist + 1;
                            if (effective > smokeDensity) {
                                smokeDensity = effective;
                            }
                        }
                    }

                    // Blends with the previous cold pixel in scan order, which carries across hot
                    // pixels and row ends; prevSmoke 4 and density 3 give (4 + 3 + 1) >> 2 = 2.
                    int smoke = (prevSmoke + smokeDensity + 1) >> 2;
                    prevSmoke = smokeDensity;

                    // Zero smoke writes 0, a fully transparent pixel.
                    color = smoke == 0 ? 0 : smallPalette[smoke];
                }

                pixels[row * cellWidth + col] = color;
            }
        }

        imageSource.newPixels(0, 0, cellWidth, scaledHeight);
    }

    public void paintSparks(Graphics graphics, int areaWidth, int limit) {
        graphics.setColor(Color.white);
        long now = System.currentTimeMillis();
        // Twenty ticks per elapsed second, capped at 20; lastSparkTime moves only when at least
        // one tick runs, so short intervals add up.
        int budget = (int) (now - lastSparkTime) * 20 / 1000;
        if (budget > 20) {
            budget = 20;
        }
        while (budget > 0) {
            for (int i = 0; i < sparks.length; i++) {
                if (sparks[i] == 0) {
                    // An inactive spark (value 0) starts at position 1 with probability one over
                    // the spark count per tick.
                    if (Math.random() < (1.0f / sparks.length)) {
                        sparks[i] = 1;
                    }
                } else {
                    // Moves by 1 or 2; the extra step is more likely for low indices because the
                    // threshold i / length grows with i.
                    sparks[i] += 1 + (Math.random() > (float) i / sparks.length ? 1 : 0);
                    if (sparks[i] > limit) {
                        sparks[i] = 1;
                    }
                }
            }
            lastSparkTime = now;
            budget--;
        }
        for (int k = 0; k < sparks.length; k++) {
            int s = sparks[k];
            if (s > 0) {
                // Horizontal position is fixed per index, wobbles with a sine of time whose
                // amplitude is 3, 6 or 9 by k % 3, and wraps at areaWidth + 37.
                int sx = (k * 3571 + (int) (Math.sin(now / 700.0 + k * 49) * (k % 3 + 1) * 3.0)) % (areaWidth + 37);
                // Width and height are 1 or 2 from bits of k ^ s, so a spark's size changes as it
                // moves; k 5 and s 10 give 15, so both are 2.
                int w = 1 + (((k ^ s) >> 1) & 1);
                int h = 1 + ((k ^ s) & 1);
                graphics.setColor(Color.white);
                // With large pixels the rectangle is doubled and shifted up and left by its base
                // size.
                if (pixelSize > 1) {
                    sx -= w;
                    s -= h;
                }
                graphics.fillRect(sx, s, w * pixelSize, h * pixelSize);
            }
        }
    }
}
