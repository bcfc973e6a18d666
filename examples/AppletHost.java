// A minimal applet host for trying the client's applet start on a JDK that has no applet
// container. It does the host's part and no more: gives the applet a stub and a context (whose
// showDocument only prints the address), puts it in a window, then calls init and start.
//
//   xvfb-run -a java -cp target/classes examples/AppletHost.java
//
// The window shows the logo once the game is built; a click on it opens the game window.

import com.ralmeria.titans.Tartarus;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import javax.swing.JFrame;

public class AppletHost {

    public static void main(String[] args) {
        final Object context = Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, margs) -> {
                    if (method.getName().equals("showDocument")) {
                        System.out.println("showDocument " + margs[0]
                                + (margs.length > 1 ? " in " + margs[1] : ""));
                    }
                    return null;
                });
        final AppletStub stub = (AppletStub) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletStub.class}, (proxy, method, margs) -> {
                    switch (method.getName()) {
                        case "isActive": return Boolean.TRUE;
                        case "getAppletContext": return context;
                        default: return null;
                    }
                });
        Tartarus applet = new Tartarus();
        applet.setStub(stub);
        JFrame window = new JFrame("Tartarus applet");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.add(applet);
        window.setSize(400, 300);
        window.setVisible(true);
        applet.init();
        applet.start();
    }
}
