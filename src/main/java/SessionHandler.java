/**
 * Callbacks a session uses to handle messages and to open, connect and close channels.
 */
public interface SessionHandler {

    public void handleMessage( StructRecord message, int code );
    public ChannelState openChannel( String host, int port, String name, boolean enabled, String key );
    public void connect();
    public void disconnect();
}
