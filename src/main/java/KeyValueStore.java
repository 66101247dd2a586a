/**
 * String key-value store that also supports defaults and removal.
 */
public interface KeyValueStore {
	public void put (String key, String value);
	public int getFrameId ();
	public boolean contains (String key);
	public void remove (String key);
	public void putDefault (String key, String value);
	public String name ();
}
