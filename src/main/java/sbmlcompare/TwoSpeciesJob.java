package sbmlcompare;

import org.sbml.jsbml.NamedSBase;
import org.sbml.jsbml.Species;

/**
 * Decides whether two species are the same species by the similarity of their names.
 */
public class TwoSpeciesJob {

    private boolean decision;

    public TwoSpeciesJob execute(Species speciesOne, Species speciesTwo, int thresholdDistance, double thresholdRatio) {
        decision = isSimilarName(speciesOne, speciesTwo, thresholdDistance, thresholdRatio);
        return this;
    }

    public boolean isDecision() {
        return decision;
    }

    /**
     * Compares the names of two elements, or their ids where they have no name. d is the
     * Levenshtein distance of the two strings and ratio is 1 - d / (length of the longer one), 1
     * when both are empty. They are similar when d <= thresholdDistance and ratio >=
     * thresholdRatio.
     */
    static boolean isSimilarName(NamedSBase one, NamedSBase two, int thresholdDistance, double thresholdRatio) {
        String nameOne = one.isSetName() ? one.getName() : one.getId();
        String nameTwo = two.isSetName() ? two.getName() : two.getId();
        int distance = distance(nameOne, nameTwo);
        int longer = Math.max(nameOne.length(), nameTwo.length());
        double ratio = longer == 0 ? 1 : 1 - (double) distance / longer;
        return distance <= thresholdDistance && ratio >= thresholdRatio;
    }

    /**
     * Levenshtein edit distance: insert, delete and substitute each cost 1.
     */
    private static int distance(String one, String two) {
        int[] previous = new int[two.length() + 1];
        int[] current = new int[two.length() + 1];
        for (int j = 0; j <= two.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= one.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= two.length(); j++) {
                int substitute = previous[j - 1] + (one.charAt(i - 1) == two.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(substitute, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] temp = previous;
            previous = current;
            current = temp;
        }
        return previous[two.length()];
    }

}
