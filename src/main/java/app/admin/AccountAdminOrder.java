package app.admin;

/**
 * The player's own admin record as it comes in a go report. Adds the account id (the player id
 * shown to the player) and the credits from the report header; neither is written by writeTo.
 */
public class AccountAdminOrder extends AdminOrder {
  protected int accountId;
  protected int credits;

  /**
   * Same defaults as AdminOrder; accountId and credits start at 0.
   */
  public AccountAdminOrder() {
    super();
  }

  public AccountAdminOrder(final int accountId, final int playerId, final int credits, final String name, final String email, final String banner, final String password, final String clanName, final boolean mail, final boolean html, final int turnsTilSlide, final int slideDuration, final int turnsTilHallDestruct) {
    super(name, email, banner, password, playerId, clanName, mail, html, turnsTilSlide, slideDuration, turnsTilHallDestruct);
    this.accountId = accountId;
    this.credits = credits;
  }

  public final int getAccountId() {
    return accountId;
  }

  public final int getCredits() {
    return credits;
  }

  public final void setAccountId(final int v) {
    accountId = v;
  }

  public final void setCredits(final int v) {
    credits = v;
  }
}
