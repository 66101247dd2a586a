/*
 * Finds where to put a rectangle of a given size next to a selected rectangle inside a container.
 * Candidate positions are tried in an order given by a digit string, and a candidate is rejected
 * when it leaves the container, plus a 5-pixel margin, or intersects an obstacle. With obstacles,
 * placeRectangleAvoiding first asks placeRectangleCandidates for a collision-free spot with no
 * centred fallback. If none is found, it either slides a fallback vertically against each obstacle
 * (preferLeft) or accepts the centred fallback. Parsed order strings are cached in a static table
 * shared by all callers.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;

public class RectanglePlacer {

	/**
	 * Default codes 0 to 3: above, below, right, left; slot 0 keeps its default 0.
	 */
	private final static int[] DEFAULT_ORDER;
	/**
	 * Cached arrays are handed back to every caller with the same string, so they must not be
	 * changed.
	 */
	private static final Hashtable orderCache;
	
	static {
		DEFAULT_ORDER = new int[4];
        DEFAULT_ORDER[1] = 1;
        DEFAULT_ORDER[2] = 2;
        DEFAULT_ORDER[3] = 3;
        orderCache = new Hashtable();
	}
		
    public static Rectangle placeRectangle(Rectangle selectedBounds, Dimension containerSize, Dimension dimensions, boolean preferLeft, String strOrder) {
    	return placeRectangleAvoiding(selectedBounds, containerSize, dimensions, preferLeft, null, strOrder);
    }
    
    public static Rectangle placeRectangleAvoiding(Rectangle selectedBounds, Dimension containerSize, Dimension dimensions, boolean preferLeft, Rectangle[] obstacles, String strOrder) {
        // With null obstacles no candidate is rejected and the centred fallback is allowed, so the
        // result is never null.
        Rectangle bounds = placeRectangleCandidates(selectedBounds, containerSize, dimensions, preferLeft, obstacles, (obstacles==null), strOrder);
		if (bounds==null) {
        	if (preferLeft) {
        		// A null result means obstacles were given; this fallback ignores them, so it is
        		// never null.
        		Rectangle fallback = placeRectangleCandidates(selectedBounds, containerSize, dimensions, preferLeft, null, true, strOrder);
        		// Try moving the fallback next to each obstacle, first on one side, then on the other
        		for (int i = 0; i < obstacles.length; i++) {
        			Rectangle candidate;
					// Fallback below the obstacle's middle is moved to sit directly on top of it,
					// otherwise directly under it, e.g. obstacle y 100, height 40, fallback y 130,
					// height 20, gives y 80.
					if(isBelow(fallback, obstacles[i])) {
						candidate = new Rectangle(fallback.x, obstacles[i].y - fallback.height, fallback.width, fallback.height);
					}
					else {
						candidate = new Rectangle(fallback.x, obstacles[i].y + obstacles[i].height, fallback.width, fallback.height);	
					}
					if(!collidesInBounds(candidate, obstacles, containerSize)) return candidate;
				}
				// Second pass tries the opposite side of each obstacle.
				for(int j=0; j < obstacles.length; j++) {
					Rectangle candidate;
					if(!isBelow(fallback, obstacles[j])) {
						candidate = new Rectangle(fallback.x, obstacles[j].y - fallback.height, fallback.width, fallback.height);
					}
					else {
						candidate = new Rectangle(fallback.x, obstacles[j].y + obstacles[j].height, fallback.width, fallback.height);	
					}
					if(!collidesInBounds(candidate, obstacles, containerSize)) return candidate;
				}
				// If every slide collides, the fallback is returned even though it may overlap.
				return fallback;
        	} else {
        		// Obstacles still apply here; only the centred fallback is now allowed.
        		bounds = placeRectangleCandidates(selectedBounds, containerSize, dimensions, preferLeft, obstacles, true, strOrder);
        	}
        }
        return bounds;
    }
    
    private static boolean isBelow(Rectangle bounds, Rectangle obstacle) {
    	// Compares the vertical position against the obstacle's y plus half its height.
    	if (bounds.y>obstacle.y+(obstacle.height/2)) {
    		return true;
    	}
    	return false;
    }
    
    public static Rectangle placeRectangleCandidates(Rectangle selectedBounds, Dimension containerSize, Dimension dimensions, boolean preferLeft, Rectangle[] obstacles, boolean centeredFallback, String strOrder) {
        // Each value is the free space left on that side after placing; only positive space counts
        // as room, e.g. selected y 50 and height 30 leave 20 above.
        int above  =     selectedBounds.y-dimensions.height;
        // Placing at containerHeight-below-height puts the new top exactly at the selected
        // rectangle's bottom.
        int below  = containerSize.height-selectedBounds.y-selectedBounds.height-dimensions.height;
        int left   =     selectedBounds.x-dimensions.width;
        int right  = containerSize.width-selectedBounds.x-selectedBounds.width-dimensions.width;
        int centerX = selectedBounds.x + (selectedBounds.width/2) - (dimensions.width/2);
        int centerY = selectedBounds.y + (selectedBounds.height/2)-(dimensions.height/2);
        int xc = clamp(centerX, 0, containerSize.width-dimensions.width);
        int yc = clamp(centerY, 0, containerSize.height-dimensions.height);
        Rectangle bounds;
        boolean preferLeftFail = false;
        // Left is tried first; a collision falls through to the order list, which may try left
        // again.
        if (preferLeft && left>0) {
            bounds = new Rectangle(left, yc, dimensions.width, dimensions.height);
            if (!collidesInBounds(bounds, obstacles, containerSize)) {
    			return bounds;
    		}
            preferLeftFail = true;
        }
        if (!preferLeft || preferLeftFail) {
	        // Corner codes shift by half the selected width, so codes 4 and 6 start at its middle,
	        // e.g. selected x 100, width 40, gives x 120, and codes 5 and 7 end there.
	        int xo = (int)(0.5f*selectedBounds.width);
	        // Codes outside 0 to 7 match no case and are skipped.
	        int[] order = parseOrder(strOrder);
	        // Placement codes: 0 above, 1 below, 2 right, 3 left, 4-7 shifted corners
	        for (int i=0;i<order.length;i++) {
	        	switch(order[i]){
	        	case 0:
			        if (above>0) {
			            bounds = new Rectangle(xc, above, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 1:
			        if (below>0) {
			            bounds = new Rectangle(xc, containerSize.height-below-dimensions.height, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 2:
			        if (right>0) {
			            bounds = new Rectangle(containerSize.width-right-dimensions.width, yc, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 3:
			        if (left>0) {
			            bounds = new Rectangle(left, yc, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 4:
			        if (right+xo>0 && below>0) {
			            bounds = new Rectangle(containerSize.width-right-dimensions.width-xo, containerSize.height-below-dimensions.height, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 5:
			        if (left+xo>0 && below>0) {
			            bounds = new Rectangle(left+xo, containerSize.height-below-dimensions.height, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 6:
			        if (right+xo>0 && above>0) {
			            bounds = new Rectangle(containerSize.width-right-dimensions.width-xo, above, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	case 7:
			        if (left+xo>0 && above>0) {
			            bounds = new Rectangle(left+xo, above, dimensions.width, dimensions.height);
			            if (!collidesInBounds(bounds, obstacles, containerSize)) {
			    			return bounds;
			    		}
			        }
			        break;
	        	}
	        }
        }
        // Centred on the selected rectangle and so overlapping it.
        if (centeredFallback) return new Rectangle(xc, yc, dimensions.width, dimensions.height);
		return null;
    }
    
    private static int[] parseOrder(String strOrder){
    	if(strOrder == null) return DEFAULT_ORDER;
    	int[] order = (int[])orderCache.get(strOrder);
    	if(order == null) {
    		order = new int[strOrder.length()];
    		for(int i=0; i < strOrder.length(); i++) {
        		// Each character is one digit; a non-digit throws NumberFormatException before
        		// anything is cached.
        		order[i] = Integer.parseInt(new StringBuffer().append(strOrder.charAt(i)).toString());
        	}
    		orderCache.put(strOrder, order);
    	}
    	return order;
    }

    private static boolean collidesInBounds(Rectangle item, Rectangle[] obstacles, Dimension containerSize) {
        Rectangle containerBounds = new Rectangle(containerSize);
        // The container starts at 0,0; growing it lets a candidate overhang each edge by up to 5
        // pixels.
        containerBounds.grow(5, 5);
        return isBlocked(item, obstacles, containerBounds);
    }

    private static boolean isBlocked(Rectangle item, Rectangle[] obstacles, Rectangle containerBounds) {
        // Null obstacles turn off the container check as well.
        if (obstacles==null) return false;
        if (!containsRect(containerBounds, item)) return true;
        for (int i=0;i<obstacles.length;i++) {
            // Touching edges do not count as intersecting, so a rectangle placed flush against an
            // obstacle passes.
            if (obstacles[i].intersects(item)) return true;
        }
        return false;
    }

    private static boolean containsRect(Rectangle view, Rectangle r) {
        // Only the top-left and far corners are tested, and contains excludes the far edge, so the
        // item's far corner must lie strictly inside.
        return view.contains(r.x, r.y) && view.contains(r.x+r.width, r.y+r.height);
    }

    private static int clamp(int x, int min, int max) {
        // When max is below min, a value above max returns max rather than min.
        return (x<min)?min:((x>max)?max:x);
    }

}
