/*
 * Round-trips a Parcel through the local store offline, covering standard value types,
 * collections, arrays, a nested model object and a custom-serialized Point. setUp registers
 * PointSerializer, sets the path and only then initializes through the deprecated constructor.
 * Each round saves, nulls every field checked, calls loadLocal and compares. A value therefore
 * passes only if loadLocal really read it back.
 */
package io.drareno;

import io.drareno.model.Parcel;
import io.drareno.model.Point;
import io.drareno.model.Product;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The registered serializers and a custom one, offline through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SerializersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Drareno.registerSerializer(Point.class, Point.PointSerializer.class);
        Drareno.setPath(folder.newFolder().getPath());
        // the deprecated constructor initializes as Drareno.initialize does
        new Drareno(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serializedFieldsRoundTrip() {
        Product content = new Product("inside", 1, 1.0);
        Parcel parcel = new Parcel();
        // A fixed millisecond value, so the loaded Date can be compared with equals.
        parcel.sent = new Date(1234567890000L);
        parcel.tags = new ArrayList<>(Arrays.asList("fragile", "heavy"));
        parcel.sizes = new HashMap<>(Collections.singletonMap("width", 3));
        parcel.codes = new int[] {4, 2};
        parcel.content = content;
        parcel.value = new BigDecimal("12.34");
        parcel.origin = new Point(1, 2);
        parcel.save();

        // This unsaved change is expected to be undone. loadLocal must hand back the same Product
        // instance (assertSame) with its stored name "inside" restored.
        content.name = "changed";
        parcel.sent = null;
        parcel.tags = null;
        parcel.sizes = null;
        parcel.codes = null;
        parcel.content = null;
        parcel.value = null;
        parcel.origin = null;
        parcel.loadLocal();

        assertEquals(new Date(1234567890000L), parcel.sent);
        assertEquals(Arrays.asList("fragile", "heavy"), parcel.tags);
        assertEquals(Collections.singletonMap("width", 3), parcel.sizes);
        assertArrayEquals(new int[] {4, 2}, parcel.codes);
        assertSame(content, parcel.content);
        assertEquals("inside", content.name);
        assertEquals(new BigDecimal("12.34"), parcel.value);
        assertEquals(1, parcel.origin.x);
        assertEquals(2, parcel.origin.y);

        // collections from the standard factories, and an empty object array
        parcel.tags = List.of("small");
        parcel.sizes = Map.of("depth", 5);
        parcel.marks = Set.of("blue");
        // A zero-length array checks that an empty array comes back as an array, not as null.
        parcel.labels = new String[0];
        parcel.save();
        parcel.tags = null;
        parcel.sizes = null;
        parcel.marks = null;
        parcel.labels = null;
        parcel.loadLocal();

        // equals on List, Map and Set compares contents only, so the loaded collections may be of
        // other classes than the immutable factory ones.
        assertEquals(List.of("small"), parcel.tags);
        assertEquals(Map.of("depth", 5), parcel.sizes);
        assertEquals(Set.of("blue"), parcel.marks);
        // assertArrayEquals fails on a null actual, so this also proves that labels was restored
        // as an empty array.
        assertArrayEquals(new String[0], parcel.labels);
    }
}
