/**
 * Looks up a string by key, given a caller-supplied fallback.
 */
public interface StringLookup {
	public String lookup (String key, String defaultValue);
}
