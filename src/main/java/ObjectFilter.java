/**
 * Selects objects, e.g. the sprites a SpriteCanvas hit test considers.
 */
public interface ObjectFilter {
    boolean accept(Object o);
}
