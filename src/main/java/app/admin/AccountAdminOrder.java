package app.admin;

/**
 * The player's own admin record as it comes in a go report. Adds the salvo (the player id shown
 * to the player) and the fire count (credits) from the report header; neither is written by
 * writeTo.
 */
public class AccountAdminOrder extends AdminOrder {
  protected int salvo;
  protected int fireCount;

  /**
   * Same defaults as AdminOrder; salvo and fireCount start at 0.
   */
  public AccountAdminOrder() {
    super();
  }

  public AccountAdminOrder(final int salvo, final int playerId, final int fireCount, final String name, final String email, final String banner, final String password, final String clanName, final boolean mail, final boolean html, final int turnsTilSlide, final int slideDuration, final int turnsTilHallDestruct) {
    super(name, email, banner, password, playerId, clanName, mail, html, turnsTilSlide, slideDuration, turnsTilHallDestruct);
    this.salvo = salvo;
    this.fireCount = fireCount;
  }

  public final int getAccountId() {
    return salvo;
  }

  public final int getCredits() {
    return fireCount;
  }

  public final void setAccountId(final int v) {
    salvo = v;
  }

  public final void setCredits(final int v) {
    fireCount = v;
  }
}
