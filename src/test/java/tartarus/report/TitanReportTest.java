/*
 * Parses a ReportBuilder report with GoReport, writes its region table as an Iron Host tactical
 * file for turn 7, plain and compressed, and reads both back with TitanReportParser. Each clan's
 * resources and each titan's position, parts, message and turn mark must survive, except the
 * destroyed titan, which is never written. A last import as Iron Host checks that the importing
 * clan's own region is dropped.
 */
package tartarus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.registry.GoReport;
import game.registry.Region;
import game.registry.RegionTable;
import game.registry.ReportBuilder;
import game.titan.Titan;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

public class TitanReportTest {

    @Test
    public void tacticalFilesReadBackPlainAndCompressed() throws Exception {
        GoReport report = new GoReport();
        report.parse(new ReportBuilder().text());
        RegionTable table = report.getOpenResources();
        TitanReportWriter writer = new TitanReportWriter();
        // The writer must be configured with turn, clan and table before it names or writes files.
        writer.configure(7, "Iron Host", table);
        String dir = Files.createTempDirectory("tactical").toString() + File.separator;
        // The same directory yields two names; the flag picks the compressed form.
        String plain = writer.buildFileName(dir, false);
        String compressed = writer.buildFileName(dir, true);
        writer.write(plain, false);
        writer.write(compressed, true);
        // No plain TITAN tag in the compressed bytes shows they are not stored as text.
        assertFalse(new String(Files.readAllBytes(new File(compressed).toPath()), "ISO-8859-1").contains("TITAN"));

        for (String file : new String[] {plain, compressed}) {
            RegionTable read = new RegionTable();
            assertEquals(7, new TitanReportParser(read, file, "GOD", null).getTurn());
            // Two clan regions come back, one per key of the written table.
            assertEquals(2, read.size());
            for (Object key : table.keySet()) {
                Region before = (Region) table.get(key);
                Region after = (Region) read.get(key);
                assertEquals(before.getResource(0), after.getResource(0));
                assertEquals(before.getResource(2), after.getResource(2));
                int written = 0;
                for (Enumeration e = before.pieceEnumeration(); e.hasMoreElements();) {
                    Titan titan = (Titan) e.nextElement();
                    // Titans are matched by the id getStructure returns.
                    Titan back = after.getPieceById(titan.getStructure());
                    // a titan without working computers (the destroyed one) is left out
                    if (titan.getWeaponPower() < 1) {
                        assertNull(back);
                        continue;
                    }
                    written++;
                    assertEquals(titan.getName(), back.getName());
                    assertEquals(titan.getPositionX(), back.getPositionX());
                    assertEquals(titan.getPositionY(), back.getPositionY());
                    assertEquals(titan.getEngine(), back.getEngine());
                    assertEquals(titan.getHull(), back.getHull());
                    assertEquals(titan.getWeaponPower(), back.getWeaponPower());
                    assertEquals(titan.getSensors(), back.getSensors());
                    assertEquals(titan.getMessage(), back.getMessage());
                    // Every titan read back is marked with the file's turn.
                    assertEquals(7, back.getMark());
                }
                // The region holds exactly the titans written, nothing extra.
                assertEquals(after.pieceCount(), written);
            }
        }
        // an import leaves out the importing clan's own titans
        RegionTable others = new RegionTable();
        new TitanReportParser(others, compressed, "Iron Host", null);
        assertTrue(others.containsKey("Red Moon"));
        assertFalse(others.containsKey("Iron Host"));
    }
}
