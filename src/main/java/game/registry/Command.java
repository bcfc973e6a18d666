package game.registry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * All information used to setup a setup command to be sent
 * to the Tartarus server for a Titans clan.
 */
public class Command {
    /**
     * Every record starts with a short flag: -2 is the extended form carrying a type, -1 is the
     * counted form, and any other value is itself the unit id in the basic form.
     */
    private static short EXTENDED = -2;
    private int type;
    private int count;
    private String argument;
    private int unitId;
    private int targetX;
    private int targetY;
    private int amount;

    /**
     * Get a value holding the unique index
     * @return structure unique id
     */
    public final int getUnitId() {
        return unitId;
    }

    /**
     * Get x location of target hex
     * @return x component of target location
     */
    public final int getTargetX() {
        return targetX;
    }

    /**
     * Get y location of target hex
     * @return y component of target location
     */
    public final int getTargetY() {
        return targetY;
    }

    /**
     * Get a value holding the amount information
     * @return amount dependent on type value
     */
    public final int getAmount() {
        return amount;
    }

    /**
     * The type of command sent to the server
     * @return command type code
     */
    public final int getType() {
        return type;
    }

    /**
     * The argument string used to identify the target
     * @return argument text
     */
    public final String getArgument() {
        return argument;
    }

    /**
     * Read contents out of a data stream into memory.
     *
     * @param is stream containing command information
     * @throws IOException error reading data
     */ 
    public final void readFrom(DataInputStream is) throws IOException {
        short flag = is.readShort();
        if (flag != EXTENDED) {
            if (flag == -1) {
                readCounted(is);
            } else {
                readBasic(is, flag);
            }
        } else {
            readArgument(is);
        }
    }

    /**
     * @param is stream containing command information
     * @param first first entry already read in
     * @throws IOException error reading data
     */
    public final void readBasic(DataInputStream is, short first) throws IOException {
        // The basic form carries no type, so type is 0 and the flag value becomes unitId.
        type = 0;
        count = 0;
        argument = "";
        unitId = first;
        targetX = is.readShort();
        // targetY is a single signed byte in every form, so it ranges from -128 to 127.
        targetY = is.readByte();
        amount = is.readShort();
    }

    /**
     * Read variable information in for a counted item
     *
     * @param is stream containing command information
     * @throws IOException error reading data
     */
    public final void readCounted(DataInputStream is) throws IOException {
        type = is.readByte();
        count = is.readShort();
        argument = "";
        unitId = is.readShort();
        targetX = is.readShort();
        targetY = is.readByte();
        amount = is.readShort();
    }

    /**
     * Read command with a single attached string argument
     *
     * @param is stream containing command information
     * @throws IOException error reading data
     */
    public final void readArgument(DataInputStream is) throws IOException {
        type = is.readByte();
        count = 0;
        argument = "";
        // Type 0 carries targetY instead of a string. Any other type reads a length-prefixed
        // string and leaves targetY as it was. A length of zero or less keeps the argument "".
        if (type != 0) {
            short length = is.readShort();
            if (length > 0) {
                byte[] buffer = new byte[length];
                is.readFully(buffer);
                argument = new String(buffer);
            }
        } else {
            targetY = is.readByte();
        }
        unitId = is.readShort();
        targetX = is.readShort();
        amount = is.readShort();
    }

    /**
     * Fire the information in this object into a stream.
     *
     * @param stream stream to write data to
     * @throws IOException error writing data
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        // Always writes the extended form, field for field as readArgument reads it. Values are
        // cut to short or byte, so a unitId of 40000 reads back as -25536.
        stream.writeShort(EXTENDED);
        stream.writeByte(type);
        if (type != 0) {
            stream.writeShort(argument.length());
            if (argument.length() > 0) {
                // writeBytes keeps only the low byte of each char, so the char count written above
                // equals the number of bytes.
                stream.writeBytes(argument);
            }
        } else {
            stream.writeByte(targetY);
        }
        stream.writeShort(unitId);
        stream.writeShort(targetX);
        stream.writeShort(amount);
    }
}
