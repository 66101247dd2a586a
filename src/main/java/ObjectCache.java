import java.awt.Component;
import java.util.Hashtable;

/*
  * An ObjectCache keeps copies of ImageProperties, one per key,
  * for properties that ask to be cached.
  */
 public class ObjectCache {
   /**
    * Hashtable rejects null keys, so a null key value is mapped to this shared sentinel.
    */
   private static Object nullKey = new Object();
   private final AppContext factory;
   private Hashtable cache = new Hashtable( 2 );

   public ObjectCache( AppContext factoryVal )
   {
     this.factory = factoryVal;
   }

   public ImageProperties loadObject( String attributeName,
       Component component )
   {
     ImageProperties p = factory.loadResource( attributeName, component );
     return p;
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
     // Only properties whose flag is nonzero are cached; the first property seen for a key is
     // recreated and that copy is returned for every later call with that key, even if a different
     // p is passed.
     Object key = (keyValue == null) ? nullKey : keyValue;
     if( p.getIntOr( StringDecoder.decodeString( 6576 ), 0 ) != 0 ) {
       ImageProperties p2 = (ImageProperties) cache.get( key );
       if( p2 == null ) {
         p2 = p.recreate();
         cache.put( key, p2 );
       }
       p = p2;
     }
     return p;
   }
 }
