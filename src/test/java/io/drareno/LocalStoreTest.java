/*
 * Robolectric tests that drive the local store through the public SDK calls, each on a new folder.
 * They cover save, load and listing; partial saves and updates; deletes; list operations; where
 * queries, sorting and raw predicates; aggregates; transactions; class and instance stores;
 * printing to the log; aspects around save and load; and change listeners. Recorder keeps events
 * in a static list that is never cleared, so its test checks with contains.
 */
package io.drareno;

import android.os.Looper;

import io.drareno.aspects.DrarenoAspect;
import io.drareno.core.NativeLoad;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.model.Contact;
import io.drareno.model.Note;
import io.drareno.model.Product;
import io.drareno.query.DrarenoNativeQuery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local store of the native core (its stand-in) offline, through the SDK as an app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Drareno.setPath(folder.newFolder().getPath());
        Drareno.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveThenLoadAndList() throws Exception {
        Product tea = new Product("tea", 3, 2.5);
        tea.save();
        tea.name = "changed";
        // load overwrites the in-memory change with the stored "tea".
        tea.load();

        assertEquals("tea", tea.name);
        List<Product> listed = new ArrayList<>();
        for (Product product : Drareno.all(Product.class)) {
            listed.add(product);
        }
        assertEquals(Collections.singletonList(tea), listed);
        assertEquals(2.5, Drareno.allLocal(Product.class).first().price, 0);

        Product later = new Product("later", 1, 1.0);
        later.saveInBackground();
        // saveInBackground returns before the row exists, so this polls up to 100 times at 50 ms,
        // about five seconds.
        for (int i = 0; i < 100 && Drareno.allLocal(Product.class).get(later.getObjectId()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(Drareno.allLocal(Product.class).get(later.getObjectId()));
    }

    @Test
    public void saveAndUpdateOnlyTheGivenProperties() {
        Product pen = new Product("pen", 1, 1.0);
        pen.save();
        pen.name = "pencil";
        pen.stock = 5;
        // Only stock is written, so the stored name stays "pen" though it changed in memory.
        pen.save("stock");
        pen.loadLocal();
        assertEquals("pen", pen.name);
        assertEquals(5, pen.stock);

        pen.name = "marker";
        pen.price = 9.0;
        // Only name is written; the in-memory price 9.0 is not stored, so 1.0 comes back.
        pen.update("name");
        pen.loadLocal();
        assertEquals("marker", pen.name);
        assertEquals(1.0, pen.price, 0);

        pen.price = 9.0;
        // The value is stored by this call, so setting price to 0 afterwards is undone by
        // loadLocal, which reads back 9.0.
        pen.autoUpdate("price");
        pen.price = 0;
        pen.loadLocal();
        assertEquals(9.0, pen.price, 0);
    }

    @Test
    public void deleteAndDeleteLocal() {
        Product gone = new Product("gone", 1, 1.0);
        Product goneLocally = new Product("gone locally", 1, 1.0);
        gone.save();
        goneLocally.save();

        assertTrue(gone.delete());
        assertTrue(goneLocally.deleteLocal());
        assertNull(Drareno.allLocal(Product.class).get(gone.getObjectId()));
        // Both delete paths remove the row locally, leaving no products.
        assertEquals(0, Drareno.allLocal(Product.class).size());
    }

    @Test
    public void listOperations() throws Exception {
        DrarenoList<Product> list = Drareno.allLocal(Product.class);
        Product first = new Product("first", 1, 1.0);
        // Adding to the list saves into the store, so the three products count below.
        assertTrue(list.add(first));
        Product second = new Product("second", 2, 2.0);
        Product third = new Product("third", 3, 3.0);
        assertTrue(list.addAll(Arrays.asList(second, third)));

        assertEquals(3, list.size());
        // get returns the very instance added, not a copy.
        assertSame(first, list.get(first.getObjectId()));
        assertTrue(list.contains(first));
        assertNotNull(list.first());
        assertTrue(list.remove(first));
        assertFalse(list.contains(first));
        assertEquals(2, list.size());
        // Only second has stock 2, so containsAll is true for it alone and false once third is
        // included.
        DrarenoList<Product> filtered = Drareno.allLocal(Product.class).where().equalsTo("stock", 2).all();
        assertTrue(filtered.containsAll(Arrays.asList(second)));
        assertFalse(filtered.containsAll(Arrays.asList(second, third)));
        // After removing first, two products remain in the default store, and loading straight
        // from the native layer returns both.
        assertEquals(2, NativeLoad.loadLocalDrarenoObjectArray("default",
                new DrarenoNativeQuery(Product.class, "default").asJson()).getDrarenoObjects(0, 2).length);
        list.clear();
        // clear empties the store itself, as a new listing shows.
        assertEquals(0, Drareno.allLocal(Product.class).size());
    }

    @Test
    public void whereQueriesSortAndPredicate() {
        // apple has stock 5 and price 1.0, apricot 12 and 3.0, banana 7 and 2.0, cherry 20 and
        // 4.0.
        for (Product product : Arrays.asList(new Product("apple", 5, 1.0), new Product("apricot", 12, 3.0),
                new Product("banana", 7, 2.0), new Product("cherry", 20, 4.0))) {
            product.save();
        }

        // Both start with "ap", but only apricot has stock above 6.
        assertEquals(Arrays.asList("apricot"), names(Drareno.allLocal(Product.class).where()
                .startsWith("name", "ap").and().greaterThan("stock", 6).all()));
        // The group gives apple or cherry; cherry's stock of 20 then fails the limit of 10.
        assertEquals(Arrays.asList("apple"), names(Drareno.allLocal(Product.class).where()
                .beginGroup().equalsTo("name", "apple").or().equalsTo("name", "cherry").endGroup()
                .and().lessThan("stock", 10).all()));
        // Inclusive bounds keep banana (2.0), apricot (3.0) and cherry (4.0); descending price
        // puts cherry first.
        assertEquals(Arrays.asList("cherry", "apricot", "banana"), names(Drareno.allLocal(Product.class).where()
                .between("price", 2.0, 4.0).all().sort("price", false)));
        // Only apricot (12) and cherry (20) have even stock, then sorted by name in ascending
        // order.
        assertEquals(Arrays.asList("apricot", "cherry"), names(Drareno.allLocal(Product.class)
                .predicate("stock % 2 = 0").sort("name")));

        Contact contact = new Contact();
        contact.email = "ann@example.org";
        contact.name = "Ann";
        // The value holds a single quote, and it is queried with a StringBuilder argument.
        contact.notes = new StringBuilder("it's due");
        contact.save();
        assertEquals(1, Drareno.allLocal(Contact.class).store("contacts").where()
                .equalsTo("notes", new StringBuilder("it's due")).all().size());
        assertEquals(1, Drareno.allLocal(Contact.class).store("contacts").where()
                .startsWith("notes", new StringBuilder("it's")).all().size());
    }

    @Test
    public void badWhereClauseRaisesItsReason() {
        try {
            Drareno.allLocal(Product.class).predicate("colour = 'red'").size();
            fail("a where clause on an unknown column ran");
        } catch (DrarenoLoadException expected) {
            // The message carries the store's own error text, naming the unknown column.
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such column: colour"));
        }
    }

    @Test
    public void aggregations() {
        DrarenoList<Product> list = Drareno.allLocal(Product.class);
        List<Product> products = Arrays.asList(new Product("a", 2, 1.5), new Product("b", 4, 2.5), new Product("c", 9, 5.0));
        for (Product product : products) {
            // Three products at 20000 packs give a sum of 60000 and an average of 20000; rating
            // 100 gives 300 and 100.
            product.packs = 20000;
            product.rating = 100;
        }
        list.addAll(products);

        // The stock sum is 2+4+9 = 15, and the average price is (1.5+2.5+5.0)/3 = 3.0.
        assertEquals(15, list.sum("stock"));
        assertEquals(2, list.min("stock"));
        assertEquals(5.0, list.max("price"));
        assertEquals(3.0, list.avg("price"));
        assertEquals(60000, list.sum("packs"));
        assertEquals(20000, list.avg("packs"));
        assertEquals(300, list.sum("rating"));
        assertEquals(100, list.avg("rating"));
    }

    @Test
    public void committedAndCancelledTransactions() {
        Product kept = new Product("kept", 1, 1.0);
        Product dropped = new Product("dropped", 1, 1.0);

        Drareno.beginTransaction();
        kept.save();
        Drareno.commitTransaction();
        Drareno.beginTransaction();
        dropped.save();
        // Cancelling discards the save made inside the transaction, while the committed one stays.
        Drareno.cancelTransaction();

        assertNotNull(Drareno.allLocal(Product.class).get(kept.getObjectId()));
        assertNull(Drareno.allLocal(Product.class).get(dropped.getObjectId()));
    }

    @Test
    public void classAndInstanceStores() {
        Note note = new Note("kept apart");
        note.save();
        Product archived = new Product("archived", 1, 1.0);
        // Moves just this one Product into the Note class's store.
        archived.setInstanceStore("notes");
        archived.save();
        Note inDefault = new Note("in the default store");
        // Saving through Drareno.save with no store puts the Note in the default listing, not in
        // "notes".
        Drareno.save(inDefault);

        assertEquals("notes", note.getStoreName());
        assertNotNull(Drareno.allLocal(Note.class).store("notes").get(note.getObjectId()));
        assertNotNull(Drareno.allLocal(Product.class).store("notes").get(archived.getObjectId()));
        assertNotNull(Drareno.allLocal(Note.class).get(inDefault.getObjectId()));
        assertNull(Drareno.allLocal(Product.class).get(archived.getObjectId()));

        Product shelved = new Product("shelved", 1, 1.0);
        // The store given here applies to this save only.
        Drareno.save(shelved, "shelf");
        assertNotNull(Drareno.allLocal(Product.class).store("shelf").get(shelved.getObjectId()));
        DrarenoObject.setStore(Note.class, "desk");
        Note onDesk = new Note("on the desk");
        onDesk.save();
        // The class-wide store set above changes where later saves go, so it is put back to
        // "notes".
        DrarenoObject.setStore(Note.class, "notes");
        assertNotNull(Drareno.allLocal(Note.class).store("desk").get(onDesk.getObjectId()));
        assertNull(Drareno.allLocal(Note.class).store("notes").get(onDesk.getObjectId()));
    }

    @Test
    public void printTableWritesTheRowsToTheLog() {
        new Product("printed", 7, 1.25).save();
        // Clearing first ensures the matched lines come from this print alone.
        ShadowLog.clear();

        Drareno.printTable(Product.class);
        assertTrue(logged("printed", "1.25"));

        ShadowLog.clear();
        Drareno.allLocal(Product.class).where().equalsTo("stock", 7).all().print();
        assertTrue(logged("printed", "1.25"));
    }

    private static boolean logged(String... parts) {
        // True only if one entry under the tag contains every part; parts spread over several
        // entries do not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DrarenoSDK")) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void globalAndClassAspectsRunAroundSaveAndLoad() {
        Drareno.registerAspect(Recorder.class);
        // Recorder applies to every class, ProductRecorder only to Product, and each records its
        // own simple name.
        Drareno.registerAspect(ProductRecorder.class, Product.class);
        Product product = new Product("watched", 1, 1.0);
        Note note = new Note("watched");

        product.save();
        product.loadLocal();
        note.save();

        for (String event : new String[] {"preSave", "postSave", "preLoad", "postLoad"}) {
            assertTrue(Recorder.events.contains("Recorder " + event + " " + product.getObjectId()));
            assertTrue(Recorder.events.contains("ProductRecorder " + event + " " + product.getObjectId()));
        }
        assertTrue(Recorder.events.contains("Recorder preSave " + note.getObjectId()));
        // Note's save reaches the global aspect but not the Product one.
        assertFalse(Recorder.events.contains("ProductRecorder preSave " + note.getObjectId()));
    }

    @Test
    public void listChangeListenerHearsOfAdd() {
        DrarenoList<Product> list = Drareno.allLocal(Product.class);
        final int[] changes = {0};
        // The one-element array lets the lambda change the count.
        list.addOnChangeListener(() -> changes[0]++);

        list.add(new Product("heard", 1, 1.0));
        // The notice is delivered through the main looper, so idling it runs the listener before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, changes[0]);
        assertEquals("heard", list.first().name);
    }

    private static List<String> names(DrarenoList<Product> list) {
        List<String> names = new ArrayList<>();
        for (Product product : list) {
            names.add(product.name);
        }
        return names;
    }

    public static class Recorder extends DrarenoAspect {
        /**
         * Shared by both aspect classes, since ProductRecorder inherits it.
         */
        static final List<String> events = new ArrayList<>();

        private void record(String event, DrarenoObject object) {
            // getClass() yields the running subclass, so one method records "Recorder" or
            // "ProductRecorder".
            events.add(getClass().getSimpleName() + " " + event + " " + object.getObjectId());
        }

        @Override
        public void preSave(DrarenoObject object) {
            record("preSave", object);
        }

        @Override
        public void postSave(DrarenoObject object) {
            record("postSave", object);
        }

        @Override
        public void preLoad(DrarenoObject object) {
            record("preLoad", object);
        }

        @Override
        public void postLoad(DrarenoObject object) {
            record("postLoad", object);
        }
    }

    /**
     * Adds no code; a separate class gives its events another name and lets it be registered for
     * Product alone.
     */
    public static class ProductRecorder extends Recorder {
    }
}
