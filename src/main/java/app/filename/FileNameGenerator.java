/*
 * Builds a text file name from an id and a comment: the id, an underscore, the comment's mapped
 * characters, then ".txt".
 */
package app.filename;

public class FileNameGenerator {

	public static final String buildFileName(int cid, String comment) {
		// An empty comment gives only the id and the underscore; for example, cid 7 gives
		// "7_.txt".
		StringBuffer fileName = new StringBuffer("" + cid + "_");
      		// substitute each known character, skipping all others
      		for(int i = 0; i < comment.length(); ++i) {
         		// Both strings hold 62 characters, so any index found in the first is a valid
         		// position in the second.
         		int alphabetIndex = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(comment.charAt(i));
         		if(alphabetIndex >= 0){
            			fileName.append("ABCDEFG3HIJKLMNOPQR2STUVWXYZ1a0bcde9fghi8jklmn7opqrs6tu5vwxyz4".charAt(alphabetIndex));
         		}
      		}
      	fileName.append(".txt");
      	return fileName.toString();
	}
	
}
