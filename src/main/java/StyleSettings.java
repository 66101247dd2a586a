import java.util.Enumeration;
import java.util.Hashtable;

/**
 * String values, each stored under the name of its keyed setting kind.
 */
public class StyleSettings
{
    /** Values by kind name. */
    Hashtable values = new Hashtable();

    /**
     * Stores the value under the kind name that matches the record.
     */
    public void applyStringSetting( StructRecord record, byte kind, String value ) {
        Enumeration names = ( (Hashtable) record.nameIndex.get( StringDecoder.decodeString( 1009 ) ) ).keys();
        while ( names.hasMoreElements() ) {
            String name = (String) names.nextElement();
            if ( RecordLoader.matchesByte( kind, record, StringDecoder.decodeString( 1009 ), name ) ) {
                values.put( name, value );
            }
        }
    }

    /**
     * Int settings are ignored.
     */
    public void applyIntSetting( StructRecord record, byte kind, int value ) {
    }
}
