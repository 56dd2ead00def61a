/*
 * Tests that WrappedCollection keeps the base list's size and gives back each element wrapped in a
 * new instance of the given class through its public Object constructor. With a null class,
 * elements come back unchanged. Its iterator must refuse removal.
 */
package dream.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

public class WrappedCollectionTest {

    /** A wrapper with the public Object constructor that wrapping needs. */
    public static class Wrapper {
        /**
         * Holds the constructor argument, so the test can check it is the base element itself.
         */
        final Object wrapped;

        public Wrapper(Object wrapped) {
            this.wrapped = wrapped;
        }
    }

    @Test
    void wrapsThroughAPublicObjectConstructorOnly() {
        List base = Arrays.asList(new Object[] {"a", "b"});
        WrappedCollection wrapped = new WrappedCollection(base, Wrapper.class);
        assertEquals(2, wrapped.size());
        Iterator it = wrapped.iterator();
        assertEquals("a", ((Wrapper) it.next()).wrapped);
        assertEquals("b", ((Wrapper) it.next()).wrapped);
        assertFalse(it.hasNext());

        // StringBuffer has no constructor taking an Object, so the elements come back as they are
        assertEquals("a", new WrappedCollection(base, StringBuffer.class).iterator().next());
        // A null class also leaves the elements unwrapped.
        assertEquals("a", new WrappedCollection(base, null).iterator().next());

        Iterator removing = wrapped.iterator();
        removing.next();
        try {
            // Passes only if this throws UnsupportedOperationException; returning normally reaches
            // fail.
            removing.remove();
            fail("remove is not supported");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
