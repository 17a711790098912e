/*
 * Checks that the one-argument initialize takes the API key and host from the application's
 * manifest meta-data. The entries must be written to the package info before the path is set and
 * initialize runs. The test then expects online mode, and a row that exists only on the server to
 * be visible through all.
 */
package io.drareno;

import android.app.Application;
import android.os.Bundle;

import io.drareno.model.Memo;
import io.drareno.stubs.DrarenoServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineManifestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initializeTakesApiKeyAndHostFromTheManifest() throws Exception {
        DrarenoServerStub server = new DrarenoServerStub(0, folder.newFolder("server"));
        server.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            Bundle metaData = new Bundle();
            metaData.putString("io.drareno.ApiKey", "api-key");
            metaData.putString("io.drareno.Host", "127.0.0.1:" + server.getPort());
            // The meta-data goes onto the package info that Robolectric's package manager returns
            // for this app, which is where initialize looks.
            shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;

            Drareno.setPath(folder.newFolder("local").getPath());
            Drareno.initialize(application);
            assertFalse(Drareno.isOfflineOnly());

            // false upserts a row that no client ever saved, so only a server read can find it.
            server.save("default", "Memo", Map.of("objectId", "remote", "text", "on the server"), false);
            assertEquals("on the server", Drareno.all(Memo.class).get("remote").getText());
        } finally {
            server.stop();
        }
    }
}
