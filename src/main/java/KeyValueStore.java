/**
 * A viewer frame as the window manager sees it: its id, its query selection and its selected entry.
 */
public interface KeyValueStore {
	public void refreshIfShowing (String query, String word);
	public int getFrameId ();
	public boolean matchesSelection (String query);
	public void setSelectionQuery (String query);
	public void showQuery (String query, String word);
	public String getSelectedEntry ();
}
