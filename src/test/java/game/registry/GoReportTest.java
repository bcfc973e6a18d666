package game.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.titan.Titan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class GoReportTest {

    @Test
    public void loadsReportFile() throws Exception {
        ReportBuilder builder = new ReportBuilder();
        builder.mails.add(ReportBuilder.mail(12, "Red Moon", 42, "Iron Host", "Truce?", "Shall we talk"));
        File file = File.createTempFile("report", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(builder.text().getBytes("ISO-8859-1"));
        out.close();
        GoReport report = new GoReport();
        report.load(file);

        assertEquals("Iron Host", report.getPlayerName());
        assertEquals(42, report.getPlayer().getSalvo());
        assertEquals(5, report.getPlayer().getFireCount());
        assertEquals("secret", report.getPlayer().getPassword());
        assertEquals(7, report.getDate().getGoNumber());
        assertEquals(3, report.getResourceLimit());
        assertEquals("Welcome to go 7", report.getNotice());
        assertEquals(100, report.getMap().getSize().width);
        Region own = (Region) report.getOpenResources().get("Iron Host");
        assertEquals(3, own.pieceCount());
        Titan cronus = own.getPieceById(101);
        assertEquals("Cronus", cronus.getName());
        assertEquals(35, cronus.getPositionX());
        assertTrue(own.getPieceById(103).isDestroyed());
        assertEquals("Iron Host rules", own.getResources().getMotto());
        assertNotNull(report.getOwnResources().get("Red Moon"));
        assertEquals(1, report.getOrders().size());
        assertEquals(2, report.getCommands().size());
        assertEquals("Red Moon", ((Command) report.getCommands().elementAt(1)).getArgument());
        assertEquals(1, report.getExtras().size());
    }

    @Test
    public void textWithoutBannersIsRefused() throws Exception {
        try {
            new GoReport().parse("just some text");
            fail();
        } catch (IOException e) {
            assertEquals("Contents of text could not be decoded!", e.getMessage());
        }
    }

    @Test
    public void unsupportedVersionMustBeUpdated() throws Exception {
        ReportBuilder builder = new ReportBuilder();
        builder.version = 16;
        try {
            new GoReport().parse(builder.text());
            fail();
        } catch (IOException e) {
            assertEquals("Your Tartarus Client MUST be updated", e.getMessage());
        }
        builder.version = 6;
        GoReport old = new GoReport();
        old.parse(builder.text());
        assertEquals(1, old.getResourceLimit());
        assertEquals(null, old.getExtras());
    }
}
