/*
 * Keeps one shared Applet in a static field, which getApplet returns.
 */
package app.util;

import java.applet.Applet;

public class AppletHolder {
    static Applet  applet;
    static boolean    initialized=false;

    public final static Applet getApplet() { return applet; }
}
