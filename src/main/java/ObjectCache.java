/*
 * Passes resource loading on to an AppContext and keeps one recreated ImageProperties per key for
 * properties whose flag setting is non-zero. Properties with the flag at zero are returned
 * unchanged.
 */
import java.awt.Component;
import java.util.Hashtable;

/*
  * An ObjectCache keeps copies of ImageProperties, one per key,
  * for properties that ask to be cached.
  */
 public class ObjectCache {
   private static Object nullKey = new Object();
   private final AppContext factory;
   private Hashtable cache = new Hashtable( 2 );

   public ObjectCache( AppContext factory )
   {
     this.factory = factory;
   }

   public ImageProperties loadObject( String attributeName,
       Component component )
   {
     return factory.loadResource( attributeName, component );
   }

   public ImageProperties getCachedByIndex( ImageProperties p,
       int index )
   {
     if( p.getIntOr( StringDecoder.decodeString( 6576 ), 0 ) != 0 ) {
       return getCached( p, new Integer( index ) );
     }
     return p;
   }
   public ImageProperties getCached( ImageProperties p,
       Object keyValue )
   {
     // Hashtable rejects null keys, so a null key value maps to one shared sentinel object, and
     // all null lookups share a single cached entry.
     Object key = (keyValue == null) ? nullKey : keyValue;
     if( p.getIntOr( StringDecoder.decodeString( 6576 ), 0 ) != 0 ) {
       ImageProperties cached = (ImageProperties) cache.get( key );
       if( cached == null ) {
         cached = p.recreate();
         cache.put( key, cached );
       }
       p = cached;
     }
     return p;
   }
 }
