/*
 * Exercises Drareno's online features against a DrarenoServerStub: save, load and delete split
 * between device and server, user accounts, sync with change listeners, and pointing a store at
 * another server. setUp gives each test a fresh server on a free port and a fresh local folder.
 * setPath runs before initialize so the local store lands in that folder. tearDown stops the
 * server, so tests do not share server data.
 */
package io.drareno;

import android.os.Looper;

import io.drareno.exceptions.DrarenoUserAlreadyExistsException;
import io.drareno.model.Memo;
import io.drareno.stubs.DrarenoServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DrarenoServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new DrarenoServerStub(0, folder.newFolder("server"));
        server.start();
        Drareno.setPath(folder.newFolder("local").getPath());
        Drareno.initialize(RuntimeEnvironment.getApplication(), "api-key", "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void saveReachesTheServerAndLoadsBack() {
        Memo memo = new Memo("online");
        memo.save();
        // deleteLocal is expected to drop only the device copy; all and load below still find the
        // object on the server.
        memo.deleteLocal();
        assertNull(Drareno.allLocal(Memo.class).get(memo.getObjectId()));

        assertEquals("online", Drareno.all(Memo.class).get(memo.getObjectId()).getText());
        Memo loaded = new Memo();
        loaded.setObjectId(memo.getObjectId());
        loaded.load();
        assertEquals("online", loaded.getText());

        Memo local = new Memo("on this device");
        // Added to the local list only and never saved, so after deleteLocal the test expects all
        // to find nothing.
        Drareno.allLocal(Memo.class).add(local);
        local.deleteLocal();
        assertNull(Drareno.all(Memo.class).get(local.getObjectId()));

        Memo kept = new Memo("kept on the server");
        kept.save();
        // Removing from a local query result is expected to act like deleteLocal: gone on the
        // device, still on the server.
        Drareno.allLocal(Memo.class).where().equalsTo("text", "kept on the server").all().remove(0);
        assertNull(Drareno.allLocal(Memo.class).get(kept.getObjectId()));
        assertEquals("kept on the server", Drareno.all(Memo.class).get(kept.getObjectId()).getText());
    }

    @Test
    public void usersRegisterLoginAndLogout() {
        // The owner before any login must differ from the user registered below, or the next owner
        // check would prove nothing.
        assertNotEquals("ann", Drareno.getOwner().getUserId());

        // register is expected to log the new user in. A second register of the same name must
        // throw DrarenoUserAlreadyExistsException, matching the conflict code the server gives for
        // a known name.
        assertTrue(Drareno.register("ann", "secret"));
        assertEquals("ann", Drareno.getOwner().getUserId());
        try {
            Drareno.register("ann", "other");
            fail();
        } catch (DrarenoUserAlreadyExistsException expected) {
        }

        assertFalse(Drareno.login("ann", "wrong"));
        // This login remembers the user. The failed login with true right after it is expected to
        // leave that memory intact, since loginWithRememberedUser still succeeds.
        assertTrue(Drareno.login("ann", "secret", true));
        assertFalse(Drareno.login("ann", "wrong", true));
        assertTrue(Drareno.loginWithRememberedUser());
        assertEquals("ann", Drareno.getOwner().getUserId());

        Drareno.logout();
        // After logout no remembered user is left to log in with.
        assertFalse(Drareno.loginWithRememberedUser());
    }

    @Test
    public void syncBringsServerChangesAndTellsListeners() throws Exception {
        Memo memo = new Memo("mine");
        memo.save();
        // told[0] counts the memo listener and told[1] the list listener. The memo listener
        // removes itself while it is being called, so one sync must reach it exactly once.
        final int[] told = new int[2];
        memo.addOnChangeListener(new DrarenoOnChangeListener() {
            @Override
            public void onChange() {
                told[0]++;
                memo.removeOnChangeListener(this);
            }
        });
        DrarenoList<Memo> memos = Drareno.allLocal(Memo.class);
        memos.addOnChangeListener(() -> told[1]++);

        server.save("default", "Memo", Map.of("objectId", memo.getObjectId(), "text", "theirs"), true);
        Drareno.sync();
        // Idling the main looper runs the tasks posted to it, so any notification queued there is
        // delivered before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, told[0]);
        assertEquals(1, told[1]);
        Memo local = new Memo();
        local.setObjectId(memo.getObjectId());
        local.loadLocal();
        assertEquals("theirs", local.getText());
    }

    @Test
    public void setRemoteUrlPointsTheStoreAtAnotherServer() throws Exception {
        server.save("default", "Memo", Map.of("objectId", "here", "text", "first server"), false);
        // The store syncs once with the first server before its URL changes.
        Drareno.sync("default");
        DrarenoServerStub other = new DrarenoServerStub(0, folder.newFolder("other"));
        other.start();
        try {
            // Unlike the host given to initialize, this URL carries the http scheme. The object
            // saved only on the other server showing up after the next sync proves that sync
            // follows the new URL.
            Drareno.setRemoteURL("default", "http://127.0.0.1:" + other.getPort());
            other.save("default", "Memo", Map.of("objectId", "elsewhere", "text", "other server"), false);
            Drareno.sync("default");

            assertEquals("other server", Drareno.allLocal(Memo.class).get("elsewhere").getText());
        } finally {
            other.stop();
        }
    }
}
