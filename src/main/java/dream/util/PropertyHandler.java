package dream.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is intended as a replacement for ad-hoc property handling.
 * This simplifies property handling throughout the system; it allows for
 * example that if one knows the id of a given property resource file, then it
 * is possible to fetch that object from any location within the code base.
 * Second, if the property resource is configured for saving, a save-all
 * call can be made from anywhere within the system.
 *
 * @see java.util.Properties
 */
public class PropertyHandler implements Collection {

	/**
	 * An inner class which maintains location and status
	 * information about a loaded Properties object.
	 */
	class PropertyLocation {
		/**
		 * The loaded properties object.
		 */
		Properties props = null;

		/**
		 * The file name of the property file loaded.
		 */
		String filename = null;

		/**
		 * The path of the file, if provided.
		 */
		String path = "";

		/**
		 * True if loaded as resource, false if loaded as file
		 */
		boolean asResource = false;

		/**
		 * The identifying label of this property file
		 */
		String idName = null;

		/**
		 * Dirty flag; only dirty locations are saved.
		 */
		boolean dirty = true;

		/**
		 * Backup copy of properties
		 */
		Properties backup = null;

		/**
		 * Default, no-arg constructor -- useful for fetching.
		 */
		PropertyLocation() { }

		/**
		 * Constructor, minimizes errors possible by expecting
		 * all parts here.
		 *
		 * @param importProps the initial, loaded properties
		 * @param importedFile string containing path of the file loaded
		 * @param isResource true if loaded as resource, false otherwise
		 * @param idName the application identifier for this file
		 */
		PropertyLocation( Properties importProps, String importedFile,
						  boolean isResource, String idName ) {
			// Keeps the caller's object itself, so later changes made through it are seen by
			// lookups and saves here.
			props      = importProps;
			filename    = importedFile;
			asResource = isResource;
			// Checks the parameter, which shadows the field; a generated id joins this object's
			// hash code with the current time in milliseconds.
			if ( idName == null || idName.length( ) == 0 ) {
				// generate one
				idName =  ( "id" + hashCode( ) + System.currentTimeMillis( ) );
				System.err.println( "PropertyHandler$PropertyLocation#constructor" +
									" warning: no id given, generating one: " + idName );
			}
			// Assigned after the check so that a generated id is the one stored.
			this.idName = idName;
			// split path
			if( filename != null ) {
				// Splits at the last separator, and path keeps that separator so path + filename
				// gives back the name as given. With '/' as separator, "conf/app.properties"
				// becomes path "conf/" and filename "app.properties". Without a separator, path
				// stays empty.
				int pathEnd = filename.lastIndexOf( File.separator );
				if( pathEnd >= 0 ) {
					path = filename.substring(0, pathEnd + 1);
					filename = filename.substring( pathEnd + 1 );
				}
			}
		}

		/**
		 * Determines if two <code>PropertyLocation</code>objects are
		 * equal. This is based solely on the application level identifier.
		 */
		public boolean equals( Object obj ) {
			// Only ids are compared, which lets fetch(String) find a location from a sample
			// holding just the id. A candidate with a null or empty id never matches.
			if ( obj == null )
				return false;
			if ( ! ( obj instanceof PropertyLocation ) )
				return false;
			if ( ( ( PropertyLocation ) obj ).idName == null )
				return false;
			if ( ( ( PropertyLocation ) obj ).idName.length() < 1 )
				return false;
			return this.idName.compareTo( ( ( PropertyLocation ) obj ).idName) == 0;
		}
	}

	/**
	 * The default <code>PropertyHandler</code> instance.
	 */
	private static PropertyHandler defaultHandler = null;

	/**
	 * The internal store of property locations.
	 */
	private Vector propStore = new Vector();

	/**
	 * Static accessor method, returns the shared default instance
	 * of this class, creating it on first use.
	 *
	 * @return the default instance
	 */
	public static PropertyHandler getDefaultHandler( ) {
		// Created on the first call and reused for every later call.
		if( defaultHandler == null )
			defaultHandler = new PropertyHandler();
		return defaultHandler;
	}

	/**
	 * Provides the value of a given property from the first registered
	 * Properties object containing the key.  If the key does not exist,
	 * the default value provided is used.
	 *
	 * @param key the key to locate
	 * @param defaultValue a default value to return if key not found
	 * @return the located value or default value if not found
	 */
	public String getProperty( String key, String defaultValue ) {
		Properties props = null;
		// The default only applies when no registered object holds the key, because the search
		// only returns an object whose lookup gives a non-null value.
		String answer = defaultValue;
		// find the specific property object
		props = findPropertyObject( key );
		if ( props != null ) {
			answer = props.getProperty( key );
		}
		return answer;
	}

	/**
	 * Updates the value associated with the given key.  Only works on
	 * Properties loaded with this object.  This is for run-time updating
	 * purposes, to make persistent, save the containing properties.
	 *
	 * The key needs to exist somewhere among those loaded before the
	 * update will be successful.
	 *
	 * @param key the key value in which to update/store the new value
	 * @param newValue the value to store
	 * @return the old value associated or null if none
	 */
	public String updateProperty( String key, String newValue ) {
		Properties props = null;
		String answer = null;
		// find the specific property object
		props = findPropertyObject( key );
		// A key absent from every registered object is not added anywhere; nothing changes and
		// null is returned.
		if( props != null ) {
			answer = props.getProperty( key );
			props.setProperty( key, newValue );
		}
	    return answer;
	}

	/**
	 * Provides the value of a given property from the first registered
	 * Properties object containing the key.
	 *
	 * @param key the key to locate
	 * @return the located value or null if not found
	 * @see #getProperty(String,String)
	 */
	public String getProperty( String key ) {
		// default answer is null
		String answer = null;
		Properties props = null;

		// find the specific property object
		props = findPropertyObject( key );
		if ( props != null ) {
			// found it, return answer
			answer = props.getProperty( key );
		}
		return answer;
	}

	/**
	 * Searches among the registered <code>Properties</code> objects for
	 * the one containing the specified key
	 *
	 * @param keyValue the key whose property object we wish
	 * @return the <code>Properties</code> containing the key, or null
	 */
	private Properties findPropertyObject( String keyValue ) {
		// answer holds the return value
		Properties answer = null;
		// iter goes through the properties watched
		Iterator iter = propStore.iterator();
		// propLoc used to hold inner class properties container
		PropertyLocation propLoc;

		// Searched in registration order, so the first registered object holding the key wins.
		// Properties.getProperty also consults that object's defaults, so a key present only there
		// still counts.
		while ( iter.hasNext() ) {
			propLoc = (PropertyLocation) iter.next();
			if ( propLoc.props.getProperty( keyValue ) != null ) {
				answer = propLoc.props;
				break;
			}
		}
		return answer;
	}

	/**
	 * Registers the properties located in the given file under
	 * the given identifier.  The file is first looked up as a class path
	 * resource and, failing that, as a file.  If the <code>props</code>
	 * argument is non-null, the loaded properties are added to it;
	 * otherwise a new <code>Properties</code> object is used.
	 *
	 * Generally the <code>props</code> parameter is given when using the
	 * <code>PropertyHandler</code> to wrap one ore more resource file
	 * locations so that one need not search among one's properties objects
	 * for the one containing properties of interest.
	 *
	 * @param props the existing Properties object to add to or null
     * @param propertyFileName file name (location) for the properties file
     * @param id the application unique identifier to associate with this file;
     * 		one is generated if null or empty
     * @return the Properties object holding the loaded properties, or null
     * 		if the file could not be loaded
	 * @see #add(String,String)
     */
	public Properties add( Properties props, String propertyFileName, String id ) {
		Properties answer = props;
		PropertyLocation wrap = null;
		// location default to true since first trying to load as resource.
		boolean isResource = true;
		boolean printErrors = false;

		if ( answer == null ) {
			answer = new Properties();
		}

		try {
			try {
				// getResourceAsStream returns null when the name is not on the class path, and
				// load then throws NullPointerException; that exception is the signal to fall back
				// to a file. A name without a leading '/' resolves relative to this class's
				// package.
				InputStream in = getClass().getResourceAsStream( propertyFileName );
				try {
					answer.load( in );
				} finally {
					if ( in != null ) {
						in.close();
					}
				}
			}
			// resource location failed, try as file
			catch( NullPointerException nex ) {
				if ( printErrors ) {
					System.out.println( "warning: property file " + propertyFileName
										+ " not in classpath, loading as file." );
				}
				InputStream in = new FileInputStream( propertyFileName );
				try {
					answer.load( in );
				} finally {
					in.close();
				}
				// Reached only after the file load succeeded. A missing file throws
				// FileNotFoundException, an IOException, which skips this.
				isResource = false;
			}
		}
		// really couldn't load; not found in classpath, nor as file
		catch ( IOException ex ) {
			System.out.println( ex.toString() );
			// On failure null is returned even when the caller passed its own object, and nothing
			// is registered.
			answer = null;
		}
		// if all went well, can add properties, otherwise won't
		if ( answer != null ) {
			wrap = new PropertyLocation( answer, propertyFileName,
											   isResource, id );
			// synchronize before adding.
			synchronized ( propStore ) {
				// Appended, never replacing: a second add under an id already in use is stored
				// too, but fetch(String) keeps returning the earlier one.
				propStore.add( wrap );
			}
		}
		return answer;
	}

	/**
	 * Creates a new property file, creating missing directories first,
	 * and registers its location together with the given
	 * <code>Properties</code> object, or a new one if null.
	 *
	 * @param props the existing Properties object to register or null
     * @param propertyFileName file name (location) for the properties file
     * @param id the application unique identifier to associate with this file;
     * 		one is generated if null or empty
	 * @param out the stream to output diagnostic information to or null
     * @return the registered Properties object, or null if the file could
     * 		not be created
	 */
	public Properties create( Properties props, String propertyFileName,
							  String id, PrintStream out ) {
		Properties answer = null;
		Properties working = props;
		PropertyLocation wrap = null;
		File propFile = null;
		File propDir = null;
		// Everything before the last separator, without it: "conf/sub/app.properties" gives
		// "conf/sub". Null when the name has no directory part.
		String dirName = propertyFileName.lastIndexOf( File.separator ) < 0 ? null
				: propertyFileName.substring( 0, propertyFileName.lastIndexOf( File.separator ) );
		boolean success = false;

		if ( working == null ) {
			working = new Properties();
		}
		answer = working;

		// first create directories, if any
		if ( dirName != null ) {
			propDir = new File( dirName );
			if ( ! propDir.exists() ) {
				// A failed mkdirs is only reported; the method carries on, and the file creation
				// below is then expected to fail.
				success = propDir.mkdirs();
				if ( out != null ) {
					if ( success ) {
						out.println( "created directory " + dirName );
					} else {
						out.println( "failed to create directory"
									 + dirName );
					}
				}
			}
		}
		// next create new file location
		propFile = new File( propertyFileName );
		try {
			// createNewFile returns false when the file already exists, and that counts as failure
			// here: an existing file is neither loaded nor registered by this method.
			success = propFile.createNewFile();
			if ( success ) {
				if ( out != null ) {
					out.println( "created new property file: " +
								 propertyFileName );
				}
			} else {
				if ( out != null ) {
					out.println( "creation of new property file (" +
								 propertyFileName + ") failed.");
				}
				answer = null;
			}
		}
		catch ( IOException ex ) {
			if ( out != null ) {
				out.println( ex.toString() );
			}
			answer = null;
		}

		// finally, if all went well, we can store it
		if ( answer != null && success ) {
			// Registered as a file, so saves go through saveToFile. The new file stays empty until
			// these properties are saved.
			wrap = new PropertyLocation( answer, propertyFileName, false, id );

			// synchronize when adding
			synchronized ( propStore ) {
				propStore.add( wrap );
			}
		}

		return answer;
	}

	/**
	 * Simply calls <code>create( new Properties(), propertyFileName, id,
	 * out )</code>.
	 *
	 * @param propertyFileName file name (location) for the properties file
	 * @param id the application unique identifier to associate with this file
	 * @param out the stream to output diagnostic information to or null
     * @return the new registered properties object, or null if the file
     * 	could not be created
	 * @see #create(Properties, String,String,PrintStream)
	 */
	public Properties create( String propertyFileName, String id, PrintStream out ) {
		return create( new Properties(), propertyFileName, id, out );
	}

	/**
	 * Loads the properties specified by <code>propertyFileName</code>
	 * into a new Properties object registered under <code>id</code>.
	 *
	 * @param propertyFileName file name (location) for the properties file
     * @param id the application unique identifier to associate with this file
     * @return the loaded Properties object, or null if it could not be loaded
	 * @see #add(Properties, String, String)
	 */
	public Properties add( String propertyFileName, String id ) {
		return add( null, propertyFileName, id );
	}

	/**
	 * Tries to locate a properties object associated with the application
	 * level id given. If the id is <code>null</code> or no properties are
	 * registered under it, <code>null</code> is returned.
	 *
	 * @param id the string identifier of the file to fetch
	 * @return Properties object, null if none registered under id
	 */
	public Properties fetch( String id ) {
		Properties answer = null;
		PropertyLocation sample = null;
		// must have a given identifier
		if( id == null ) {
			return null;
		}
		sample = new PropertyLocation();
		sample.idName = id;

		// look for the given object
		if( propStore.contains( sample ) ) {
			// contains and indexOf both match by id through PropertyLocation.equals; with
			// duplicate ids the earliest registration is returned.
			answer = ( ( PropertyLocation ) propStore.get(
					propStore.indexOf( sample ) ) ).props;
		}
		return answer;
	}

	/**
	 * Like <code>fetch( id )</code>, but additionally, if it fails
	 * to get a properties object associated with the given id, the
	 * method tries to load one and, failing that, to create one
	 * for the application's use later. It tries in this order:
	 * <br><code>fetch( id )</code>
	 * <br><code>add( defaultDir/propertyFileName, id )</code>
	 * <br><code>add( propertyFileName, id )</code>
	 * <br><code>create( defaultProps, defaultDir/propertyFileName, id, out )</code>
	 *
	 * @param propertyFileName the name of the file to search for
	 * @param id the named string identifier to give the properties when located or created
	 * @param defaultDir the directory from which this method is being called; this is usually
	 * 		where the application keeps its jars
	 * @param out the PrintStream to dump status info to or null
	 * @param propType the string indicating the type of properties file that
	 * 		is being loaded, such as database or startup
	 * @param defaultProps the properties object to register if a new file has to be created
	 * @return a Properties object, either the located or created resource, or null
	 */
	public Properties fetch( String propertyFileName, String id,
							 String defaultDir, PrintStream out, String propType, Properties defaultProps ) {
		Properties answer = null;
		String propName = "default";
		PropertyLocation propLoc = null;
		String type = null;
		String filePath = null;

		// first try to fetch it
		answer = fetch( id );
		// if we got props, return now
		if( answer != null ) return answer;

		if ( propType != null ) {
			propName = propType;
		}

		// not registered yet, look in the default directory
		filePath = defaultDir + propertyFileName;
		// A separator is inserted only when defaultDir does not already end in '/' or the platform
		// separator. Where the separator is '/', "/opt/app" and "x.properties" give
		// "/opt/app/x.properties".
		if ( defaultDir.length() > 0 && propertyFileName.length() > 0 &&
			 ! defaultDir.endsWith( "/" ) &&
			 ! defaultDir.endsWith( File.separator ) ) {
			filePath = defaultDir + File.separator + propertyFileName;
		}
		// add itself tries the class path before the file system. So the joined name is looked up
		// both ways first, then the bare name, and only then is a file created, at the joined
		// path.
		answer = add( filePath, id );
		if ( answer == null ) {
			// check if we could locate it in the classpath
			answer = add( propertyFileName, id );
			if ( answer == null ) {
				// just create it in the default directory
				answer = create( defaultProps, filePath,
								  id, out );
			}
		}

		if ( out != null ) {
			// have to say something
			if ( answer == null ) {
				out.println( "no " + propName + " property file found, " +
							"don't have permissions to create one in directory (" +
							defaultDir + ") ." );
			} else {
				// Found by identity. If the same object was registered more than once, the first
				// location holding it is reported, which may not be the one just added.
				propLoc = findAssociated( answer );
				type = " property file: ";
				if ( propLoc.asResource ) {
					type = " resource: ";
				}
				// path + filename rebuilds the name as it was given to add or create.
				out.println( "using " + propName + type + propLoc.path +
							 propLoc.filename );
			}
		}

		return answer;
	}

	/**
	 * Finds the first <code>PropertyLocation</code> associated
	 * with the provides <code>Properties</code> object.
	 *
	 * @param props the object whose location should be returned
	 * @return the first property location found, or null
	 * @see #save(Object)
	 */
	private PropertyLocation findAssociated( Properties props ) {
		PropertyLocation answer = null;
		PropertyLocation tmp = null;
		Iterator iter = propStore.iterator();

		while( iter.hasNext() ) {
			tmp = ( PropertyLocation ) iter.next();
			// Identity, not equals: Properties compares by entries, so distinct objects with equal
			// contents would otherwise be confused.
			if ( tmp.props == props ) {
				answer = tmp;
				break;
			}
		}
		return answer;
	}

	/**
	 * Backs-up the given properties object in the case it is
	 * to be restored before it can be saved.
	 *
	 * @param props the properties object to backup.
	 * @see #restore(Properties)
	 */
	public void backup( Properties props ) {
		PropertyLocation propLoc = findAssociated( props );
		if ( propLoc != null ) {
			// A copy, so that changes made after the backup leave it as it was.
			propLoc.backup = ( Properties ) propLoc.props.clone();
		}
	}

	/**
	 * Restores the properties object to it's previously backed-up
	 * state.
	 *
	 * @param props the properties to restore
	 * @return the restored properties, or null
	 * @see #backup(Properties)
	 */
	public Properties restore( Properties props ) {
		PropertyLocation propLoc = findAssociated( props );
		Properties answer = null;
		if ( propLoc != null ) {
			// Only the stored reference is swapped; the object the caller passed stays as it was.
			// Callers must go on with the returned object, and later lookups with the old object
			// no longer find this location. Without a backup the current object is returned
			// unchanged.
			if ( propLoc.backup != null ) {
				propLoc.props = propLoc.backup;
			}
			answer = propLoc.props;
		}
		return answer;
	}

	/**
	 * Saves all registered <code>Properties</code>, using
	 * <code>save(Object)</code>.
	 *
	 * @return <code>true</code> if all saved, else <code>false</code>
	 * @see #save(Object)
	 */
	public boolean saveAll() {
		// determine if all successfully saved
		boolean answer = true;
		// it goes through all saved properties objects
		Iterator it = iterator();
		Object next = null;
		// used to hold inner class properties container
		PropertyLocation loc = null;

		// make sure each is safely saved, don't allow anyone else
		// to save them
		synchronized( propStore ) {
			// may not need to synch to this level since inner saves
			// are also synchronized, but we'll do it anyway so that
			// we manage the status of answer and so that no loc objects
			// are changed during the iteration.
			while ( it.hasNext() ) {
				next = it.next();
				// Only PropertyLocation elements are saved; other objects added through
				// add(Object) are skipped. save is evaluated before answer, so every location is
				// attempted even after a failure.
				if ( next instanceof PropertyLocation ) {
					// cast
					loc = ( ( PropertyLocation ) next );
					//save
					answer = save( loc ) && answer;
				}
			}
			return answer;
		}
	}

	/**
	 * Saves the properties object to the given path in the local
	 * resource namespace. If successful, returns <code>true</code>,
	 * otherwise <code>false</code>.
	 *
	 * @param toSave the properties object to save
	 * @param resourcePath the resource path in which to save the file;
	 *	if the properties in this path already exist, they are
	 *	overwritten with the current properties object
	 * @param header header string to place in the saved file; null for no
	 *	header
	 * @return <code>true</code> if the properties were successfully saved
	 *	to the given path, else <code>false</code>
	 * @see #save(Object)
	 */
	private boolean saveToResourcePath( Properties toSave, String resourcePath,
										String header ) {
		// we succeed through our answer
		boolean answer = false;
		URL propUrl = null;
		FileOutputStream fileOut = null;

		// first locate the resource
		propUrl = getClass().getResource( resourcePath );

		// resource located and props to save?
		if ( propUrl != null && toSave != null ) {
			// The decoded path part of the resource URL: "a%20b" names the folder "a b". Writing
			// there only reaches the loaded file when the resource is a plain file on disk.
			try {
				// make file stream to location file name
				fileOut = new FileOutputStream( propUrl.toURI().getSchemeSpecificPart() );

				// save, closing the file on every outcome
				try {
					toSave.store( fileOut, header );
				} finally {
					fileOut.close();
				}

				// successful
				answer = true;
			} catch  ( IOException ex ) {
				System.err.println( ex.toString() );
			} catch  ( URISyntaxException ex ) {
				System.err.println( ex.toString() );
			}
		}
		return answer;
	}

	/**
	 * Saves the given properties object to the file having the
	 * given filename, and with the given header string.
	 *
	 * @param toSave the properties object to save
	 * @param filename the file name to save the properties object to
	 * @param header the header string to place in the properties file
	 *		when saved, null for no header
	 * @return true if properties saved successfully, false otherwise
	 * @see #save(Object)
	 */
	private boolean saveToFile( Properties toSave, String filename, String header ) {
		// we will succeed if we can save the property file
		boolean answer = false;
		FileOutputStream fileOut = null;

		if( toSave != null ) {
			try {
				// make a file object
				fileOut = new FileOutputStream( filename );

				// save it, closing the file on every outcome
				try {
					toSave.store( fileOut, header );
				} finally {
					fileOut.close();
				}

				// successful
				answer = true;
			} catch ( IOException ex ) {
				System.err.println( ex.toString() );
			}
		}

		return answer;
	}

	/**
	 * Saves the property, resource object specified. If successful,
	 * returns true, else false. If the given location is not dirty,
	 * no attempt is made to save the object. The argument may be a
	 * <code>Properties</code> or a <code>PropertyLocation</code>; any
	 * other argument is not saved.
	 *
	 * @param o the <code>PropertyLocation</code> object or a <code>Properties</code>
	 *		object whose loaded resource reference should be saved
	 * @return true if saved, false otherwise
	 */
	public boolean save( Object  o ) {
		boolean answer = false;
		PropertyLocation save = null;


		if ( o instanceof Properties ) {
			save = findAssociated( (Properties) o );
		}
		else if ( o instanceof PropertyLocation ) {
			save = (PropertyLocation) o;
		}

		if ( save != null && save.dirty ) {
			// Locking the location keeps two saves of it from writing its file at the same time.
			synchronized( save ) {
				if ( save.asResource ) {
					answer = saveToResourcePath( save.props,
												 ( save.path + save.filename ),
												 null );
				} else {
					answer = saveToFile( save.props, ( save.path +
												  save.filename ), null );
				}
			}
		}

		return answer;
	}

	/**
	 * Saves all dirty properties objects in the given collection,
	 * stopping at the first failure.
	 *
	 * @param c the collection of <code>Properties</code> objects to
	 *		save
	 * @return <code>true</code> if all were successfully saved,
	 *		<code>false</code> if any problems occurred
	 * @see #save(Object)
	 */
	public boolean save( Collection c ) {
		boolean answer = true;

		synchronized( propStore ) {
			Iterator iter = c.iterator();
			while( iter.hasNext() ) {
				// The short-circuiting && means no element after the first failure is attempted,
				// unlike saveAll. Elements may be Properties or PropertyLocation objects.
				answer = answer && save( iter.next() );
			}
			return answer;
		}
	}

	/**
	 * Returns the number of propery objects stored in this object.  If
	 * they are local, they will also be reported in this size, however,
	 * they are not copied, only copies of references are stored.
	 *
	 * @return the number of objects in this store
	 */
	public int size() {
		// Counts registrations, so an id or object registered twice counts twice.
		return propStore.size();
	}

	/**
	 * Returns true if no objects are stored in this object.
	 *
	 * @return true if no properties objects are stored, else false
	 */
	public boolean isEmpty() {
		return propStore.isEmpty();
	}

	/**
	 * Returns true if specified object is among those stored by
	 * this object.
	 *
	 * @return true if, and only if, the object is stored
	 */
	public boolean contains( Object o ) {
		return propStore.contains( o );
	}

	public Iterator iterator() {
		return propStore.iterator();
	}

	public Object[] toArray() {
		return propStore.toArray();
	}

	public Object[] toArray( Object[] a ) {
		return propStore.toArray( a );
	}

	public boolean add( Object o ) {
		// Lookups cast every element to PropertyLocation, so only such objects belong here.
		return propStore.add( o );
	}

	public boolean remove( Object o ) {
		// Matches through the argument's equals. A PropertyLocation matches by id, and a
		// Properties argument matches no element.
		return propStore.remove( o );
	}

	public boolean containsAll( Collection c ) {
		return propStore.containsAll( c );
	}

	public boolean addAll( Collection c ) {
		return propStore.addAll( c );
	}

	public boolean removeAll( Collection c ) {
		return propStore.removeAll( c );
	}

	public boolean retainAll( Collection c ) {
		return propStore.retainAll( c );
	}

	public void clear() {
		propStore.clear();
		// Iterators taken before this keep walking the old vector, and code locking propStore from
		// now on locks the new one.
		propStore = new Vector();
	}

	public boolean equals( Object o ) {
		return propStore.equals( o );
	}

	public int hashCode() {
		return propStore.hashCode();
	}
}
