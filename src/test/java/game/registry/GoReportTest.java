/*
 * Tests how GoReport reads turn reports built by ReportBuilder. It covers a full load from a file
 * and the defaults for an old version. It also covers refusals: text without banners, versions
 * newer than 15, a bad character, a length past the end and a missing closing marker. Reports are
 * written as ISO-8859-1, so each character becomes one byte. Two further tests check that load
 * releases its file descriptor, and that readRegions, Command.readFrom and TitanDesign.readFrom
 * each take exactly their own bytes from a stream that returns one byte per read.
 */
package game.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec.DataCodec;
import com.sun.management.UnixOperatingSystemMXBean;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;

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

        // These match ReportBuilder's defaults: account 42, credits 5, password secret and go 7.
        assertEquals("Iron Host", report.getPlayerName());
        assertEquals(42, report.getPlayer().getAccountId());
        assertEquals(5, report.getPlayer().getCredits());
        assertEquals("secret", report.getPlayer().getPassword());
        assertEquals(7, report.getDate().getGoNumber());
        assertEquals(3, report.getResourceLimit());
        assertEquals("Welcome to go 7", report.getNotice());
        // This is ReportBuilder's 100 by 100 map.
        assertEquals(100, report.getMap().getSize().width);
        Region own = (Region) report.getOpenResources().get("Iron Host");
        // There are three pieces, because this turn's region for the player's clan includes
        // Iapetus, id 103.
        assertEquals(3, own.pieceCount());
        Titan cronus = own.getPieceById(101);
        assertEquals("Cronus", cronus.getName());
        assertEquals(35, cronus.getPositionX());
        // Titan 103 was written with zero working computers.
        assertTrue(own.getPieceById(103).isDestroyed());
        assertEquals("Iron Host rules", own.getResources().getMotto());
        // The rival appears in last turn's regions as well.
        assertNotNull(report.getOwnResources().get("Red Moon"));
        assertEquals(1, report.getOrders().size());
        // These are the transgate and the wormhole, and only the second carries the rival's name.
        assertEquals(2, report.getCommands().size());
        assertEquals("Red Moon", ((Command) report.getCommands().elementAt(1)).getArgument());
        // The single extra is the mail added at the start.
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
        // Version 16 is one past the newest version the builder writes.
        builder.version = 16;
        try {
            new GoReport().parse(builder.text());
            fail();
        } catch (IOException e) {
            assertEquals("Your Tartarus Client MUST be updated", e.getMessage());
        }
        // Version 6 leaves out the game id, the fields gated at 11 and 12, and the mails, so the
        // reader falls back to a resource limit of 1 and no extras.
        builder.version = 6;
        GoReport old = new GoReport();
        old.parse(builder.text());
        assertEquals(1, old.getResourceLimit());
        assertEquals(null, old.getExtras());
    }

    @Test
    public void damagedReportsAreRefused() throws Exception {
        ReportBuilder builder = new ReportBuilder();
        String text = builder.text();
        // a character outside the code alphabet in the body
        int at = text.indexOf(',') + 3;
        expectFailure(text.substring(0, at) + "#" + text.substring(at + 1), "Go report contained rubbish, ignoring it");
        // a mail length beyond the bytes left (the first mail's length follows the 58 header bytes)
        builder.mails.add(ReportBuilder.mail(12, "Red Moon", 42, "Iron Host", "Truce?", "Shall we talk"));
        byte[] body = builder.body();
        // The header is 12 blank bytes plus eleven ints, 56 bytes, followed by the two-byte mail
        // count, so the first mail's length sits at offset 58. 1 << 20 is far more bytes than the
        // body holds.
        ByteBuffer.wrap(body).putInt(58, 1 << 20);
        // The text is rebuilt with just the two banners, without the heading or the trailing text.
        expectFailure(GoReport.BANNER + DataCodec.encode(body) + GoReport.BANNER, "Go report contained an invalid length");
        // a file with its closing marker cut off runs off its end
        File file = File.createTempFile("report", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.substring(0, text.lastIndexOf(GoReport.FOOTER)).getBytes("ISO-8859-1"));
        out.close();
        try {
            // Here the failure is an EOFException, a subclass of IOException, not a message.
            new GoReport().load(file);
            fail();
        } catch (EOFException e) {
            // as load() says: with fewer than two markers readByte hits the end of the stream
        }
    }

    @Test
    public void loadClosesTheFile() throws Exception {
        File file = File.createTempFile("report", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new ReportBuilder().text().getBytes("ISO-8859-1"));
        out.close();
        // The cast only works on a JVM whose OS bean is the Unix one, so this test needs such a
        // platform.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // a first load, so that only the second one is counted
        new GoReport().load(file);
        long open = os.getOpenFileDescriptorCount();
        new GoReport().load(file);
        // An unchanged count shows that the second load closed its file.
        assertEquals(open, os.getOpenFileDescriptorCount());
    }

    @Test
    public void recordsArrivingInPiecesAreReadWhole() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // One region follows, written without the destroyed titan.
        out.writeInt(1);
        new ReportBuilder().writeRegion(out, "Iron Host", 11, false);
        // an extended command naming a clan, then a design in the legacy layout
        out.writeShort(-2);
        out.writeByte(2);
        out.writeShort(8);
        out.writeBytes("Red Moon");
        out.writeShort(5);
        // Shorts 5, 33 and 9 follow the name, and the 9 is read back as the amount.
        out.writeShort(33);
        out.writeShort(9);
        out.writeShort(6);
        out.writeBytes("Cronus");
        out.write(new byte[] {0, 12, 0, 8, 0, 10, 0, 4, 0, 12, 4, 10, 2, 14, 4});
        // a stream that hands over one byte per read, as a slow network or pipe may
        DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read returns at most one byte, so a record read that expects one call to
                // fill its buffer would get partial data.
                return super.read(b, off, Math.min(len, 1));
            }
        });

        // The three readers run in order on one stream, so each must consume exactly its own
        // record, or the next one would start out of step.
        Region region = (Region) new GoReport().readRegions(in).get("Iron Host");
        Titan cronus = region.getPieceById(101);
        assertEquals("Cronus", cronus.getName());
        // The model name and the message come from the unit's own fields, written after the
        // design.
        assertEquals("Standard", cronus.getModelName());
        assertEquals("Cronus stands ready.", cronus.getMessage());
        assertEquals(35, cronus.getPositionX());
        assertEquals("Rhea", region.getPieceById(102).getName());
        Command command = new Command();
        command.readFrom(in);
        assertEquals("Red Moon", command.getArgument());
        assertEquals(9, command.getAmount());
        TitanDesign design = new TitanDesign();
        design.readFrom(in);
        assertEquals("Cronus", design.getName());
        assertEquals(4, design.getFuel());
    }

    private static void expectFailure(String text, String message) {
        try {
            // The IOException's message must match exactly.
            new GoReport().parse(text);
            fail();
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
