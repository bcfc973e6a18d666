/*
 * Checks a name against a fixed word list, ignoring case, and keeps a running record of every word
 * that matched.
 */
package app.filter;

public class ProfanityFilter {

	public static final String[] badWords = { "FUCKER", "FUCK", "SHITE", "CUNT", " NIGGER", " COON", "PENIS", "VAGINA", " ANUS", " GROPE", " SHIT", "SHIT ", " RAPE", " TWAT", "WANKER", "TOSSER", "ARSEHOLE" };

	/**
	 * Never reset, so matches from all isClean calls on one instance pile up here, each preceded
	 * by a space.
	 */
	private String found = "";

    public final boolean isClean(String name) {
    	boolean clean = true;
    	String upperName = name.toUpperCase();
    	for (int i=0; i<badWords.length; i++) {
    		// This is a plain substring test, so entries with a leading or trailing space only
    		// match where the name has a space there.
    		if (upperName.indexOf(badWords[i]) >= 0) {
    			found += " " + badWords[i];
    			clean = false;
    		}
    	}
    	return clean;
    }
	
	public final String getFound() {
		return found;
	}
	
	
}
