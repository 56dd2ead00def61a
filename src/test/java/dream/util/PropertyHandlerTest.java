/*
 * Checks PropertyHandler against two properties files written into a fresh temporary folder before
 * each test. fetch loads a file from the given folder, then from the class path, and creates it
 * when neither has it, keeping one set per id; lookups and updates search the registered sets,
 * saves write them back to the files or class path resources they came from, and backup and
 * restore return a set to earlier values. On Linux the tests also check that no file descriptor
 * stays open after a save.
 */
package dream.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertyHandlerTest {

    /**
     * A new empty folder for each test, so the files written before each test start from the same
     * contents.
     */
    @TempDir
    File dir;

    private PropertyHandler handler = new PropertyHandler();
    private Properties first;
    private Properties second;

    private void write(String name, String key, String value) throws Exception {
        Properties p = new Properties();
        p.setProperty(key, value);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        p.store(out, null);
        out.close();
    }

    private Properties read(File file) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(file);
        p.load(in);
        in.close();
        return p;
    }

    /** Whether this process still holds a descriptor on the file (Linux /proc). */
    private static boolean heldOpen(File file) throws Exception {
        // Each entry under /proc/self/fd is a link to the file behind one open descriptor; on a
        // system without it listFiles gives null.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            try {
                // Compared with the canonical path, since the links point at resolved paths.
                if (Files.readSymbolicLink(fds[i].toPath()).toString().equals(file.getCanonicalPath()))
                    return true;
            } catch (IOException ex) {
                // closed while listing
            }
        }
        return false;
    }

    @BeforeEach
    void registerTwoFiles() throws Exception {
        // The key "shared" is written only in first.properties here; one test later puts it in the
        // second set too.
        write("first.properties", "shared", "from first");
        write("second.properties", "only.second", "two");
        first = handler.fetch("first.properties", "first", dir.getPath(), null, null, null);
        second = handler.fetch("second.properties", "second", dir.getPath(), null, null, null);
    }

    @Test
    void fetchLoadsFromTheFolderThenTheClassPathThenCreates() throws Exception {
        assertEquals("from first", first.getProperty("shared"));
        // Fetching by id alone gives the same set, and a fetch with a known id but another folder
        // also returns the cached set instead of loading again.
        assertSame(first, handler.fetch("first"));
        assertSame(first, handler.fetch("first.properties", "first", "elsewhere", null, null, null));

        // Not in the temporary folder, so the handler finds it on the class path.
        Properties resource = handler.fetch("/drm/resources/AddressList.properties", "list",
                                            dir.getPath(), null, null, null);
        assertEquals("localhost:10101", resource.getProperty("base.sysresource.1"));

        // Neither in the folder nor on the class path: an empty set is made and its file written,
        // the missing sub folder included.
        Properties created = handler.fetch("made.properties", "made",
                                           new File(dir, "sub").getPath(), null, null, null);
        assertTrue(created.isEmpty());
        assertTrue(new File(dir, "sub/made.properties").isFile());

        // an empty folder read at run time leaves the name relative, as the literal does
        File relative = new File("target", "empty-folder.properties");
        // Deleted first so the check below proves the fetch created the file.
        relative.delete();
        // new String gives an empty folder name that is a different object from the literal; the
        // file must still land at target/empty-folder.properties.
        assertNotNull(handler.fetch(relative.getPath(), "relative", new String(""), null, null, null));
        assertTrue(relative.isFile());
    }

    @Test
    void getAndUpdateLookAcrossTheFiles() {
        assertEquals("two", handler.getProperty("only.second"));
        assertEquals("fallback", handler.getProperty("missing", "fallback"));
        assertNull(handler.getProperty("missing"));

        // Returns the old value and changes it inside the set that holds the key.
        assertEquals("two", handler.updateProperty("only.second", "changed"));
        assertEquals("changed", second.getProperty("only.second"));
        // a key no file holds is added nowhere
        assertNull(handler.updateProperty("missing", "x"));
        assertNull(handler.getProperty("missing"));

        // With the key in both sets, getProperty still gives first's value.
        second.setProperty("shared", "from second");
        assertEquals("from first", handler.getProperty("shared"));
    }

    @Test
    void saveAllWritesTheChanges() throws Exception {
        first.setProperty("shared", "saved");
        second.setProperty("added", "too");
        // Both sets are written to the files they were loaded from.
        assertTrue(handler.saveAll());
        assertEquals("saved", read(new File(dir, "first.properties")).getProperty("shared"));
        assertEquals("too", read(new File(dir, "second.properties")).getProperty("added"));
        assertFalse(heldOpen(new File(dir, "first.properties")));
    }

    @Test
    void saveWritesBackTheResourceItWasLoadedFrom() throws Exception {
        // a class path folder whose name a URL escapes
        File folder = new File(new File(getClass().getResource("/").toURI()), "with space");
        folder.mkdirs();
        File file = new File(folder, "saved.properties");
        // An empty file makes the resource exist, so add loads it from the class path.
        new FileOutputStream(file).close();
        Properties resource = handler.add("/with space/saved.properties", "resource");
        resource.setProperty("key", "saved");
        assertTrue(handler.save(resource));
        assertEquals("saved", read(file).getProperty("key"));
        assertFalse(heldOpen(file));
    }

    @Test
    void restoreGivesBackTheBackedUpValues() {
        handler.backup(first);
        first.setProperty("shared", "changed");
        first.setProperty("new", "value");
        Properties restored = handler.restore(first);
        assertEquals("from first", restored.getProperty("shared"));
        assertNull(restored.getProperty("new"));
        // The restored set replaces the registered one, so fetching the id gives it back.
        assertSame(restored, handler.fetch("first"));
    }
}
