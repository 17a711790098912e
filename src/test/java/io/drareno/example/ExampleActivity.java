package io.drareno.example;

import android.app.Activity;
import android.os.Bundle;

import io.drareno.Drareno;
import io.drareno.DrarenoLogger;

/**
 * A short example app: initializes Drareno against the server named by the intent's "host",
 * logs a user in, saves a few tasks, queries them, prints the table and syncs.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host comes from the intent so ExampleRun can point the app at its local server as
        // host:port.
        Drareno.initialize(this, "example-api-key", getIntent().getStringExtra("host"));

        // Registering also logs alice in, so getOwner below gives "alice".
        Drareno.register("alice", "secret");
        DrarenoLogger.i("Logged in as " + Drareno.getOwner().getUserId());

        new Task("write the report", 2).save();
        new Task("water the plants", 1).save();
        Task call = new Task("call the bank", 3);
        call.done = true;
        call.save();
        DrarenoLogger.i("Saved: " + Drareno.all(Task.class));

        DrarenoLogger.i("Open tasks, most important first: "
                + Drareno.all(Task.class).where().equalsTo("done", false).all().sort("priority", false));
        Drareno.printTable(Task.class);

        Drareno.sync();
        DrarenoLogger.i("Synced, " + Drareno.allLocal(Task.class).size() + " tasks on this device");
    }
}
