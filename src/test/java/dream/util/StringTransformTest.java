/*
 * Checks StringTransform.extractBySeparator, which returns the text between two numbered
 * occurrences of a separator, counting occurrence 0 as the string's start: the happy cases,
 * swapped and equal occurrences, too few separators, and null input.
 */
package dream.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class StringTransformTest {

    @Test
    void extractsBetweenOccurrencesOfTheSeparator() {
        String name = "the.my.teleconf.CongeeProperties";
        // Occurrence 0 is the string's start, so 0 to 1 gives the text before the first dot.
        assertEquals("the", StringTransform.extractBySeparator(name, ".", 0, 1));
        assertEquals("my", StringTransform.extractBySeparator(name, ".", 1, 2));
        // Occurrences 1 to 3 span two parts with the dot between them kept.
        assertEquals("my.teleconf", StringTransform.extractBySeparator(name, ".", 1, 3));
        assertEquals("b::c", StringTransform.extractBySeparator("a::b::c::d", "::", 1, 3));
        // swapped occurrences, equal ones, too few separators, null input
        assertEquals("my.teleconf", StringTransform.extractBySeparator(name, ".", 3, 1));
        assertEquals("", StringTransform.extractBySeparator(name, ".", 2, 2));
        // Both occurrences past the separators present give an empty string.
        assertEquals("", StringTransform.extractBySeparator(name, ".", 5, 6));
        // An end past the last separator runs to the end of the string.
        assertEquals("my", StringTransform.extractBySeparator("the.my", ".", 1, 5));
        assertNull(StringTransform.extractBySeparator(null, ".", 0, 1));
        assertNull(StringTransform.extractBySeparator(name, null, 0, 1));
    }
}
