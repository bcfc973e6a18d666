/*
 * Checks DemoReport's built-in data: the player's clan name matches, the player has credits, and
 * the clan has six titans both in last turn's own regions and in this turn's open ones. Each open
 * titan must find, by its structure id, a separate earlier object with the same name.
 */
package game.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import game.titan.Titan;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DemoReportTest {

    @Test
    public void demoHasSixTitansInOwnAndOpenRegions() {
        DemoReport demo = new DemoReport();
        String clan = demo.getPlayerName();
        assertEquals(clan, demo.getPlayer().getClanName());
        // credits, so the demo offers totems
        assertTrue(demo.getPlayer().getCredits() > 0);
        Region own = (Region) demo.getOwnResources().get(clan);
        Region open = (Region) demo.getOpenResources().get(clan);
        assertEquals(6, own.pieceCount());
        assertEquals(6, open.pieceCount());
        Set<Integer> ids = new HashSet<Integer>();
        for (Enumeration e = open.pieceEnumeration(); e.hasMoreElements();) {
            Titan titan = (Titan) e.nextElement();
            ids.add(titan.getStructure());
            // last turn's copy of the same titan is found by its id, as orders find their titans
            Titan before = own.getPieceById(titan.getStructure());
            assertNotSame(titan, before);
            assertEquals(titan.getName(), before.getName());
        }
        // Six distinct ids show that no two titans share a structure id, which the lookup by id
        // relies on.
        assertEquals(6, ids.size());
    }
}
