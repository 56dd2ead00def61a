package dream.util;

/**
 * A collection of useful transformations on Strings.
 */
public abstract class StringTransform {

	/**
	 * Extracts a sub-string of the <code>source</code> lying between two
	 * occurrences of the given separator. Occurrences are counted from 0,
	 * where 0 stands for the start of the string: the result starts after
	 * occurrence <code>firstOccur</code> and ends before occurrence
	 * <code>lastOccur</code>. An example of use would be attempting to
	 * extract parts of a class, package name string:
	 * <br><code>the.my.teleconf.CongeeProperties</code>
	 * <br><br> choosing 0, 1, as first and last occurrence values, would return
	 * "the", choosing 1, 2, would return "my", and 1, 3 would return "my.teleconf".
	 *
	 * @param source the <code>String</code> from which to attempt extraction
	 * @param separator the separator <code>String</code>
	 * @param firstOccur the occurrence of the separator after which to start
	 * @param lastOccur the occurrence of the separator before which to end;
	 *		if it is smaller than <code>firstOccur</code>, the two are swapped
	 * @return the extracted substring, or <code>null</code> if either <code>source</code> or
	 *		<code>separator</code> are <code>null</code>, or empty string if
	 *		both occurrences are equal or the start occurrence is not found
	 */
	public static String extractBySeparator( String source, String separator,
												   int firstOccur,
												   int lastOccur ) {
		int searchPos = 0;
		int dotNum = 0;
		int startPos = 0;

		if ( source == null || separator == null ) {
			return null;
		}

		// Equal occurrences give an empty result before any search, even for negative values.
		if ( firstOccur == lastOccur) {
			return "";
		}

		// reorder so always less
		if ( firstOccur > lastOccur ) {
			int swap = lastOccur;
			lastOccur = firstOccur;
			firstOccur = swap;
		}
		// now, skip through specified number of occurrences
		for ( dotNum = 0; dotNum < firstOccur; dotNum++ ) {
			// Each pass moves past one separator occurrence; a negative firstOccur skips this loop
			// and starts at 0.
			searchPos = source.indexOf( separator, searchPos );
			// if separator not found, go with an empty string,
			// the start separator is probably flawed, or needs
			// 'quoting'
			if ( searchPos == -1 ) {
				// Fewer separators than firstOccur means there is no start, so the result is
				// empty.
				return "";
			}
			// bump up for next search, past the whole separator
			searchPos += separator.length();
		}

		// now mark the start and continue to the end of the
		// occurrences we're interested in
		startPos = searchPos;

		for ( ; dotNum < lastOccur ; dotNum++ ) {
			searchPos = source.indexOf( separator, searchPos );
			// if we don't find it, not a fatal error,
			// just go with what we got
			if ( searchPos == -1 ) {
				// Fewer separators than lastOccur returns the rest of the string: "the.my" with 1
				// and 5 gives "my".
				return source.substring( startPos );
			}
			// bump up, past the separator
			searchPos += separator.length();
		}
		// step back over the final separator, don't include it
		searchPos -= separator.length();
		// For "the.my.teleconf.CongeeProperties" with 1 and 3, start is 4 and end 15, giving
		// "my.teleconf".
		return source.substring( startPos, searchPos );
	}
}
