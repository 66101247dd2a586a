import java.awt.Dimension;

/**
 * Window and timing values, each updated from a keyed integer setting.
 */
public class WindowSettings
{
    /**
     * A value of -1 is kept until a matching setting arrives.
     */
    public long highDelay = -1;
    public long majorDelay = -1;
    public long minorDelay = -1;
    /** Default size of a new window. */
    public Dimension defaultSize = new Dimension( 300, 114 );
    /** Margin added around a window's bounds. */
    public int margin = 0;
    public long pingTimeout = -1;
    public long resendTimeout = -1;
    public long resendSpan = 30000;

    /**
     * Stores the value in the field whose key matches the record.
     */
    public void applyIntSetting( StructRecord record, byte kind, int value ) {

        // Matched in order; the first key that matches wins, and the rest are not checked.
        if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 510 ) ) ) {
            // One key sets two fields: highDelay and resendTimeout.
            highDelay = value;
            resendTimeout = value;
        } else if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 538 ) ) ) {
            pingTimeout = value;
        } else if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 574 ) ) ) {
            majorDelay = value;
        } else if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 599 ) ) ) {
            minorDelay = value;
        } else if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 624 ) ) ) {
            margin = value;
        } else if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 488 ), StringDecoder.decodeString( 649 ) ) ) {
            resendSpan = value;
        }
    }

    /**
     * String settings are ignored.
     */
    public void applyStringSetting( StructRecord record, byte kind, String value ) {
    }
}
