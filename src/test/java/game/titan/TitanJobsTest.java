package game.titan;

import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.admin.FrameHarness;
import app.admin.HexMapPanel;
import app.admin.TartarusFrame;
import app.shiplist.ShipListModel;
import app.shiplist.ShipListRenderer;
import com.ralmeria.titans.images.ImageCache;
import game.registry.ReportBuilder;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DebugGraphics;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Titan information panel and titan list, driven through the frame (issue 4, jobs 1 and 2). */
public class TitanJobsTest {

    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void selectingATitanFillsThePanelAndGridClicksChangeItsAllocation() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        FrameHarness.click(item(frame, "File|Show Demo"));
        TitanPanel panel = (TitanPanel) field(frame, "titanPanel");
        pressHex(frame, 49, 50, true);
        assertEquals("Pallas", ((Titan) field(panel, "titan")).getName());

        Titan morus = select(frame, "Morus");
        assertSame(morus, field(panel, "titan"));
        // one working computer of four: the engines run out of computing at the fifth level
        morus.setWeaponPower(1);
        FrameHarness.onEdt(() -> panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(),
                BufferedImage.TYPE_INT_RGB).getGraphics()));
        SquareGrid engines = ((SquareGrid[]) field(panel, "grids"))[1];
        assertEquals(morus.getHull(), engines.getTotal());
        pressBox(panel, engines, 2);
        assertEquals(2, morus.getPowerAlloc(1));
        assertEquals("", FrameHarness.status(frame));
        pressBox(panel, engines, 8);
        assertEquals(5, morus.getPowerAlloc(1));
        assertEquals("Not enough computers left", FrameHarness.status(frame));
    }

    @Test
    public void titanListShowsTheLivingTitansOfTheSelectedClanWithBadgesAndOrderIcons() throws Exception {
        TartarusFrame frame = launchWithReport();
        JList list = (JList) field(frame, "titanList");
        // Iapetus has no working computers left: it is destroyed and not listed
        assertEquals(Arrays.asList("Cronus [none] h", "Rhea [none] h"), rows(list));
        ((ShipListModel) list.getModel()).getShip(0).setPowerAlloc(1, 2);
        assertEquals(Arrays.asList("Cronus [orders] h*", "Rhea [none] h"), rows(list));
        final JList clans = (JList) field(frame, "clanList");
        FrameHarness.onEdt(() -> clans.setSelectedValue("Red Moon", false));
        assertEquals(Arrays.asList("Typhon [none] h"), rows(list));
    }

    @Test
    public void panelPurchasesStopAtComputersAndEnergyAndFullEnginesMoveAsDesigned() {
        // engines 4, weapons 4, computers 2, shields 2 at tech 10: 10 computing, 1.0 a level
        Titan t = new Titan("Goutleg", new TitanDesign("fred", 10, 4, 10, 4, 10, 2, 10, 2, 14, 0, 0));
        TitanPanel panel = new TitanPanel();
        JLabel label = new JLabel("");
        panel.setPlayer(t, 2, 3, true);
        panel.setMessageLabel(label);
        panel.setTitan(t, null, true, 1);
        // each weapon level needs energy, so the engines are raised one level at a time
        panel.buyComponent(2, TitanPanel.resourceRate(t, 2), 4);
        assertEquals(4, t.getPowerAlloc(2));
        assertEquals(4, t.getPowerAlloc(1));
        assertEquals("", label.getText());
        panel.buyComponent(3, TitanPanel.resourceRate(t, 3), 2);
        assertEquals(0, t.getPowerAlloc(3));
        assertEquals("Not enough energy left", label.getText());
        // a click at or below the level lowers it to the box below
        panel.buyComponent(2, TitanPanel.resourceRate(t, 2), 1);
        assertEquals(0, t.getPowerAlloc(2));
        assertEquals(t.grossProfit(), t.getFireRate());
        t.setWeaponPower(1);
        panel.buyComponent(2, TitanPanel.resourceRate(t, 2), 4);
        assertEquals(1, t.getPowerAlloc(2));
        assertEquals("Not enough computers left", label.getText());
    }

    @Test
    public void gridClicksBesideARowHitNoSquare() {
        // 20 squares of 13 pixels and a 1 pixel gap, 10 a row, centred in 200: rows run from x 30 to 170
        SquareGrid grid = new SquareGrid(0, 0, 200, 40, 0, 20);
        assertEquals(1, grid.indexAt(new Point(31, 5)));
        assertEquals(20, grid.indexAt(new Point(168, 20)));
        assertEquals(0, grid.indexAt(new Point(25, 5)));
        assertEquals(0, grid.indexAt(new Point(175, 5)));
    }

    /** Starts the client and pastes in a ReportBuilder report, as File > Paste in last goes report does. */
    public static TartarusFrame launchWithReport() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        FrameHarness.pasteReport(frame, new ReportBuilder().text(), "secret");
        JList list = (JList) field(frame, "titanList");
        for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++) {
            Thread.sleep(100);
        }
        FrameHarness.idle();
        return frame;
    }

    /** Selects a titan of the listed clan by its row in the "Clan Titans" list. */
    public static Titan select(TartarusFrame frame, String name) throws Exception {
        final JList list = (JList) field(frame, "titanList");
        ShipListModel model = (ShipListModel) list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getShip(i).getName().equals(name)) {
                final int row = i;
                FrameHarness.onEdt(() -> list.setSelectedIndex(row));
                return model.getShip(i);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Presses a key on the map, as its key listeners receive it (the key stays down). */
    public static void pressKey(TartarusFrame frame, final int code) throws Exception {
        final JComponent map = (JComponent) field(frame, "hexMap");
        FrameHarness.onEdt(() -> {
            for (KeyListener l : map.getKeyListeners()) {
                l.keyPressed(new KeyEvent(map, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** Left-presses the map at the centre of a hex; without waiting when a modal dialog follows. */
    public static void pressHex(TartarusFrame frame, int x, int y, boolean wait) throws Exception {
        final HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        Point scroll = map.getScroll();
        Point p = map.hexToPixel(x - scroll.x, y - scroll.y);
        int half = (Integer) field(map, "tileSize") / 2;
        final MouseEvent press = new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                p.x + half, p.y + half, 1, false, MouseEvent.BUTTON1);
        if (wait) {
            FrameHarness.onEdt(() -> map.dispatchEvent(press));
        } else {
            SwingUtilities.invokeLater(() -> map.dispatchEvent(press));
        }
    }

    private static void pressBox(final TitanPanel panel, SquareGrid grid, int box) throws Exception {
        for (int y = 0; y < panel.getHeight(); y++) {
            for (int x = 0; x < panel.getWidth(); x++) {
                if (grid.indexAt(new Point(x, y)) == box) {
                    final MouseEvent press = new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0,
                            InputEvent.BUTTON1_MASK, x + 2, y + 2, 1, false, MouseEvent.BUTTON1);
                    FrameHarness.onEdt(() -> panel.dispatchEvent(press));
                    return;
                }
            }
        }
        throw new AssertionError("no box " + box);
    }

    /** Paints each row of the list: its name, order icon and badge ("*" when drawn black). */
    private static List<String> rows(JList list) {
        final Image orders = ImageCache.getInstance().getImage("list_orders.gif");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            ShipListRenderer cell = (ShipListRenderer) list.getCellRenderer()
                    .getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
            cell.setSize(120, 20);
            final StringBuilder row = new StringBuilder();
            cell.paintComponent(new DebugGraphics(new BufferedImage(120, 20, BufferedImage.TYPE_INT_RGB).getGraphics()) {
                public void drawString(String s, int x, int y) {
                    row.append(s).append(Color.BLACK.equals(getColor()) ? "* " : " ");
                }

                public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
                    row.append(img == orders ? "[orders] " : "[none] ");
                    return true;
                }
            });
            rows.add(row.toString().trim());
        }
        return rows;
    }
}
