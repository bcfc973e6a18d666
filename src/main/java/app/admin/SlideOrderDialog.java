/*
 * A modal dialog for placing or cancelling an order to slide out of the game. showSlideOrder
 * stores the pending order, shows a countdown message when warning is above zero, and shows the
 * dialog. The three buttons all report to actionPerformed, which tells them apart by their action
 * commands. Set Order passes a duration of 30 to the game's setSlide, Cancel Order passes 0, and
 * Revert restores the countdown message from the stored order.
 */
package app.admin;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.ui.GridBagHelper;

public class SlideOrderDialog extends JDialog 
        implements ActionListener {

    private TartarusFrame game;
    private JLabel message;
    /**
     * This is the order given to showSlideOrder; Revert reads its turns-until-slide count.
     */
    private AdminOrder pendingSlide;

    public SlideOrderDialog(TartarusFrame game) {

        // Modal, so setVisible(true) in showSlideOrder blocks until the dialog is hidden.
        super(game,"Slide away",true);

        this.game = game;

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        GridBagLayout l = new GridBagLayout();

        c.setLayout(l);

        // Build all of the input panels
        JPanel pDetail = new JPanel();
        pDetail.setLayout(l);
        pDetail.setForeground(TartarusFrame.BLACK_DARK);
        pDetail.setBackground(TartarusFrame.GRAY_LIGHT);
        
        GridBagHelper.addToGrid(c, pDetail, 1, 2, 2, 1, GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER, 1.0, 1.0, 10, 10, 10, 10, 
                                 GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);

        // The explanation is built with the three-argument constructor, so every line gets dark
        // text on the light background.
        GridBagHelper.addToGrid(c, new MultiLineLabel(
                 "Sliding out of the game will remove all of your forces from the map.\n" +
                 "They will slide after a two turn count down for a period of 30 turns.\n" +
                 "To return sooner you must use the interactive web site to issue a \n" +
                 "slide back order.  On return they will be at full health if the\n" +
                 "duration is 7 or more days.\n" +
                 "If your clan hall is damaged, then the return to health does not apply\n " +
                 "\n" +
                 "A slide which removes your from the game for 5 turns during any \n" +
                 "tourney will preserve your clan size no matter what your score.\n" +
                 " \n" +
                 "They will return to the same positions on the map when they return.\n" +
                 "During the slide period you will recieve NO e-mail reports. \n" +
                 " \n" +
                 "Your first report will be sent to you on the turn that they return.\n" +
                 "This facility is designed so you may go on holiday, and not to get out\n" +
                 "of trouble - which is why there is a 7 day minimum on returning to health.\n" +
                 "You will not pay for the turns when you are absent.\n" +
                 " \n" +
                 "THERE IS A TWO DAY COUNTDOWN TO SLIDING", 
                 TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT),
                 1, 1, 2, 1, GridBagConstraints.BOTH,
                     GridBagConstraints.CENTER, 1.0, 1.0, 5, 10, 0, 10, 
                     GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);


        GridBagHelper.addToGridSimple(pDetail, TartarusFrame.createLabel("Slide Duration "), 1, 2, 1, 1);
        GridBagHelper.addToGridSimple(pDetail, TartarusFrame.createLabel("30 days default."), 2, 2, 1, 1);

        JPanel pButtons = new JPanel();
        pButtons.setForeground(TartarusFrame.BLACK_DARK);
        pButtons.setBackground(TartarusFrame.GRAY_LIGHT);
       

        GridBagHelper.addToGrid(c, pButtons, 1, 11, 2, 1, GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST, 1.0, 0.0, 
                                 0, 0, 15, 0, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);
        

        JButton reset = new JButton("Revert");
        pButtons.add(reset);
        reset.setForeground(TartarusFrame.BLACK_DARK);
        reset.setBackground(TartarusFrame.GRAY_LIGHT);
        reset.addActionListener(this);
        reset.setActionCommand("revert");

 


        JButton ok = new JButton("Set Order");
        pButtons.add(ok);
        ok.setForeground(TartarusFrame.BLACK_DARK);
        ok.setBackground(TartarusFrame.GRAY_LIGHT);
        ok.addActionListener(this);
        ok.setActionCommand("ok");

        JButton cancel = new JButton("Cancel Order");
        pButtons.add(cancel);
        cancel.setForeground(TartarusFrame.BLACK_DARK);
        cancel.setBackground(TartarusFrame.GRAY_LIGHT);
        cancel.addActionListener(this);
        cancel.setActionCommand("cancel");


        // Starts as one space; showSlideOrder replaces it with the countdown prompt or an empty
        // string.
        message = new JLabel(" ",SwingConstants.CENTER);

        message.setForeground(Color.yellow);
        GridBagHelper.addToGridWeighted(c, message, 1, 12, 2, 1, GridBagConstraints.HORIZONTAL, 
                                              GridBagConstraints.NORTHWEST, 1.0, 0.0 );

        GridBagHelper.addToGridWeighted(c, Box.createVerticalStrut(20), 0, 12, 1, 1, GridBagConstraints.NONE,
                 GridBagConstraints.NORTHWEST, 0, 0 );


        addWindowListener(new OrderWindowListener(this));
    }

    public final void showSlideOrder(AdminOrder d, int duration, int warning) {

        // pack runs before the message text is set, so the dialog's size comes from the text the
        // label held at that moment.
        pack();

        pendingSlide = d;
         
        // A warning of 3 shows "Slide set in 3 turns. OK to confirm."; a warning of zero or less
        // clears the message.
        if (warning > 0) {
            message.setText("Slide set in " + warning + " turns. OK to confirm.");
        } else {
            message.setText("");
        }

        setVisible(true);

    }
    /**
     * Cancelling hides the dialog and sends a slide of 0 to the game; both Cancel Order and
     * cancelFor use this.
     */
    private void hideOrder() {
        setVisible(false);
        game.setSlide(0);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        // The commands are checked in separate if statements, but each button carries a single
        // command, so only one branch runs per press.
        if (action.equals("cancel")) {
            hideOrder();
        }


        if (action.equals("revert")) {
            // set to what we started with
            if (pendingSlide.getTurnsTilSlide() > 0) {
                message.setText("Slide set in " + pendingSlide.getTurnsTilSlide() + " turns. OK to confirm.");
            }
        }

        if (action.equals("ok")) {
            // With the duration at 30 the range check passes, so the dialog hides and setSlide
            // receives 30; the error messages cover values outside 2 to 30.
            int duration = 30;
   
            if (duration >=2 && duration <= 30) {
                setVisible(false);
                game.setSlide(duration);
            } else  {
                if ( duration < 2  ) {
                    message.setText("Duration must be at least 2");
                } else {
                    message.setText("Duration must be less than 30");
                }
            }
        }
    }

     /**
      * Lets code outside the dialog cancel it the same way as the Cancel Order button: the dialog
      * is hidden and the slide is set to 0.
      */
     static final void cancelFor(SlideOrderDialog dlg) {
        dlg.hideOrder();
     }
}
