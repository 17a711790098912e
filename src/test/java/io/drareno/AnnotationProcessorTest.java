/*
 * Robolectric tests that each start the SDK on a fresh temporary folder, then check what the
 * generated mediator and proxies make it do. They cover Contact's annotation flags (store,
 * version, primary key, required, index and encryption), static, transient and ignored fields left
 * alone by load, lazy proxies that fill a field only when its getter runs, and creating a nested
 * model class. Two tests run the system Java compiler on a small source and take a compiled
 * mediator as proof that the processor ran.
 */
package io.drareno;

import io.drareno.exceptions.DrarenoPrimaryKeyException;
import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.model.Contact;
import io.drareno.model.LazyNote;
import io.drareno.model.LazyNoteDrarenoProxy;
import io.drareno.schemas.ClassSchema;
import io.drareno.schemas.PropertySchema;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The generated mediator and proxies, through the SDK (offline).
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationProcessorTest {

    /** A nested model class: its proxy is generated as AnnotationProcessorTest_PinDrarenoProxy. */
    public static class Pin extends DrarenoObject {
        /**
         * A public field with no annotation, so it is persisted.
         */
        public String label;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // A new folder per test keeps stored rows from carrying over.
        Drareno.setPath(folder.newFolder().getPath());
        Drareno.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills every persisted field the tests read back; the phone value is the one checked in
     * encrypted form.
     */
    private static Contact contact(String email, String name) {
        Contact contact = new Contact();
        contact.email = email;
        contact.name = name;
        contact.age = 42;
        contact.phone = "555-1234";
        contact.notes = new StringBuilder("met at the fair");
        return contact;
    }

    @Test
    public void annotatedClassIsSavedAndLoadedWithItsFlags() throws Throwable {
        Contact contact = contact("ann@example.org", "Ann");
        contact.save();
        // "contacts" is the store set on Contact's class annotation.
        assertEquals("contacts", contact.getStoreName());

        // A fresh instance with only the id set, so every value must come from the store.
        Contact loaded = new Contact();
        loaded.setObjectId(contact.getObjectId());
        loaded.load();
        assertEquals("Ann", loaded.name);
        assertEquals(42, loaded.age);
        assertEquals("555-1234", loaded.phone);
        assertEquals("met at the fair", loaded.notes.toString());

        // @Encrypt: stored in Base64
        String stored = Base64.getEncoder().encodeToString("555-1234".getBytes(StandardCharsets.UTF_8));
        // The raw column matches the Base64 of "555-1234", while load above returned clear text.
        assertEquals(1, Drareno.allLocal(Contact.class).store("contacts").predicate("phone = '" + stored + "'").size());

        // A second contact with the same email is refused, and one with a null name fails the
        // required check.
        try {
            contact("ann@example.org", "Other").save();
            fail("@PrimaryKey");
        } catch (DrarenoPrimaryKeyException expected) {
        }
        try {
            contact("bob@example.org", null).save();
            fail("@Required");
        } catch (DrarenoRequiredException expected) {
        }

        // The schema is keyed by simple name and carries the class version, 2.
        ClassSchema schema = DrarenoStorePool.getClassSchemaByName("Contact");
        assertEquals(2, schema.getVersion());
        assertTrue(schema.getPropertySchemaByName("age").isIndexed());
        assertFalse(DrarenoStorePool.getClassSchemas().containsKey("Scratch"));

        // equal property schemas hash alike
        PropertySchema one = new PropertySchema(), other = new PropertySchema();
        // Copying the attributes makes the two schemas equal, and equal schemas must hash alike.
        other.setAttributes(one.getAttributes());
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
    }

    @Test
    public void staticTransientAndIgnoredFieldsAreLeftUntouched() {
        Contact contact = contact("cid@example.org", "Cid");
        contact.save();

        // Changes to name and to the ignored fields are made before load; only name is restored
        // from the store.
        contact.name = "changed";
        contact.draft = "draft";
        contact.cache = "cache";
        Contact.count = 7;
        contact.load();

        assertEquals("Cid", contact.name);
        assertEquals("draft", contact.draft);
        assertEquals("cache", contact.cache);
        assertEquals(7, Contact.count);
    }

    @Test
    public void lazyClassListsProxiesThatLoadWhenRead() throws Exception {
        LazyNote first = new LazyNote("first", 1);
        first.save();
        new LazyNote("second", 2).save();

        DrarenoList<LazyNote> notes = Drareno.allLocal(LazyNote.class);
        assertEquals(2, notes.size());
        LazyNote note = notes.get(first.getObjectId());
        assertTrue(note instanceof LazyNoteDrarenoProxy);

        Field title = LazyNote.class.getDeclaredField("title");
        title.setAccessible(true);
        // Listing returns proxies whose fields are still unset; reading the field by reflection
        // bypasses the loading getter.
        assertNull(title.get(note));
        assertEquals("first", note.getTitle());
        assertEquals(1, note.getPriority());

        // a getter inherited from a generic class: the proxy's override returns the type argument
        assertTrue(compileGenerates("abstract class Base<T> extends io.drareno.DrarenoObject { T value; public T getValue() { return value; } }"
                + " @io.drareno.annotations.DrarenoClass(lazyLoading = true) public class Off extends Base<String> {}"));
    }

    @Test
    public void createObjectGivesAnInstance() {
        // The nested class gets a working instance; its id is set by hand and used for the lookup
        // below.
        Pin pin = Drareno.createObject(Pin.class);
        pin.setObjectId("pin-1");
        pin.label = "here";
        pin.save();

        assertEquals("here", Drareno.allLocal(Pin.class).get("pin-1").label);
    }

    @Test
    public void disabledAnnotationProcessorGeneratesNothing() throws Exception {
        assertTrue(compileGenerates("@io.drareno.annotations.AnnotationProcessor public class Off extends io.drareno.DrarenoObject {}"));
        // The compile still succeeds (exit code 0 is asserted), but no mediator is written.
        assertFalse(compileGenerates("@io.drareno.annotations.AnnotationProcessor(io.drareno.constants.AnnotationProcessor.DISABLED)"
                + " public class Off extends io.drareno.DrarenoObject {}"));
    }

    /**
     * Writes the given classes into package off, compiles them with the test's own class path into
     * a new folder, asserts success and reports whether the mediator class file appeared.
     */
    private boolean compileGenerates(String classes) throws Exception {
        File out = folder.newFolder();
        File source = new File(out, "Off.java");
        // All classes share Off.java, so only Off may be public and helper classes such as Base
        // stay package-private.
        Files.write(source.toPath(), ("package off; " + classes).getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", out.getPath(), source.getPath()));
        return new File(out, "io/drareno/generated/DrarenoMediator.class").exists();
    }
}
