package io.drareno.example;

import android.content.Intent;

import io.drareno.Drareno;
import io.drareno.stubs.DrarenoServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the example: starts the server stand-in on 127.0.0.1 and the activity.
 * Not a test (the normal test run does not pick it up); run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        DrarenoServerStub server = new DrarenoServerStub(0, folder.newFolder("server"));
        server.start();
        // Set before the activity is built, since its onCreate calls initialize.
        Drareno.setPath(folder.newFolder("device").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("host", "127.0.0.1:" + server.getPort());
        // setup() runs create, start and resume, so all of onCreate runs before the server stops.
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        server.stop();
    }
}
