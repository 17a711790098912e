/*
 * Robolectric tests on Customer, each with a fresh store folder. Re-saving an object updates it,
 * while a new object with a taken email is refused. A missing name or an age of 10 stops the save,
 * and an encrypted pin is stored as Base64 yet read back as given.
 */
package io.drareno;

import io.drareno.exceptions.DrarenoPrimaryKeyException;
import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.exceptions.DrarenoValidatorException;
import io.drareno.model.Customer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Primary keys, @Required, validators and @Encrypt, offline through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Drareno.setPath(folder.newFolder().getPath());
        Drareno.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void primaryKeyClashIsRefused() {
        Customer ann = new Customer("ann@example.org", "Ann", 30, "1111");
        ann.save();
        ann.age = 31;
        // Saving the same object again updates it rather than clashing with its own key.
        ann.save();

        try {
            new Customer("ann@example.org", "Bob", 40, "2222").save();
            throw new AssertionError("a second customer with the same email was saved");
        } catch (DrarenoPrimaryKeyException expected) {
        }
        // The refused save leaves one row, with the updated age 31.
        assertEquals(1, Drareno.allLocal(Customer.class).size());
        assertEquals(31, Drareno.allLocal(Customer.class).first().age);
    }

    @Test(expected = DrarenoRequiredException.class)
    public void requiredFieldMustBeSet() {
        new Customer("nameless@example.org", null, 30, "1111").save();
    }

    @Test
    public void failingValidatorStopsTheSave() {
        Customer young = new Customer("young@example.org", "Young", 10, "1111");
        try {
            young.save();
            throw new AssertionError("@Min(17) let 10 through");
        } catch (DrarenoValidatorException expected) {
        }
        // The failed validation writes nothing, so the lookup by id gives null.
        assertNull(Drareno.allLocal(Customer.class).get(young.getObjectId()));
    }

    @Test
    public void encryptedStringIsStoredBase64AndReadBackClear() {
        Customer dan = new Customer("dan@example.org", "Dan", 20, "secret pin");
        dan.save();
        // Clearing the field first proves the value is read back from the store.
        dan.pin = null;
        dan.loadLocal();

        assertEquals("secret pin", dan.pin);
        String stored = Base64.getEncoder().encodeToString("secret pin".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, Drareno.allLocal(Customer.class).predicate("pin = '" + stored + "'").size());

        // A leading space and a trailing newline survive encryption and decryption unchanged.
        dan.pin = " secret pin\n";
        dan.save();
        dan.pin = null;
        dan.loadLocal();
        assertEquals(" secret pin\n", dan.pin);
    }
}
