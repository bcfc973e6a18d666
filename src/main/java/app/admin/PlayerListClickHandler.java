package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PlayerListClickHandler extends MouseAdapter {

  final TartarusFrame frame;

  PlayerListClickHandler(final TartarusFrame frame) {
    this.frame = frame;
  }

  public final void mouseClicked(final MouseEvent me) {
    // only react to clicks on our own clan's player list
    if (frame.getSelectedClan() != frame.getPlayerClan()) {
      return;
    }
    // Ignore clicks whose nearest row is not the selected one.
    if (frame.getClanList().locationToIndex(me.getPoint()) != frame.getClanList().getSelectedIndex()) {
      return;
    }
    String playerName = (String) frame.getClanList().getSelectedValue();
    if (playerName == null) {
      return;
    }
    // Names with no entry in the clan map are ignored.
    if (frame.getClanMap().get(playerName) == null) {
      return;
    }
    frame.selectClanFor(playerName, true);
  }

}
