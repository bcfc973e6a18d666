package app.clan;

/**
 * Adds no fields; it only makes toString final so that nothing below can override it.
 */
public class ClanSummary extends ClanInfo {

    @Override
    public final String toString() {
	return super.toString();
    }
}
