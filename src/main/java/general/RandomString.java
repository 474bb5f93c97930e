package general;

import java.security.SecureRandom;

/**
 * Draws random identifiers for renamed elements. Each one is valid as an SBML id: a letter first,
 * then letters and digits.
 */
public class RandomString {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String LETTERS_AND_DIGITS = LETTERS + "0123456789";
    private static final int LENGTH = 10;
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns a new random identifier at each call.
     */
    public static String getNext() {
        StringBuilder id = new StringBuilder(LENGTH);
        id.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        for (int i = 1; i < LENGTH; i++) {
            id.append(LETTERS_AND_DIGITS.charAt(random.nextInt(LETTERS_AND_DIGITS.length())));
        }
        return id.toString();
    }

}
