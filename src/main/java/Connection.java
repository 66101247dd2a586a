/*
 * Contract for connections: initialise with context, report records, terminate, read pending line.
 */
import java.util.Hashtable;

public interface Connection
{
	public void init(String ownUsername, AppServices app, DisplayWindow display,
					 StructRecord params, Hashtable fieldMap);

	public void report(StructRecord record);

	public void terminate();

	public String getPendingLine();
}
