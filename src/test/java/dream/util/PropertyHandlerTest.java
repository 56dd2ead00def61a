package dream.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertyHandlerTest {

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

    private Properties read(String name) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(dir, name));
        p.load(in);
        in.close();
        return p;
    }

    @BeforeEach
    void registerTwoFiles() throws Exception {
        write("first.properties", "shared", "from first");
        write("second.properties", "only.second", "two");
        first = handler.fetch("first.properties", "first", dir.getPath(), null, null, null);
        second = handler.fetch("second.properties", "second", dir.getPath(), null, null, null);
    }

    @Test
    void fetchLoadsFromTheFolderThenTheClassPathThenCreates() throws Exception {
        assertEquals("from first", first.getProperty("shared"));
        assertSame(first, handler.fetch("first"));
        assertSame(first, handler.fetch("first.properties", "first", "elsewhere", null, null, null));

        Properties resource = handler.fetch("/drm/resources/AddressList.properties", "list",
                                            dir.getPath(), null, null, null);
        assertEquals("localhost:10101", resource.getProperty("base.sysresource.1"));

        Properties created = handler.fetch("made.properties", "made",
                                           new File(dir, "sub").getPath(), null, null, null);
        assertTrue(created.isEmpty());
        assertTrue(new File(dir, "sub/made.properties").isFile());
    }

    @Test
    void getAndUpdateLookAcrossTheFiles() {
        assertEquals("two", handler.getProperty("only.second"));
        assertEquals("fallback", handler.getProperty("missing", "fallback"));
        assertNull(handler.getProperty("missing"));

        assertEquals("two", handler.updateProperty("only.second", "changed"));
        assertEquals("changed", second.getProperty("only.second"));
        // a key no file holds is added nowhere
        assertNull(handler.updateProperty("missing", "x"));
        assertNull(handler.getProperty("missing"));

        second.setProperty("shared", "from second");
        assertEquals("from first", handler.getProperty("shared"));
    }

    @Test
    void saveAllWritesTheChanges() throws Exception {
        first.setProperty("shared", "saved");
        second.setProperty("added", "too");
        assertTrue(handler.saveAll());
        assertEquals("saved", read("first.properties").getProperty("shared"));
        assertEquals("too", read("second.properties").getProperty("added"));
    }

    @Test
    void restoreGivesBackTheBackedUpValues() {
        handler.backup(first);
        first.setProperty("shared", "changed");
        first.setProperty("new", "value");
        Properties restored = handler.restore(first);
        assertEquals("from first", restored.getProperty("shared"));
        assertNull(restored.getProperty("new"));
        assertSame(restored, handler.fetch("first"));
    }
}
