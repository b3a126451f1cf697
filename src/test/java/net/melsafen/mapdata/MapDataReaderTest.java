/*
 * Tests the local grave search of MapDataReader: a family prefix that spans several families, an
 * optional given-name filter, a prefix absent from the index, and cancelling. search wraps each
 * call with a listener that records every setDone value, so a test can check how each search
 * ended.
 */
package net.melsafen.mapdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.melsafen.graveyard.listeners.StateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapDataReaderTest {

    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's setDone
     * calls.
     */
    private final List<Boolean> done = new ArrayList<>();

    private Vector<Spot> search(MapDataReader reader, String family, String name) {
        Vector<Spot> spots = new Vector<>();
        reader.search(family, name, new StateListener() {
            public void setDone(boolean b) {
                done.add(b);
            }

            public void setProgress(int value) {
            }
        }, spots);
        return spots;
    }

    @Test
    public void prefixSpansFamiliesAndTheGivenNameFilters() {
        MapDataReader reader = new MapDataReader(RuntimeEnvironment.getApplication());
        // An empty given name filters nothing: all 14 graves whose family starts with "Ka" are
        // returned, from more than one family.
        Vector<Spot> spots = search(reader, "Ka", "");
        assertEquals(14, spots.size());
        for (Spot spot : spots)
            assertTrue(spot.family, spot.family.startsWith("Ka"));

        spots = search(new MapDataReader(RuntimeEnvironment.getApplication()), "Ka", "Ali");
        // Adding "Ali" leaves 3 of those 14; the first one's path reads family/given name/father,
        // here Kamali/Ali/Karim.
        assertEquals(3, spots.size());
        assertEquals("Kamali/Ali/Karim", spots.get(0).getPath());
        // The last family's graves end at the end record.
        assertEquals(3, search(new MapDataReader(RuntimeEnvironment.getApplication()), "Te", "").size());
    }

    @Test
    public void prefixNotInTheIndexFindsNothing() {
        assertEquals(0, search(new MapDataReader(RuntimeEnvironment.getApplication()), "Zz", "").size());
        // A miss still reports completion exactly once, with true.
        assertEquals(List.of(true), done);
    }

    @Test
    public void cancelClearsTheResultsAndEndsNotDone() {
        MapDataReader reader = new MapDataReader(RuntimeEnvironment.getApplication());
        // A cancel made before the search makes that search return nothing and report
        // setDone(false).
        reader.cancel();
        assertEquals(0, search(reader, "Ka", "").size());
        assertEquals(List.of(false), done);
        // The cancel ends only that search: the reader's next one runs in full.
        assertEquals(14, search(reader, "Ka", "").size());
    }
}
