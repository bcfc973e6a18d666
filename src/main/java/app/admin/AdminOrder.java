/*
 * Carries one player's account details and report settings, and moves them to and from a binary
 * record. writeTo always emits one layout: a format marker, length-prefixed strings, the player
 * id, a 16-bit flag word and three 16-bit counters. readFrom reads the first int and chooses among
 * three readers: that layout, an older one without a player id, and an unmarked one whose first
 * int is already the name length. The password passes through encodePassword both when written and
 * when read, and ensureNonNull runs after construction, before writing and after reading.
 */
package app.admin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.ScrambledStringDecoder;

public class AdminOrder {
  /**
   * Marker written as the first int by writeTo and matched first in readFrom; the older marked
   * layout uses 100 instead.
   */
  private static int FORMAT_VERSION = 101;

  protected String name;
  protected String email;
  protected String banner;
  protected String password;
  protected int playerId;
  protected String clanName;
  protected boolean mail;
  protected boolean html;
  protected boolean newPlayer;
  protected boolean restart;

  /**
   * Written as shorts by writeTo; the unmarked legacy layout carries only slideDuration, and as a
   * full int.
   */
  protected int turnsTilSlide;
  private int slideDuration;
  protected int turnsTilHallDestruct;

  /**
   * Strings start empty and both mail and html start on; playerId, newPlayer and restart keep
   * their defaults of 0 and false.
   */
  public AdminOrder() {
    name = "";
    email = "";
    banner = "";
    password = "";
    clanName = "";
    mail = true;
    html = true;
    turnsTilSlide = 0;
    slideDuration = 0;
    turnsTilHallDestruct = 0;
  }

  /**
   * newPlayer and restart are not parameters and stay false; any null string argument ends up as
   * an empty string.
   */
  public AdminOrder(final String name, final String email, final String banner, final String password, final int playerId, final String clanName, final boolean mail, final boolean html, final int turnsTilSlide, final int slideDuration, final int turnsTilHallDestruct) {
    super();
    this.name = name;
    this.email = email;
    this.banner = banner;
    this.password = password;
    this.playerId = playerId;
    this.clanName = clanName;
    this.mail = mail;
    this.html = html;
    this.turnsTilSlide = turnsTilSlide;
    this.slideDuration = slideDuration;
    this.turnsTilHallDestruct = turnsTilHallDestruct;
    ensureNonNull();
  }

  /**
   * Replaces null strings with empty ones so the length() and writeBytes calls in writeTo never
   * meet a null; setters accept null, so this runs again before every write and after every read.
   */
  private final void ensureNonNull() {
    if (name == null) {
      name = "";
    }
    if (email == null) {
      email = "";
    }
    if (banner == null) {
      banner = "";
    }
    if (password == null) {
      password = "";
    }
    if (clanName == null) {
      clanName = "";
    }
  }

  public final String getName() {
    return name;
  }

  public final String getEmail() {
    return email;
  }

  public final String getBanner() {
    return banner;
  }

  public final String getPassword() {
    return password;
  }

  public final int getPlayerId() {
    return playerId;
  }

  public final String getClanName() {
    return clanName;
  }

  public final boolean isMail() {
    return mail;
  }

  public final boolean isHtml() {
    return html;
  }

  /**
   * Returns the result of a ScrambledStringDecoder built from raw; applied on the way out in
   * writeTo and on the way in by every reader.
   */
  public final static String encodePassword(final String raw) {
    ScrambledStringDecoder encoder = new ScrambledStringDecoder(raw);
    return encoder.getResult();
  }

  public final boolean isNewPlayer() {
    return newPlayer;
  }

  public final boolean isRestart() {
    return restart;
  }

  public final int getSlideDuration() {
    return slideDuration;
  }

  public final int getTurnsTilSlide() {
    return turnsTilSlide;
  }

  public final int getTurnsTilHallDestruct() {
    return turnsTilHallDestruct;
  }

  // ////////////////////////////////////////////////////////////////////////
  // SETTERS
  // ////////////////////////////////////////////////////////////////////////
  public final void setName(final String v) {
    // Setters store the value as given, null included, so getters may return null until the next
    // writeTo or read replaces it.
    name = v;
  }

  public final void setEmail(final String v) {
    email = v;
  }

  public final void setBanner(final String v) {
    banner = v;
  }

  public final void setPassword(final String v) {
    password = v;
  }

  public final void setClanName(final String v) {
    clanName = v;
  }

  public final void setMail(final boolean v) {
    mail = v;
  }

  public final void setHtml(final boolean v) {
    html = v;
  }

  public final void setNewPlayer(final boolean v) {
    newPlayer = v;
  }

  public final void setRestart(final boolean v) {
    restart = v;
  }

  public final void setSlideDuration(final int v) {
    slideDuration = v;
  }

  public final void setTurnsTilSlide(final int v) {
    turnsTilSlide = v;
  }

  public final void setTurnsTilHallDestruct(final int v) {
    turnsTilHallDestruct = v;
  }

  // ////////////////////////////////////////////////////////////////////////
  // I/O METHODS
  // ////////////////////////////////////////////////////////////////////////
  public final void writeTo(final DataOutputStream out) throws IOException {
    // Must run first because setters may have stored null and every string below is measured with
    // length().
    ensureNonNull();

    out.writeInt(FORMAT_VERSION);

    // Each string is an int length then writeBytes, which emits one byte per char (its low eight
    // bits), so the prefix equals the byte count the readers pass to readFully.
    out.writeInt(name.length());
    out.writeBytes(name);

    out.writeInt(email.length());
    out.writeBytes(email);

    out.writeInt(banner.length());
    out.writeBytes(banner);

    // The stream carries the transformed password, not the field value itself.
    String encoded = encodePassword(password);

    out.writeInt(encoded.length());
    out.writeBytes(encoded);

    out.writeInt(playerId);

    out.writeInt(clanName.length());
    out.writeBytes(clanName);

    // Flag bits: newPlayer 1<<1 (2), restart 1<<2 (4), mail 1<<6 (64), html 1<<7 (128); with only
    // mail and html on the word is 64 + 128 = 192. Each reader tests exactly these bits.
    short flags = 0;
    if (newPlayer) {
      flags |= (1 << 1);
    }
    if (restart) {
      flags |= (1 << 2);
    }
    if (mail) {
      flags |= (1 << 6);
    }
    if (html) {
      flags |= (1 << 7);
    }
    out.writeShort(flags);
    // Counters are narrowed to 16 bits, so only values in -32768..32767 read back unchanged; the
    // order slideDuration, turnsTilSlide, turnsTilHallDestruct must match readBodyNew and
    // readBodyOld.
    out.writeShort((short) slideDuration);
    out.writeShort((short) turnsTilSlide);
    out.writeShort((short) turnsTilHallDestruct);
  }

  /**
   * The int consumed here is never reread, which is why the unmarked case passes it on as an
   * argument.
   */
  public final void readFrom(final DataInputStream in) throws IOException {
    // the first int is a format marker (101 or 100), otherwise it is already the name length
    int len = in.readInt();
    if (len == FORMAT_VERSION) {
      readBodyNew(in);
    } else if (len == 100) {
      readBodyOld(in);
    } else {
      readBodyFromLength(in, len);
    }
  }

  /**
   * Reads the layout writeTo produces, after the marker. Each length is checked against a cap
   * (name 100, email 100, banner 1000, password 20, clan 50) before allocating; an IOException
   * naming the field stops the read, and fields already assigned keep their new values.
   */
  public final void readBodyNew(final DataInputStream in) throws IOException {
    int len = in.readInt();
    if (len > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player name [" + len + "]");
    }
    byte[] data = new byte[len];
    // readFully waits for all len bytes and throws EOFException if the stream ends first; new
    // String decodes them with the platform default charset.
    in.readFully(data);
    this.name = new String(data);

    len = in.readInt();
    if (len > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player email [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.email = new String(data);

    len = in.readInt();
    if (len > 1000) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player banner [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.banner = new String(data);

    len = in.readInt();
    if (len > 20) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player passwd [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    String raw = new String(data);
    // The field becomes encodePassword of the bytes read, so a value written by writeTo has been
    // through the transform twice.
    this.password = encodePassword(raw);

    this.playerId = in.readInt();

    len = in.readInt();
    if (len > 50) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on clan name [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.clanName = new String(data);

    short rawFlags = in.readShort();

    // Masking to 0xFFFF gives the word's unsigned value; only bits 1, 2, 6 and 7 are examined and
    // any other set bits are ignored.
    int flags = rawFlags & 0xFFFF;
    if ((flags & (1 << 1)) == 0) {
      newPlayer = false;
    } else {
      newPlayer = true;
    }
    if ((flags & (1 << 2)) == 0) {
      restart = false;
    } else {
      restart = true;
    }
    if ((flags & (1 << 6)) == 0) {
      mail = false;
    } else {
      mail = true;
    }
    if ((flags & (1 << 7)) == 0) {
      html = false;
    } else {
      html = true;
    }

    // Read as signed shorts widened to int, in the order writeTo wrote them.
    slideDuration = in.readShort();
    turnsTilSlide = in.readShort();
    turnsTilHallDestruct = in.readShort();
    ensureNonNull();
  }

  /**
   * Reads the marker-100 layout, identical to readBodyNew except that the stream holds no player
   * id.
   */
  public final void readBodyOld(final DataInputStream in) throws IOException {
    int len = in.readInt();
    if (len > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player name [" + len + "]");
    }
    byte[] data = new byte[len];
    in.readFully(data);
    this.name = new String(data);

    len = in.readInt();
    if (len > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player email [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.email = new String(data);

    len = in.readInt();
    if (len > 1000) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player banner [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.banner = new String(data);

    len = in.readInt();
    if (len > 20) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player passwd [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    String raw = new String(data);
    this.password = encodePassword(raw);

    // No player id in this layout, so 0 replaces whatever the object held.
    this.playerId = 0;

    len = in.readInt();
    if (len > 50) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on clan name [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.clanName = new String(data);

    short rawFlags = in.readShort();

    int flags = rawFlags & 0xFFFF;
    if ((flags & (1 << 1)) == 0) {
      newPlayer = false;
    } else {
      newPlayer = true;
    }
    if ((flags & (1 << 2)) == 0) {
      restart = false;
    } else {
      restart = true;
    }
    if ((flags & (1 << 6)) == 0) {
      mail = false;
    } else {
      mail = true;
    }
    if ((flags & (1 << 7)) == 0) {
      html = false;
    } else {
      html = true;
    }

    slideDuration = in.readShort();
    turnsTilSlide = in.readShort();
    turnsTilHallDestruct = in.readShort();
    ensureNonNull();
  }

  /**
   * Reads the unmarked layout whose name length readFrom has already consumed. It holds no player
   * id and no hall counter, so playerId and turnsTilHallDestruct keep their previous values, and
   * the flag word is followed by a full int.
   */
  public final void readBodyFromLength(final DataInputStream in, final int nameLength) throws IOException {
    int len = 0;
    if (nameLength > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player name [" + nameLength + "]");
    }
    byte[] data = new byte[nameLength];
    in.readFully(data);
    this.name = new String(data);

    len = in.readInt();
    if (len > 100) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player email [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.email = new String(data);

    len = in.readInt();
    if (len > 1000) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player banner [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.banner = new String(data);

    len = in.readInt();
    if (len > 20) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on player passwd [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    String raw = new String(data);
    this.password = encodePassword(raw);

    len = in.readInt();
    if (len > 50) {
      throw new IOException("Bad data in Admin Order" + "\nAdminOrder.readFromStream - got bad length on clan name [" + len + "]");
    }
    data = new byte[len];
    in.readFully(data);
    this.clanName = new String(data);

    short rawFlags = in.readShort();

    int flags = rawFlags & 0xFFFF;
    if ((flags & (1 << 1)) == 0) {
      newPlayer = false;
    } else {
      newPlayer = true;
    }
    if ((flags & (1 << 2)) == 0) {
      restart = false;
    } else {
      restart = true;
    }
    if ((flags & (1 << 6)) == 0) {
      mail = false;
    } else {
      mail = true;
    }
    if ((flags & (1 << 7)) == 0) {
      html = false;
    } else {
      html = true;
    }

    // A positive duration sets turnsTilSlide to 2, e.g. slideDuration 5 gives turnsTilSlide 2; for
    // zero or a negative value turnsTilSlide keeps its previous value.
    slideDuration = in.readInt();
    if (slideDuration > 0) {
      turnsTilSlide = 2;
    }
    ensureNonNull();
  }

  /**
   * Prints to standard output with the password shown as ****; a new player gets an extra marker
   * line.
   */
  public final void printDetails() {
    System.out.println("AdminOrder");
    if (newPlayer) {
      System.out.println("  ***NEW PLAYER***");
    }
    System.out.println("  name[" + name + "] email[" + email + "]");
    System.out.println("  msg[" + banner + "] pass[****] clan[" + clanName + "] slidedur[" + slideDuration + "]");
    System.out.println(" turnsTilSlide[" + turnsTilSlide + " turnsTilHallDestruct[" + turnsTilHallDestruct + "]");
    System.out.println("  mail[" + mail + "] html[" + html + "] restart[" + restart + "] ");
  }
}
