package app.filename;

public class FileNameGenerator {

	/**
	 * Each character found in the first alphabet is swapped for the character at the same index in
	 * the second, and any other character is dropped. For example, cid 7 with an empty comment
	 * gives "7_.txt".
	 */
	public static final String buildFileName(int cid, String comment) {
		StringBuffer stringbuffertemp = new StringBuffer("" + cid + "_");
      		// substitute each known character, skipping all others
      		for(int i = 0; i < comment.length(); ++i) {
         		int j = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(comment.charAt(i));
         		if(j >= 0){
            			stringbuffertemp.append("ABCDEFG3HIJKLMNOPQR2STUVWXYZ1a0bcde9fghi8jklmn7opqrs6tu5vwxyz4".charAt(j));
         		}
      		}
      	stringbuffertemp.append(".txt");
      	return stringbuffertemp.toString();
	}
	
}
