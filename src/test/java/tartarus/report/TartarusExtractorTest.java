/*
 * Runs the report extractor (Tartarus.main with -x) on input directories written to temp space and
 * checks what it produces. Inputs are either ReportBuilder turn reports with a password.properties
 * file, or tactical XML from the two tactical helpers, all written as ISO-8859-1 bytes. The merged
 * all_go_7.xml is read back with TitanReportParser into a fresh RegionTable, and the tests count
 * the titans in each clan's region.
 */
package tartarus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.admin.FrameHarness;
import com.ralmeria.titans.Tartarus;
import game.registry.Region;
import game.registry.RegionTable;
import game.registry.ReportBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class TartarusExtractorTest {

    @Test
    public void extractorMergesTwoPlayersReports() throws Exception {
        File in = Files.createTempDirectory("reports").toFile();
        // Output goes to a sibling directory named after the input one plus "-out"; the test never
        // creates it.
        File out = new File(in.getParentFile(), in.getName() + "-out");
        write(new ReportBuilder(), new File(in, "p42.txt"));
        // The second report is the same game from the other side: account 43 plays Red Moon
        // against Iron Host, and its password matches the 43 entry below.
        ReportBuilder rival = new ReportBuilder();
        rival.accountId = 43;
        rival.clan = "Red Moon";
        rival.rival = "Iron Host";
        rival.password = "moon";
        write(rival, new File(in, "p43.txt"));
        // Each line maps an account id to the password its report must carry.
        write("42=secret\n43=moon\n", new File(in, "password.properties"));
        // The merged file's name carries the turn, 7, which every input here reports.
        File merged = new File(out, "all_go_7.xml");

        // a second run adds to the file the first one wrote
        for (int run = 0; run < 2; run++) {
            // extract returns the status Tartarus.main exits with; 0 means success.
            assertEquals(0, extract("-x", in.getPath(), out.getPath()));
            RegionTable table = new RegionTable();
            // Reading as "GOD" keeps every clan's titans.
            new TitanReportParser(table, merged.getPath(), "GOD", null);
            // each report names the clans' titans from its own side; both reports count
            Region iron = (Region) table.get("Iron Host");
            // The counts must stay at 3 after the second run, so titans merged again are not
            // counted twice.
            assertEquals(3, iron.pieceCount());
            assertNotNull(iron.getPieceByName("Cronus"));
            assertNotNull(iron.getPieceByName("Typhon"));
            assertEquals(3, ((Region) table.get("Red Moon")).pieceCount());
        }
    }

    @Test
    public void badArgumentsPrintUsageAndWrongPasswordsAreSkipped() throws Exception {
        File in = Files.createTempDirectory("reports").toFile();
        write(new ReportBuilder(), new File(in, "p42.txt"));
        write("42=wrong\n", new File(in, "password.properties"));
        PrintStream console = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The console is captured with autoflush so the usage text is in the buffer when checked.
        System.setOut(new PrintStream(text, true));
        try {
            // Too few arguments, too many, and an unknown flag each exit with -1 and print the
            // usage line.
            for (String[] args : new String[][] {{"-x", in.getPath()}, {"-x", in.getPath(), in.getPath(), "x"}, {"-?", "a", "b"}}) {
                text.reset();
                assertEquals(-1, extract(args));
                assertTrue(text.toString().contains("Usage java com.ralmeria.titans.Tartarus -x <ip_dir> <op_dir>"));
            }
            text.reset();
            // The only report has the wrong password, so it is skipped with a message, the exit is
            // still 0 and no merged file is written.
            assertEquals(0, extract("-x", in.getPath(), in.getPath()));
            assertTrue(text.toString().contains("does not match turn report"));
            assertFalse(new File(in, "all_go_7.xml").exists());
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void tacticalFilesKeepLatin1NamesAndAFileThatFailsIsLeftOut() throws Exception {
        File in = Files.createTempDirectory("tactical").toFile();
        File out = new File(in.getParentFile(), in.getName() + "-out");
        // The name's accented characters are single Latin-1 bytes and must come back unchanged.
        write(tactical(tactical(901, "Zo\u00eb Ha\u00ff", "hi")), new File(in, "ally.xml"));
        // the second titan's message is too long to read, so nothing of this file is kept
        write(tactical(tactical(911, "Ghost", "boo") + tactical(912, "Chatty", "x".repeat(100001))), new File(in, "huge.xml"));
        assertEquals(0, extract("-x", in.getPath(), out.getPath()));
        RegionTable table = new RegionTable();
        new TitanReportParser(table, new File(out, "all_go_7.xml").getPath(), "GOD", null);
        Region black = (Region) table.get("Black Sun");
        // Only the titan from ally.xml: Ghost, the first titan of huge.xml, is absent too.
        assertEquals(1, black.pieceCount());
        assertNotNull(black.getPieceByName("Zo\u00eb Ha\u00ff"));
    }

    /**
     * Builds one TITAN element for clan Black Sun at turn 7; name and message go in unescaped.
     */
    private static String tactical(int id, String name, String message) {
        return "<TITAN ID=\"" + id + "\" TYPE=\"2\"><TITAN_NAME>" + name + "</TITAN_NAME><CLAN_NAME>Black Sun</CLAN_NAME>"
                + "<TURN>7</TURN><CP_C>3</CP_C><TXT>" + message + "</TXT></TITAN>\n";
    }

    /**
     * Wraps TITAN elements in a document whose declaration names ISO-8859-1, matching the bytes
     * write produces.
     */
    private static String tactical(String titans) {
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<TARTARUS_TACTICAL OP_VER=\"1.2\">\n" + titans + "</TARTARUS_TACTICAL>\n";
    }

    private static int extract(final String... args) {
        return FrameHarness.runTrappingExit(new Runnable() {
            public void run() {
                Tartarus.main(args);
            }
        });
    }

    private static void write(ReportBuilder report, File file) throws Exception {
        write(report.text(), file);
    }

    private static void write(String text, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }
}
