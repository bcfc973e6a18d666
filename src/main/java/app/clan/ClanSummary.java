package app.clan;

/**
 * Adds the turns left and setters for the ranking score and turns left, and makes toString
 * final so that nothing below can override it.
 */
public class ClanSummary extends ClanInfo {

    protected int turnsLeft;

    public final void setRankingScore(int rankingScore) {
	this.rankingScore = rankingScore;
    }

    public final void setTurnsLeft(int turnsLeft) {
	this.turnsLeft = turnsLeft;
    }

    @Override
    public final String toString() {
	return super.toString();
    }
}
