/*
 * Contract for applying a table of changed options in one call.
 */
import java.util.Hashtable;

public interface OptionsApplier
{
	public void apply(Hashtable changes);
}
