package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FarMail > Folders: unlike the key listeners, this calls openMailFor rather than handleKeyFor.
 */
final class MailFoldersListener implements ActionListener
{
    final TartarusFrame frame;
    MailFoldersListener(TartarusFrame f)
    {
        this.frame = f;
    }
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
        TartarusFrame.openMailFor(this.frame);
    }
}
