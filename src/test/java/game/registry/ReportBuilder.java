package game.registry;

import app.admin.AccountAdminOrder;
import app.codec.DataCodec;
import app.filename.FileNameGenerator;
import app.orders.UnitOrder;
import com.ralmeria.client.email.Email;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: writes turn reports in the byte layout GoReport reads, through the project's own
 * writers where they exist (AccountAdminOrder/AdminOrder.writeTo, TitanDesign.writeTo, UnitOrder.writeTo,
 * DataCodec.encode). The game is a 100 by 100 map with one 20 by 20 section at 30,30; the
 * player's clan has two titans, a rival clan one, and a destroyed titan of the player's lies in
 * the open region. Run main with a folder to write the stand-in server's sample report.
 */
public class ReportBuilder {
    public static final String BANNER = GoReport.BANNER;

    public int accountId = 42;
    public int credits = 5;
    public int version = 15;
    public int goNumber = 7;
    public int gameId = 3;
    public String clan = "Iron Host";
    public String rival = "Red Moon";
    public String password = "secret";
    public List<Email> mails = new ArrayList<Email>();

    /** The whole report text, as a player would save or paste it. */
    public String text() throws IOException {
        return "Turn report for " + clan + BANNER + DataCodec.encode(body()) + BANNER + "end\n";
    }

    public byte[] body() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[12]);
        out.writeInt(accountId);
        out.writeInt(credits);
        out.writeInt(version);
        // date: day, month, year, go number
        out.writeInt(17);
        out.writeInt(11);
        out.writeInt(2026);
        out.writeInt(goNumber);
        if (version >= 7) {
            out.writeInt(gameId);
        }
        if (version >= 11) {
            out.writeInt(1000);
            out.writeInt(1000);
        }
        if (version >= 12) {
            out.writeInt(1500);
        }
        if (version >= 15) {
            out.writeShort(mails.size());
            for (Email mail : mails) {
                String text = mail.serialize();
                out.writeInt(text.length());
                out.writeBytes(text);
            }
        }
        writeMap(out);
        new AccountAdminOrder(accountId, accountId, credits, "Test Player", "player@games.example", "Onward",
                password, clan, true, false, 0, 0, 0).writeTo(out);
        writeString(out, "Welcome to go " + goNumber);
        // own regions (last turn), then open regions (this turn)
        out.writeInt(2);
        writeRegion(out, clan, 11, false);
        writeRegion(out, rival, 12, false);
        out.writeInt(2);
        writeRegion(out, clan, 11, true);
        writeRegion(out, rival, 12, false);
        // one highlight item
        out.writeShort(1);
        out.writeShort(41);
        out.writeShort(33);
        out.writeUTF("Treasure");
        // a transgate (type 0) and a wormhole (type 1), extended form
        out.writeShort(2);
        out.writeShort(-2);
        out.writeByte(0);
        out.writeByte(4);
        out.writeShort(33);
        out.writeShort(34);
        out.writeShort(goNumber + 3);
        out.writeShort(-2);
        out.writeByte(1);
        out.writeShort(rival.length());
        out.writeBytes(rival);
        out.writeShort(44);
        out.writeShort(45);
        out.writeShort(goNumber + 2);
        // turns left, then three trailing fields
        out.writeByte(3);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /** A mail as a report's extras carry it. */
    public static Email mail(int fromId, String from, int toId, String to, String subject, String body) {
        Email mail = new Email();
        mail.setStatus("new");
        mail.setTurn("7");
        mail.setSignature("sig");
        mail.setFrom(fromId, from);
        mail.setTo(toId, to);
        mail.setSystem("BattleSphere");
        mail.setDate(Email.formatDate(new java.util.Date(1790000000000L + fromId * 60000L)));
        mail.setSubject(subject);
        mail.setBody(body);
        return mail;
    }

    private static void writeMap(DataOutputStream out) throws IOException {
        out.writeInt(100);
        out.writeInt(100);
        out.writeInt(1);
        out.writeInt(30);
        out.writeInt(30);
        out.writeInt(20);
        out.writeInt(20);
        // column by column; kind in bits 0-1 (sea on the edges, a ridge of high land and
        // mountains at x 45), tree set in bits 2-3, tree size in bits 4-6, bit 7 on the map
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                int kind = (x == 0 || y == 0 || x == 19 || y == 19) ? 0 : (x == 15 ? (y % 2 == 0 ? 2 : 3) : 1);
                out.writeByte(0x80 | kind | ((x % 4) << 2) | ((y % 8) << 4));
            }
        }
    }

    void writeRegion(DataOutputStream out, String name, int id, boolean withDestroyed) throws IOException {
        out.writeInt(gameId);
        out.writeShort(name.length());
        out.writeBytes(name);
        String motto = name + " rules";
        out.writeShort(motto.length());
        out.writeBytes(motto);
        out.writeInt(id);
        out.writeShort(120);
        out.writeShort(340);
        out.writeShort(5);
        // colours are indexes into PaletteBinder's palette (0 to 20)
        out.writeByte(name.equals(clan) ? 10 : 20);
        out.writeByte(7);
        out.writeByte(name.equals(clan) ? 20 : 10);
        if (name.equals(clan)) {
            out.writeShort(withDestroyed ? 3 : 2);
            writeTitan(out, name, new TitanDesign("Cronus", 12, 8, 10, 4, 12, 4, 10, 2, 14, 4, 0), 101, 35, 36, 4);
            writeTitan(out, name, new TitanDesign("Rhea", 11, 6, 11, 3, 11, 4, 11, 2, 12, 2, 0), 102, 38, 40, 4);
            if (withDestroyed) {
                writeTitan(out, name, new TitanDesign("Iapetus", 10, 5, 10, 2, 10, 4, 10, 1, 12, 0, 0), 103, 40, 41, 0);
            }
        } else {
            out.writeShort(1);
            writeTitan(out, name, new TitanDesign("Typhon", 12, 6, 12, 4, 12, 4, 12, 2, 12, 4, 0), 201, 37, 37, 4);
        }
    }

    /** One unit record: the design, the unit's own fields, then its order record. */
    private static void writeTitan(DataOutputStream out, String clan, TitanDesign design, int id, int x, int y, int computers) throws IOException {
        design.writeTo(out);
        out.writeByte(0);
        out.writeInt(id);
        out.writeInt(1);
        out.writeInt(0);
        out.writeShort(8);
        out.writeBytes("Standard");
        String message = design.getName() + " stands ready.";
        out.writeShort(message.length());
        out.writeBytes(message);
        // current counts: speed, armour, weapon power (working computers), shielding, sensors
        out.writeShort(design.getHull());
        out.writeShort(design.getPower());
        out.writeShort(computers);
        out.writeShort(design.getReserve());
        out.writeShort(design.getFuel());
        out.writeShort(3);
        out.writeShort(2);
        out.writeByte(0);
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(x);
        out.writeShort(y);
        Titan unit = new Titan(clan, design);
        unit.setStructure(id);
        unit.setPosition(x, y);
        new UnitOrder(unit).writeTo(out);
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        out.writeInt(text.length());
        out.writeBytes(text);
    }

    /** Writes the stand-in server's sample report under the path the client asks for. */
    public static void main(String[] args) throws IOException {
        ReportBuilder report = new ReportBuilder();
        File file = new File(args[0], "game_" + report.gameId + "/results/"
                + FileNameGenerator.buildFileName(report.accountId, report.password));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(report.text().getBytes("ISO-8859-1"));
        out.close();
        System.out.println("wrote " + file);
    }
}
