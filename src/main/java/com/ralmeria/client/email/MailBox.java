package com.ralmeria.client.email;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the mail folders and which one the window shows. Every change is saved to a file in the
 * working directory named after the mailbox (not as an applet), then the listeners refresh.
 */
public class MailBox {
  /** Incoming holds unread mail, the outbox goes out with the orders, Archive holds read mail. */
  public static final String[] folderNames = new String[]{"Incoming", "Unsent Outgoing", "Archive"};

  private String name;
  private boolean applet;
  private Map folders = new LinkedHashMap();
  private String currentFolder = "Incoming";
  private ArrayList listeners = new ArrayList();

  public MailBox(String name, boolean applet) {
    this.name = name;
    this.applet = applet;
    for (int i = 0; i < folderNames.length; i++) {
      folders.put(folderNames[i], new ArrayList());
    }
    load();
  }

  public final void addListener(MailboxListener listener) {
    listeners.add(listener);
  }

  /**
   * Calls refresh on every listener.
   */
  public final void refresh() {
    for (Iterator i = listeners.iterator(); i.hasNext(); ) {
      ((MailboxListener) i.next()).refresh();
    }
  }

  private void changed() {
    save();
    refresh();
  }

  public final Collection getFolder(String folder) {
    return (Collection) folders.get(folder);
  }

  public final void setFolder(String folder) {
    currentFolder = folder;
    refresh();
  }

  public final String getCurrentFolder() {
    return currentFolder;
  }

  /**
   * The mail of the current folder.
   */
  public final Collection getEmails() {
    return getFolder(currentFolder);
  }

  public final void addEmail(String folder, Email email) {
    getFolder(folder).add(email);
    changed();
  }

  public final void moveEmail(Email email, String folder) {
    removeFrom(email);
    getFolder(folder).add(email);
    changed();
  }

  public final void removeEmail(Email email) {
    removeFrom(email);
    changed();
  }

  private void removeFrom(Email email) {
    for (Iterator i = folders.values().iterator(); i.hasNext(); ) {
      ((Collection) i.next()).remove(email);
    }
  }

  /**
   * Takes the extra mails of a report, which may be null or hold nulls. One that matches an
   * outbox mail confirms it, and that mail moves to Archive; deleted ones and ones already held
   * (a report loaded again) are skipped; the rest go to Incoming.
   */
  public final void addEmails(Collection extras) {
    if (extras == null) {
      return;
    }
    for (Iterator i = extras.iterator(); i.hasNext(); ) {
      Email email = (Email) i.next();
      if (email == null) {
        continue;
      }
      Email sent = find(getFolder("Unsent Outgoing"), email);
      if (sent != null) {
        removeFrom(sent);
        getFolder("Archive").add(sent);
      } else if (!email.isDeleted() && find(getFolder("Incoming"), email) == null
          && find(getFolder("Archive"), email) == null) {
        getFolder("Incoming").add(email);
      }
    }
    changed();
  }

  /**
   * Matches on sender, recipient, date and subject; the rest of a mail may change on the way
   * through the server and back.
   */
  private Email find(Collection folder, Email email) {
    for (Iterator i = folder.iterator(); i.hasNext(); ) {
      Email held = (Email) i.next();
      if (held.getFromId() == email.getFromId() && held.getToId() == email.getToId()
          && held.getDate().trim().equals(email.getDate().trim())
          && held.getSubject().trim().equals(email.getSubject().trim())) {
        return held;
      }
    }
    return null;
  }

  public final void clearAll() {
    for (Iterator i = folders.values().iterator(); i.hasNext(); ) {
      ((Collection) i.next()).clear();
    }
    changed();
  }

  /**
   * Per folder: its name, a short count, then each mail's serialized text, each text led by its
   * length as in the orders.
   */
  private void save() {
    if (applet) {
      return;
    }
    try {
      DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(name)));
      for (Iterator i = folders.keySet().iterator(); i.hasNext(); ) {
        String folder = (String) i.next();
        out.writeInt(folder.length());
        out.writeBytes(folder);
        out.writeShort((short) getFolder(folder).size());
        for (Iterator j = getFolder(folder).iterator(); j.hasNext(); ) {
          String emailStr = ((Email) j.next()).serialize();
          out.writeInt(emailStr.length());
          out.writeBytes(emailStr);
        }
      }
      out.close();
    } catch (Exception e) {
      System.out.println("Failed to write mail file:" + e.getMessage());
    }
  }

  private void load() {
    File f = new File(name);
    if (applet || !f.exists()) {
      return;
    }
    try {
      DataInputStream in = new DataInputStream(new FileInputStream(f));
      while (in.available() > 0) {
        String folder = readText(in);
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
          Email email = Email.decode(readText(in));
          if (email != null) {
            getFolder(folder).add(email);
          }
        }
      }
      in.close();
    } catch (Exception e) {
      System.out.println("Failed to read mail file:" + e.getMessage());
    }
  }

  private String readText(DataInputStream in) throws Exception {
    byte[] data = new byte[in.readInt()];
    in.readFully(data);
    return new String(data, StandardCharsets.ISO_8859_1);
  }
}
