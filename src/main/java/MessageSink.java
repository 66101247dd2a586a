/**
 * Receives events and notices about named items; the kind is HIGHLIGHT or COLOR.
 */
public interface MessageSink {

    public static final Object HIGHLIGHT = new Object();
    public static final Object COLOR = new Object();
    /** Marks that no data was given. */
    public static final Object NO_DATA = new Object();

    public void onEvent(String name, Object kind, Object value);

    public void onNotify(String name, Object kind);
}
