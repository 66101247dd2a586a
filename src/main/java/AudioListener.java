/**
 * Listener handed on with a scheduled sound; no callback is made on it yet.
 */
public interface AudioListener {
}
