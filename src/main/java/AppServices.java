/*
 * Declares what the host supplies to the program: class registration, resource and audio loading,
 * base locations, component opacity, named options with defaults, and error logging.
 */
import java.applet.AudioClip;
import java.awt.Component;

public interface AppServices
{
  void registerClass( Class theClass );
  ImageProperties loadResource( String oldResource );
  void setOpacity( Component c, float paintMillis );
  String getCodeBase();
  String getDocumentBase();
  AudioClip getAudioClip( String fileName );
  Object getOption( String optionName );
  boolean setOption( String name, Object value );
  Object getDefaultOption( String name );
  void logError( String method, Throwable t, String message );
}
