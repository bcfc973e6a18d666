/*
 * Holds one message between species as text and id fields and converts it to and from a line-based
 * form. serialize writes a v1 header and then one field per line, with the body last. decode
 * checks that header and passes the text to deserialize, which reads the fields back in the same
 * order. Setters for single-line fields replace line breaks with spaces so they cannot shift that
 * layout, while the body may span lines because it is read to the end.
 */
package com.ralmeria.client.email;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class represents a single email message between species.
 */
public class Email {
  public final boolean isDeleted() {
    return "DEL".equals(status);
  }

  public final boolean hasNegativeTurn() {
    // turn is parsed on every call, so a null or non-numeric turn throws NumberFormatException.
    return Integer.parseInt(turn) < 0;
  }

  /**
   * @return TRUE if the email's date lies after the current time
   */
  public final boolean isExpired() {
    long expiryDelay = 0L;
    // Parsing works to the minute; text that fails to parse becomes the current time, which makes
    // the comparison below false.
    Date emailDate = parseDate(date);

    return ( (emailDate.getTime() + expiryDelay) > System.currentTimeMillis());
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final String getTurn() {
    return turn;
  }

  public final void setTurn(String turn) {
    this.turn = turn;
  }

  public final String getSignature() {
    return signature;
  }

  public final void setSignature(String signature) {
    this.signature = signature;
  }

  public final String getDate() {
    return date;
  }

  public final void setDate(String date) {
    this.date = sanitize(date);
  }

  public final int getToId() {
    return toId;
  }

  public final String getToSpecies() {
    return toSpecies;
  }

  public final void setTo(int toId, String toSpecies) {
    this.toId = toId;
    this.toSpecies = sanitize(toSpecies);
  }

  public final String getBody() {
    return body;
  }

  public final void setBody(String body) {
    this.body = body;
  }

  public final String getSystem() {
    // A field that was never set stays null, and serialize writes it as the text null, which
    // deserialize reads back; both cases show as an empty string.
    if (system == null) {
      return "";
    } else if (system.equals("null")) {
      return "";
    } else {
      return system;
    }
  }

  public final void setSystem(String system) {
    this.system = sanitize(system);
  }

  public final String getSubject() {
    return subject;
  }

  public final void setSubject(String subject) {
    this.subject = sanitize(subject);
  }

  public final int getFromId() {
    return fromId;
  }

  public final String getFromSpecies() {
    return fromSpecies;
  }

  public final void setFrom(int fromId, String fromSpecies) {
    this.fromId = fromId;
    this.fromSpecies = sanitize(fromSpecies);
  }

  /**
   * Line breaks become spaces because serialize separates fields with newlines; null becomes empty
   * so serialize never writes the text null for these fields.
   */
  private String sanitize(String input) {
    if (input == null) {
      return "";
    }
    return input.replace('\n', ' ').replace('\r', ' ');
  }

  private String status = "OK";
  private String turn;
  private String signature;
  private int fromId;
  private int toId;
  private String fromSpecies;
  private String toSpecies;
  private String system;
  private String date;
  private String subject;
  private String body;

  public Email() {
  }

  public final String serialize() {
    // Each field gets a space before its newline, so even an empty field gives a non-empty line
    // and the positions hold. These spaces are trimmed on reading, except the one after a body
    // that spans lines.
    return "v1\n" + status + " \n" + turn + " \n" + signature + " \n" + fromId + " \n" + fromSpecies + " \n" + toId +
        " \n" + toSpecies + " \n" + system + " \n" + date + " \n" + subject + " \n" + body + " ";
  }

  public final static Email decode(String mailString) {
    StringTokenizer linebreaker = new StringTokenizer(mailString, "\n");
    // An empty string makes nextToken throw NoSuchElementException, which is not caught here; any
    // first line other than v1 gives null.
    String version = linebreaker.nextToken().trim();

    if (version.equals("v1")) {
      return Email.deserialize(mailString);
    }

    System.out.println("Failed to decode email : " + mailString);
    return null;
  }

  public final static Email deserialize(String mailString) {
    try {
      // Split by line break
      StringTokenizer linebreaker = new StringTokenizer(mailString, "\n", true);

    // With delimiters returned, twelve lines give 23 tokens (each line plus each newline between
    // them). Fewer than 12 tokens returns null here, and any other shortfall ends in the catch
    // below with null.
    if (linebreaker.countTokens() < 12) return null;
		
       Email email = new Email();

       linebreaker.nextToken().trim();   // Version
       linebreaker.nextToken();        // Newline
       email.status = linebreaker.nextToken().trim();
       linebreaker.nextToken();        // Newline
       email.turn = linebreaker.nextToken().trim();
       linebreaker.nextToken();        // Newline
       email.signature = linebreaker.nextToken().trim();
       linebreaker.nextToken();
  
       // A non-numeric id throws NumberFormatException, which the catch turns into a null result
       // for the whole message.
       email.fromId = Integer.parseInt(linebreaker.nextToken().trim());
       linebreaker.nextToken();
       email.fromSpecies = linebreaker.nextToken().trim();
       linebreaker.nextToken();

       email.toId = Integer.parseInt(linebreaker.nextToken().trim());
       linebreaker.nextToken();
       email.toSpecies = linebreaker.nextToken().trim();
       linebreaker.nextToken();
	   
       email.system = linebreaker.nextToken().trim();
       linebreaker.nextToken();
	   
       email.date = linebreaker.nextToken().trim();
       linebreaker.nextToken();
	   
       email.subject = linebreaker.nextToken().trim();
       linebreaker.nextToken();
       // Only the first body line is trimmed; later tokens, newline tokens included, are appended
       // unchanged, so a body serialized as "a\nb " reads back with its line break and trailing
       // space.
       email.body = linebreaker.nextToken().trim();

       // Body can be split over multiple lines
       while (linebreaker.hasMoreTokens())
         email.body += linebreaker.nextToken();

  	   return email;
    } catch (Exception e) {
      System.out.println("Failed to interpret email " + mailString);
      return null;
    }
  }

  public final static String formatDate(Date input) {
    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    return format.format(input);
  }
  public final static Date parseDate(String input) {
    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    try {
      return format.parse(input);
    } catch (ParseException ex) {
      // Unparseable text falls back to the current time instead of failing.
      return new Date();
    }
  }
}
