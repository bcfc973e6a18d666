package app.admin;

import static app.admin.FrameHarness.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void startOffersOnlyTheCommandsWithoutAReport() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        assertTrue(frame.isShowing());
        for (String on : new String[] {"File|Show Demo", "File|Clear/restart", "File|Paste in last goes report",
                "File|Get go report on-line", "File|Read go report from text file", "Player|Join the game",
                "File|Exit", "Help|Help About"}) {
            assertTrue(on, item(frame, on).isEnabled());
        }
        for (String off : new String[] {"File|Copy out this goes orders", "File|Send go orders on-line",
                "Orders|Move orders", "FarMail|Folders", "View|Show bio mass", "MapMarks|Edit Map Marks"}) {
            assertFalse(off, item(frame, off).isEnabled());
        }
        FrameHarness.click(item(frame, "File|Show Demo"));
        assertFalse(item(frame, "File|Show Demo").isEnabled());
        assertTrue(item(frame, "Orders|Move orders").isEnabled());
        assertEquals(6, TartarusFrame.getClanList(frame).getModel().getSize()
                + ((javax.swing.JList) FrameHarness.field(frame, "titanList")).getModel().getSize() - 1);
    }
}
