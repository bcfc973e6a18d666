/*
 * Holds one clan's record as protected fields read through final getters, with setters for only
 * some of them. Fields without a setter here, such as playerId, dateJoin or tourneysWon, can be
 * written only by subclasses or code in the same package, because the fields are protected.
 * toString reads every field through its getter and joins them into one line.
 */
package app.clan;

public class ClanInfo extends ClanBase {

    protected int clanId;
    protected int gameId;
    protected int playerId;
    protected String clanName;
    protected String motto;
    protected int dateJoin;
    protected int dateCulled;
    protected int maxSize;
    protected int colour1;
    protected int colour2;
    protected int colour3;
    protected int score;
    protected int histScore;
    /**
     * No setter is declared here for rankingScore; ClanSummary adds one.
     */
    protected int rankingScore;
    protected int tourneysWon;
    protected int dateSlideOut;
    protected int slideDuration;
    protected int slideNextTurn;
    protected int tourneyAbsents;
    protected int turnstilHallDestruct;
    protected int turnstilSlide;
    protected int futureSlideDuration;
    protected String genGoMessage;
    protected int lastBbgo;
    protected int hallTechIncreasePerGo;

    /**
     * Getters are final, so a subclass cannot change what they return or what toString prints
     * through them.
     */
    public final int getClanId() {
	return clanId;
    }

    public final void setClanId(int clanId) {
	this.clanId = clanId;
    }

    public final int getGameId() {
	return gameId;
    }

    public final void setGameId(int gameId) {
	this.gameId = gameId;
    }

    public final int getPlayerId() {
	return playerId;
    }

    public final String getClanName() {
	return clanName;
    }

    public final void setClanName(String clanName) {
	this.clanName = clanName;
    }

    public final String getMotto() {
	return motto;
    }

    public final void setMotto(String motto) {
	this.motto = motto;
    }

    public final int getDateJoin() {
	return dateJoin;
    }

    public final int getDateCulled() {
	return dateCulled;
    }

    public final int getMaxSize() {
	return maxSize;
    }

    public final void setMaxSize(int maxSize) {
	this.maxSize = maxSize;
    }

    public final int getColour1() {
	return colour1;
    }

    public final void setColour1(int colour1) {
	this.colour1 = colour1;
    }

    public final int getColour2() {
	return colour2;
    }

    public final void setColour2(int colour2) {
	this.colour2 = colour2;
    }

    public final int getColour3() {
	return colour3;
    }

    public final void setColour3(int colour3) {
	this.colour3 = colour3;
    }

    public final int getScore() {
	return score;
    }

    public final void setScore(int score) {
	this.score = score;
    }

    public final int getHistScore() {
	return histScore;
    }

    public final void setHistScore(int histScore) {
	this.histScore = histScore;
    }

    public final int getRankingScore() {
	return rankingScore;
    }

    public final int getTourneysWon() {
	return tourneysWon;
    }

    public final int getDateSlideOut() {
	return dateSlideOut;
    }

    public final int getSlideDuration() {
	return slideDuration;
    }

    public final int getSlideNextTurn() {
	return slideNextTurn;
    }

    public final int getTourneyAbsents() {
	return tourneyAbsents;
    }

    public final int getTurnstilHallDestruct() {
	return turnstilHallDestruct;
    }

    public final int getTurnstilSlide() {
	return turnstilSlide;
    }

    public final int getFutureSlideDuration() {
	return futureSlideDuration;
    }

    public final String getGenGoMessage() {
	return genGoMessage;
    }

    public final int getLastBbgo() {
	return lastBbgo;
    }

    public final int getHallTechIncreasePerGo() {
	return hallTechIncreasePerGo;
    }

    public final void setHallTechIncreasePerGo(int hallTechIncreasePerGo) {
	this.hallTechIncreasePerGo = hallTechIncreasePerGo;
    }

    @Override
    public String toString()
    {
        // The prefix comes from getClass, so a ClanSummary prints its own class name even though
        // this method builds the text. Fields added by subclasses, such as turnsLeft, are not
        // included.
        StringBuffer buff = new StringBuffer(getClass().getName() + ":");
		
        // Each field becomes " [NAME->value]", so the result reads like "app.clan.ClanInfo:
        // [CLANID->7] [GAMEID->3] ...".
        buff.append(" [CLANID->" + Integer.toString(getClanId()) + "]");
        buff.append(" [GAMEID->" + Integer.toString(getGameId()) + "]");
        buff.append(" [PLAYERID->" + Integer.toString(getPlayerId()) + "]");
        // The clan name is not truncated. A null name prints as "null" through string
        // concatenation.
        buff.append(" [CLANNAME->" + getClanName() + "]");
        // A motto longer than 80 characters is cut to its first 80, followed by "(truncated to 80
        // chars)". For example, a 100-character motto shows 80 characters plus that note. An
        // 80-character motto prints whole. The null check comes before length(), so a null motto
        // prints "null" instead of throwing.
        buff.append(" [MOTTO->" + ( ( getMotto() != null && getMotto().length() > 80 )? getMotto().substring(0, 80) + "(truncated to 80 chars)" : getMotto() ) + "]");
        buff.append(" [DATEJOIN->" + Integer.toString(getDateJoin()) + "]");
        buff.append(" [DATECULLED->" + Integer.toString(getDateCulled()) + "]");
        buff.append(" [MAXSIZE->" + Integer.toString(getMaxSize()) + "]");
        buff.append(" [COLOUR1->" + Integer.toString(getColour1()) + "]");
        buff.append(" [COLOUR2->" + Integer.toString(getColour2()) + "]");
        buff.append(" [COLOUR3->" + Integer.toString(getColour3()) + "]");
        buff.append(" [SCORE->" + Integer.toString(getScore()) + "]");
        buff.append(" [HISTSCORE->" + Integer.toString(getHistScore()) + "]");
        buff.append(" [RANKINGSCORE->" + Integer.toString(getRankingScore()) + "]");
        buff.append(" [TOURNEYSWON->" + Integer.toString(getTourneysWon()) + "]");
        buff.append(" [DATESLIDEOUT->" + Integer.toString(getDateSlideOut()) + "]");
        buff.append(" [SLIDEDURATION->" + Integer.toString(getSlideDuration()) + "]");
        buff.append(" [SLIDENEXTTURN->" + Integer.toString(getSlideNextTurn()) + "]");
        buff.append(" [TOURNEYABSENTS->" + Integer.toString(getTourneyAbsents()) + "]");
        buff.append(" [TURNSTILHALLDESTRUCT->" + Integer.toString(getTurnstilHallDestruct()) + "]");
        buff.append(" [TURNSTILSLIDE->" + Integer.toString(getTurnstilSlide()) + "]");
        buff.append(" [FUTURESLIDEDURATION->" + Integer.toString(getFutureSlideDuration()) + "]");
        // The same 80-character rule and null guard as the motto apply to this message.
        buff.append(" [GENGOMESSAGE->" + ( ( getGenGoMessage() != null && getGenGoMessage().length() > 80 )? getGenGoMessage().substring(0, 80) + "(truncated to 80 chars)" : getGenGoMessage() ) + "]");
        buff.append(" [LASTBBGO->" + Integer.toString(getLastBbgo()) + "]");
        buff.append(" [HALLTECHINCREASEPERGO->" + Integer.toString(getHallTechIncreasePerGo()) + "]");
        return buff.toString();
    }
}
