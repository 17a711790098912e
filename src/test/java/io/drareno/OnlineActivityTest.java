/*
 * Checks that a sync calls an object's change listeners only while some activity is resumed. The
 * test runs under Robolectric against a DrarenoServerStub on a free port. The server starts before
 * initialize because the host string carries its port. setPath comes first so the local store
 * lands in the temporary folder. The server stops in finally, so a failed assertion does not leave
 * it listening.
 */
package io.drareno;

import android.app.Activity;

import io.drareno.model.Memo;
import io.drareno.stubs.DrarenoServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncTellsListenersOnlyWhileTheActivityIsResumed() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports.
        DrarenoServerStub server = new DrarenoServerStub(0, folder.newFolder("server"));
        server.start();
        try {
            Drareno.setPath(folder.newFolder("local").getPath());
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
            Drareno.initialize(controller.get(), "api-key", "127.0.0.1:" + server.getPort());
            controller.start().resume();

            Memo memo = new Memo("mine");
            memo.save();
            final int[] told = new int[1];
            memo.addOnChangeListener(() -> told[0]++);

            // true makes the server update the row that memo.save created, and logs a change for
            // this objectId that the next sync picks up.
            server.save("default", "Memo", Map.of("objectId", memo.getObjectId(), "text", "resumed"), true);
            Drareno.sync();
            assertEquals(1, told[0]);

            controller.pause();
            server.save("default", "Memo", Map.of("objectId", memo.getObjectId(), "text", "paused"), true);
            Drareno.sync();
            // The only activity is paused, so the count is expected to stay at 1 after this sync.
            assertEquals(1, told[0]);

            // the next activity resumes before this one stops: its listener stays
            Robolectric.buildActivity(Activity.class).create().start().resume();
            controller.stop();
            server.save("default", "Memo", Map.of("objectId", memo.getObjectId(), "text", "next"), true);
            Drareno.sync();
            // A second activity was resumed before this one stopped, so the listener is expected
            // to fire again, making 2.
            assertEquals(2, told[0]);

            Memo local = new Memo();
            local.setObjectId(memo.getObjectId());
            local.loadLocal();
            // The text from the last sync is expected in the local store.
            assertEquals("next", local.getText());
        } finally {
            server.stop();
        }
    }
}
