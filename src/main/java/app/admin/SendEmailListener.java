package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FarMail > Send Email: opens the compose frame addressed to the selected clan through
 * openMessageFor.
 */
final class SendEmailListener implements ActionListener
{
    final TartarusFrame frame;
    SendEmailListener(TartarusFrame f)
    {
        this.frame = f;
    }
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
        TartarusFrame.openMessageFor(this.frame);
    }
}
