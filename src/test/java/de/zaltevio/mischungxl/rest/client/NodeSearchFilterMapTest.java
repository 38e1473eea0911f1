/*
 * Tests turn the entries of a NodeSearchFilterMap into "key=value" strings in a set, so entry
 * order does not count. Per the expected sets, each list element becomes its own "key[]" entry,
 * genres with true adds not_genre=true, and titlesearch("", false) leaves s=live in place.
 */
package de.zaltevio.mischungxl.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class NodeSearchFilterMapTest {

    private static Set<String> pairs(NodeSearchFilterMap map) {
        Set<String> result = new HashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.add(e.getKey() + "=" + e.getValue());
        }
        return result;
    }

    @Test
    public void listValuesExpandIntoRepeatedKeys() {
        NodeSearchFilterMap map = new NodeSearchFilterMap()
                .baseFilter(4)
                .myvotes(Arrays.asList(0, 5))
                .artists(Arrays.asList(12, 13))
                .genres(Collections.singletonList(7), true)
                .titlesearch("live", true)
                .titlesearch("", false);
        assertEquals(new HashSet<>(Arrays.asList("votings=4", "myvotes[]=0", "myvotes[]=5", "djs[]=12",
                "djs[]=13", "genre[]=7", "not_genre=true", "s=live")), pairs(map));
    }

    @Test
    public void emptyListsAndDropsAndHeardMask() {
        // Empty lists and entriesPerArtist(0) add no entry. Heard mask 0 gives notheard=true, 32
        // gives lastheard=true and -1 gives none.
        NodeSearchFilterMap map = new NodeSearchFilterMap()
                .genres(Collections.emptyList(), true)
                .users(Collections.emptyList())
                .entriesPerArtist(0)
                .heardStatusMask(0);
        assertEquals(Collections.singleton("notheard=true"), pairs(map));
        assertEquals(Collections.singleton("lastheard=true"), pairs(new NodeSearchFilterMap().heardStatusMask(32)));
        assertFalse(pairs(new NodeSearchFilterMap().heardStatusMask(-1)).iterator().hasNext());
    }
}
