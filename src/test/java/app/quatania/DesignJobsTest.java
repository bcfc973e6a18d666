/*
 * Drives the titan design dialogs for spawning and redesign, and the design rules they enforce.
 * Some tests go through a launched frame: they select a titan, press S and then a hex, and handle
 * the window that opens. Others build a Region with titans by hand and open a DesignWindow or
 * ClanHallDialog on a spare TartarusFrame, from the event thread. The helpers type into the
 * dialog's text fields in order and fire key releases so the dialog re-checks the design. They
 * also read the private message label to see which rule refused OK. The DesignPanel test uses a
 * small DesignView of its own and reads the panel's status labels directly.
 */
package app.quatania;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.admin.FrameHarness;
import app.admin.PasteDialog;
import app.admin.TartarusFrame;
import app.codec.DataCodec;
import com.ralmeria.utils.map.Hex;
import game.registry.GoReport;
import game.registry.Region;
import game.titan.Titan;
import game.titan.TitanDesign;
import game.titan.TitanJobsTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Spawn and redesign windows (issue 4, jobs 3 to 5) and the design rules they apply. */
public class DesignJobsTest {

    @After
    public void tearDown() throws Exception {
        // Disposes every window the harness opened, so later tests do not find a leftover dialog
        // of the same class.
        FrameHarness.disposeAll();
    }

    @Test
    public void spawnOpensTheDesignWindowAndOkStoresAnOrderThatIsWritten() throws Exception {
        TartarusFrame frame = TitanJobsTest.launchWithReport();
        Titan rhea = TitanJobsTest.select(frame, "Rhea");
        // Pressing S starts a spawn order, and the hex press at (38, 41) picks where the child
        // goes; that opens the design window.
        TitanJobsTest.pressKey(frame, KeyEvent.VK_S);
        TitanJobsTest.pressHex(frame, 38, 41, false);
        DesignWindow win = FrameHarness.waitFor(DesignWindow.class);
        // Rhea harvested 2, so the child may have 6 units
        type(win, "Cronus", "2", "2", "0", "0", "2");
        // Cronus already names a titan in the report, so OK keeps the window open and shows the
        // uniqueness message.
        FrameHarness.click(button(win, "OK"));
        assertEquals("The name Cronus is not unique.", message(win));
        // Only the first field, the name, is retyped; the unit counts typed above stay as they
        // are.
        type(win, "Hyperion");
        FrameHarness.click(button(win, "OK"));
        assertFalse(win.isShowing());
        // The accepted design becomes Rhea's target unit, and its target location is the hex
        // pressed above, with y 41.
        assertEquals("Hyperion", rhea.getTargetUnit().getName());
        assertEquals(41, rhea.getTargetLocation().getY());

        // Clicks without waiting, because the paste dialog holding the orders must be found and
        // read while it is open.
        FrameHarness.clickLater(item(frame, "File|Copy out this goes orders"));
        PasteDialog out = FrameHarness.waitFor(PasteDialog.class);
        String text = FrameHarness.component(out, JTextArea.class, null).getText();
        // Splits on the banner, quoted so that any regex characters in it are taken literally;
        // part 1 is the coded text after the first banner.
        byte[] orders = DataCodec.decode(text.split(Pattern.quote(GoReport.BANNER))[1]);
        // ISO-8859-1 maps each byte to one character, so the name written as single bytes can be
        // found as text.
        assertTrue(new String(orders, "ISO-8859-1").contains("Hyperion"));
    }

    @Test
    public void pureBreederOnItsOwnHexGetsItsRedesignPaired() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        FrameHarness.click(item(frame, "File|Show Demo"));
        Titan crius = TitanJobsTest.select(frame, "Crius");
        // no demo titan is a pure breeder: Crius loses its shields, in design and in fact
        crius.setReserve(0);
        crius.setShielding(0);
        TitanJobsTest.pressKey(frame, KeyEvent.VK_S);
        // The hex pressed is Crius's own, so the spawn opens the pure breeder dialog instead of
        // the design window.
        TitanJobsTest.pressHex(frame, 54, 47, false);
        PureBreederDialog dialog = FrameHarness.waitFor(PureBreederDialog.class);
        FrameHarness.click(button(dialog, "OK"));
        assertFalse(dialog.isShowing());
        // OK pairs Crius with its redesign, which keeps the same name.
        assertEquals("Crius", crius.getPairedUnit().getName());
    }

    @Test
    public void mainsOpenTheirDialogsOnTheirSampleTitans() throws Exception {
        // Each dialog's main opens it on a sample titan whose name must match the one given here.
        openMain(DesignWindow.class, "fred");
        openMain(ClanHallDialog.class, "CLAN HALL");
        openMain(PureBreederDialog.class, "Daisy");
    }

    @Test
    public void spawnOkChecksNamesHallsAndTotemsAndKeepsTheParentsBonus() throws Exception {
        Region clan = new Region("Goutleg", 1);
        // The last argument, 7, is the parent's bonus, which the spawn window must carry over to
        // the child's design.
        Titan parent = titan(clan, new TitanDesign("fred", 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 7), 50);
        parent.setStructure(900);
        // Barney joins the same clan, so that name is already taken when the child is named after
        // it.
        titan(clan, design("Barney", 20, 5, 5, 5, 5, 5), 50);
        DesignWindow win = showDesign(parent, clan, false, false);
        assertEquals(7, ((DesignPanel) field(win, "designPanel")).getDesign().getBonus());
        type(win, "Barney");
        FrameHarness.click(button(win, "OK"));
        assertEquals("The name Barney is not unique.", message(win));
        // The window was opened without the hall flag, so a child named CLAN HALL is refused.
        type(win, "CLAN HALL");
        FrameHarness.click(button(win, "OK"));
        assertEquals("You must pay to design a clan hall, and only on advanced bio-mass", message(win));
        // Opened without the totem flag, the window refuses a totem name, and OK does nothing.
        type(win, "TOTEM");
        FrameHarness.click(button(win, "OK"));
        assertEquals("You must pay to have totems, and you have at most 10 of them", message(win));
        FrameHarness.click(button(win, "Cancel"));

        // Reopened with the totem flag: the name alone is still refused until the Totem button
        // marks the design as a totem.
        win = showDesign(parent, clan, false, true);
        type(win, "TOTEM");
        FrameHarness.click(button(win, "OK"));
        assertEquals("This name is reserved for Clan Totems only", message(win));
        FrameHarness.click(button(win, "Totem"));
        FrameHarness.click(button(win, "OK"));
        assertFalse(win.isShowing());
        assertTrue(parent.getTargetUnit().isTotem());
    }

    @Test
    public void hallRedesignMayNotPassTheGenerationLimitNorLowerMaterial() throws Exception {
        Region clan = new Region("Goutleg", 1);
        // harvest 10 gives 30 units of mass, all of which a hall redesign must use
        Titan hall = titan(clan, design("CLAN HALL", 90, 18, 0, 2, 0, 10), 10);
        // A copy of the hall with material tech 89, one below the hall's 90.
        TitanDesign lower = new TitanDesign(hall);
        lower.setMaterial(89);
        // The hall's own design passed with a generation limit of 399 is refused as going over
        // that limit.
        ClanHallDialog dialog = showHall(hall, clan, new TitanDesign(hall), 399);
        FrameHarness.click(button(dialog, "OK"));
        assertEquals("Your design is illegal, it takes the hall over the max generation of 399", message(dialog));
        FrameHarness.click(button(dialog, "Cancel"));
        // Under a limit of 1000 the only fault left is the lower material tech, and that is
        // refused too.
        dialog = showHall(hall, clan, lower, 1000);
        FrameHarness.click(button(dialog, "OK"));
        assertEquals("Your design is illegal, halls may never decrease their material tech", message(dialog));
        FrameHarness.click(button(dialog, "Cancel"));
        // The unchanged design under the 1000 limit is accepted and paired with the hall, keeping
        // material 90.
        dialog = showHall(hall, clan, new TitanDesign(hall), 1000);
        FrameHarness.click(button(dialog, "OK"));
        assertFalse(dialog.isShowing());
        assertEquals(90, hall.getPairedUnit().getMaterial());
    }

    @Test
    public void designPanelChecksMassBudgetAndBreederRules() throws Exception {
        final Region clan = new Region("Goutleg", 1);
        Titan parent = titan(clan, design("fred", 20, 5, 5, 5, 5, 5), 4);
        // A one-element array, so the anonymous view can record the last OK state where the test
        // can read it.
        final boolean[] ok = new boolean[1];
        // A bare view: it supplies the clan, records whether OK is enabled and ignores messages,
        // so all results come from the status labels.
        DesignPanel panel = new DesignPanel(new DesignView() {
            public Region getClan() {
                return clan;
            }

            public void setOkEnabled(boolean enable) {
                ok[0] = enable;
            }

            public void setMessage(String msg) {
            }
        });
        JLabel[] status = (JLabel[]) field(panel, "statusLabels");
        // units: hull, power, heat, reserve, fuel; harvest 4 gives 12 units of mass
        panel.loadDesign(design("kid", 20, 4, 2, 2, 2, 2), parent, false, 1, 20000);
        // Here 4 + 2 + 2 + 2 + 2 = 12, which uses the whole budget of 12.
        assertEquals("Size is 12, you may add another 0", status[1].getText());
        assertTrue(ok[0]);
        // A hull of 6 makes 6 + 2 + 2 + 2 + 2 = 14, which is 2 over the 12 units and disables OK.
        panel.loadDesign(design("kid", 20, 6, 2, 2, 2, 2), parent, false, 1, 20000);
        assertEquals("Design exceeds available mass by 2", status[1].getText());
        assertFalse(ok[0]);
        // With harvest 20, mass no longer limits the design; a tech-10 design of 4 + 2 + 2 + 2 + 6
        // = 16 units is then reported as one too large.
        parent.setAmmo(20);
        panel.loadDesign(design("kid", 10, 4, 2, 2, 2, 6), parent, false, 1, 20000);
        assertEquals("Current Size (16) too large by 1", status[1].getText());
        // A count of 1 in the last field is refused on its own status line, and OK stays off.
        panel.loadDesign(design("kid", 20, 4, 2, 2, 2, 1), parent, false, 1, 20000);
        assertEquals("Can be 0 or >2, never 1", status[6].getText());
        assertFalse(ok[0]);
        parent.setAmmo(4);
        // With the pure breeder flag, the nonzero power and heat counts are refused as weapons and
        // shields.
        panel.loadDesign(design("fred", 20, 4, 2, 2, 2, 2), parent, true, 1, 20000);
        assertEquals("Pure breeders cannot have any weapons or shields", status[1].getText());
        assertFalse(ok[0]);
        // at full mass an increase is refused, and the breeder's weapons still keep OK disabled
        panel.actionPerformed(new ActionEvent(panel, 0, "ine"));
        assertFalse(ok[0]);
        // A hall with harvest 4 also has 12 units; the design's 4 + 0 + 2 + 0 + 2 = 8 leaves 4
        // unused, and a hall must use all of them.
        Titan hall = titan(clan, design("CLAN HALL", 20, 5, 5, 5, 5, 5), 4);
        panel.loadDesign(design("CLAN HALL", 20, 4, 0, 2, 0, 2), hall, true, 1, 20000);
        assertEquals("Must allocate all mass, add another 4", status[1].getText());
        assertFalse(ok[0]);
    }

    @Test
    public void hallOffspringKeepsToThreeQuartersOfTheHallsTech() throws Exception {
        Region clan = new Region("Goutleg", 1);
        // techs 20 give the hall a total of 50, so its offspring may have 37
        Titan hall = titan(clan, design("CLAN HALL", 20, 20, 0, 2, 0, 10), 10);
        DesignWindow win = showDesign(hall, clan, false, false);
        // Three quarters of 50 is 37.5, which becomes 37.
        assertEquals(37, ((DesignPanel) field(win, "designPanel")).getDesign().totalStats());
    }

    /** A titan of the clan built to a design, with the bio-mass it harvested. */
    private static Titan titan(Region clan, TitanDesign design, int harvest) {
        // The titan belongs to the clan's name, and its harvest is stored as ammo; adding it to
        // the clan lets name checks and mass budgets see it.
        Titan t = new Titan(clan.getResources().getClanName(), design);
        t.setAmmo(harvest);
        clan.addPiece(t);
        return t;
    }

    /** A design with all techs at tech and the given unit counts. */
    private static TitanDesign design(String name, int tech, int hull, int power, int heat, int reserve, int fuel) {
        // The arguments alternate tech and count for hull, power, heat, reserve and fuel, with the
        // bonus last, here 0.
        return new TitanDesign(name, tech, hull, tech, power, tech, heat, tech, reserve, tech, fuel, 0);
    }

    private static DesignWindow showDesign(final Titan t, final Region clan, final boolean hall, final boolean totem)
            throws Exception {
        // showDesign runs later on the event thread, so this thread is free to wait for the
        // window; the titan is placed at hex (0, 1) with no current design.
        final DesignWindow win = new DesignWindow(new TartarusFrame(false, null));
        SwingUtilities.invokeLater(() -> win.showDesign(t, clan, new Hex(0, 1), null, hall, totem));
        return FrameHarness.waitFor(DesignWindow.class);
    }

    private static ClanHallDialog showHall(final Titan hall, final Region clan, final TitanDesign current, final int max)
            throws Exception {
        // Opens the hall dialog in the same way, with the design to check and the generation limit
        // passed through.
        final ClanHallDialog dialog = new ClanHallDialog(new TartarusFrame(false, null));
        SwingUtilities.invokeLater(() -> dialog.showDesign(hall, clan, new Hex(0, 1), current, max));
        return FrameHarness.waitFor(ClanHallDialog.class);
    }

    private static void openMain(final Class<? extends JDialog> type, String sample) throws Exception {
        // main runs on its own thread because it does not return while its dialog is open; after
        // Cancel the thread must end within ten seconds.
        Thread run = new Thread(() -> {
            try {
                type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        run.start();
        JDialog dialog = FrameHarness.waitFor(type);
        assertEquals(sample, ((Titan) field(dialog, "titan")).getName());
        FrameHarness.click(button(dialog, "Cancel"));
        run.join(10000);
        assertFalse(run.isAlive());
    }

    /** Types into the window's text fields in order (name, computers, engines, shield, weapons, bio). */
    private static void type(Container window, final String... texts) throws Exception {
        // Fields are filled in the order a depth-first walk finds them, so texts[i] goes to field
        // i and any fields past the texts are left alone.
        final List<JTextField> fields = new ArrayList<JTextField>();
        collect(window, fields);
        FrameHarness.onEdt(() -> {
            for (int i = 0; i < texts.length; i++) {
                JTextField f = fields.get(i);
                f.setText(texts[i]);
                // setText fires no key events, so a key release is sent to each listener by hand
                // so the dialog re-reads the field.
                for (KeyListener l : f.getKeyListeners()) {
                    l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
                }
            }
        });
    }

    /**
     * Walks the tree depth first; a text field is collected and not searched further.
     */
    private static void collect(Container c, List<JTextField> fields) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                fields.add((JTextField) child);
            } else if (child instanceof Container) {
                collect((Container) child, fields);
            }
        }
    }

    private static String message(JDialog dialog) throws Exception {
        return ((JLabel) field(dialog, "messageLabel")).getText();
    }
}
