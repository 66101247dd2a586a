/**
 * Contract for a display window: it takes a controller and lookup callback, applies or checks
 * named boolean options, and exposes its panels.
 */
public interface DisplayWindow {
    
	public void setController(TextFieldHandle controller);
	public boolean applyOption(String key, boolean value, boolean b);
	public boolean checkOption(String key, boolean value, boolean b);
	public DocumentPanel getDisplayView();
	public ItemListPanel getModel();
    public void dispose();
	public void setCallback(StringLookup callback);

}
