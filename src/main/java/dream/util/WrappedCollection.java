package dream.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class wraps collection implementations into more specific objects.
 * Basically, the base <code>Collection</code> object contains objects which
 * are handed to the constructor of the given wrapper class. When iterating,
 * one is given a reference of the wrapper class rather than a reference to
 * the base object.
 * <P>
 * Note the wrapper classes must have a public constructor taking a single
 * <code>Object</code> argument in order to be able to wrap; otherwise the
 * base objects are returned unwrapped.
 * </P>
 *
 */
public class WrappedCollection extends AbstractCollection {

   private Collection baseCollection;
   private Class wrapper;

   /**
    * Wrapping iterator. Removal is not supported; {@link #remove}
    * throws an {@link UnsupportedOperationException}.
    * If an element cannot be wrapped, it is returned as is.
    *
    */
   private class ConverterIterator implements Iterator {

       private Iterator i;
       private final Constructor cons;


       public ConverterIterator( Iterator i ) {
           Constructor c = null;
           this.i = i;

           // getConstructor needs an exact parameter match, so a constructor taking a narrower
           // type does not qualify and elements stay unwrapped.
           Class[] constype = {Object.class};

           try {
          // Looked up once per iterator, not per element; a null wrapper leaves every element
          // unwrapped.
          if ( wrapper != null )
             c = wrapper.getConstructor( constype );
               } catch ( NoSuchMethodException e ) {
           // we don't mind much if we can't find this consturctor
           // it just means we return the objects without wrapping them
           c = null;
         }
           cons = c;
       }


       public boolean hasNext() { return i.hasNext(); }


       /**
        * AbstractCollection implements remove(Object) and clear() through the iterator, so those
        * throw too, and its add is unsupported as well.
        */
       public void remove() { throw new UnsupportedOperationException(); }


       public Object next() {
        Object o = i.next();

        if ( cons == null ) {
         return o;
        }
        else {
         Object[] consarg = { o };
            // Every call builds a new wrapper, so two passes never return the same objects and
            // nothing is stored back in the base collection. Any failure, including an exception
            // thrown by the wrapper constructor, returns the bare element, so one pass may mix
            // wrapped and unwrapped objects.
            try {
            return cons.newInstance( consarg );
            } catch ( IllegalAccessException e ) {
            return o;
            } catch ( InstantiationException e ) {
            return o;
            } catch ( InvocationTargetException e) {
            return o;
            }
        }
           }

   }


    /** Construct a collection that wraps the elements of <code>base</code>
     *  into objects of type <code>wrapper</code> while iterating.
     *
     * @param base the collection holding the base objects
     * @param wrapper the class to wrap the elements in, or null for none
     */
   public WrappedCollection( Collection base, Class wrapper ) {

       baseCollection  = base;
       this.wrapper = wrapper;
   }


   public Iterator iterator() {
       return new ConverterIterator( baseCollection.iterator() );
   }


   /**
    * Taken straight from the base collection, so changes to it show here at once.
    */
   public int size() { return baseCollection.size(); }

}
