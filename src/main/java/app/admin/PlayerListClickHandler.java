/*
 * On a click over the already-selected row of the frame's clan list, and only while the selected
 * clan is the player's own, checks that the row's name is in the clan map and passes it to
 * TartarusFrame.selectClanFor with true.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PlayerListClickHandler extends MouseAdapter {

  final TartarusFrame frame;

  PlayerListClickHandler(final TartarusFrame frame) {
    this.frame = frame;
  }

  public final void mouseClicked(final MouseEvent me) {
    // only react while our own clan is the selected one
    if (TartarusFrame.getSelectedClan(frame) != TartarusFrame.getPlayerClan(frame)) {
      return;
    }
    // Clicks that land on a row other than the selected one are ignored.
    if (TartarusFrame.getClanList(frame).locationToIndex(me.getPoint()) != TartarusFrame.getClanList(frame).getSelectedIndex()) {
      return;
    }
    String clanName = (String) TartarusFrame.getClanList(frame).getSelectedValue();
    if (clanName == null) {
      return;
    }
    if (TartarusFrame.getClanMap(frame).get(clanName) == null) {
      return;
    }
    TartarusFrame.selectClanFor(frame, clanName, true);
  }

}
