/*
 * Tests MergeSpecies.refactorSpecies under an edit-distance bound and a ratio bound. Each case
 * builds two one-species Level 2 models in compartment c, runs refactorSpecies on them, and counts
 * the species as joined when their ids match afterwards.
 */
package lorrario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.sbml.jsbml.Model;

/**
 * The name rule of sbmlcompare's jobs, as MergeSpecies.refactorSpecies uses it: species whose
 * names are alike end up under one id.
 */
public class NameRuleTest {

    private static Model model(String species) {
        return Models.l2("<listOfCompartments><compartment id='c'/></listOfCompartments><listOfSpecies>" + species
                + "</listOfSpecies>").getModel();
    }

    /**
     * refactorSpecies works on the two models in place, so the ids are read only after it returns.
     */
    private static boolean joined(String speciesOne, String speciesTwo, int distance, double ratio) {
        Model one = model(speciesOne);
        Model two = model(speciesTwo);
        new MergeSpecies(distance, ratio).refactorSpecies(one, two);
        return one.getSpecies(0).getId().equals(two.getSpecies(0).getId());
    }

    @Test
    public void joinsNamesWithinBothBounds() {
        // glucose / Glucose: distance 1, ratio 6/7
        assertEquals(true, joined("<species id='s1' name='glucose' compartment='c'/>",
                "<species id='glc' name='Glucose' compartment='c'/>", 1, 6.0 / 7));
    }

    /**
     * The same pair as above differs by one edit, so a distance bound of 0 rejects it even though
     * its ratio of 6/7 clears 0.5.
     */
    @Test
    public void keepsNamesApartPastTheDistanceBound() {
        assertEquals(false, joined("<species id='s1' name='glucose' compartment='c'/>",
                "<species id='glc' name='Glucose' compartment='c'/>", 0, 0.5));
    }

    @Test
    public void keepsNamesApartUnderTheRatioBound() {
        // ATP / ADP: distance 1, ratio 2/3
        assertEquals(false, joined("<species id='s1' name='ATP' compartment='c'/>",
                "<species id='s2' name='ADP' compartment='c'/>", 6, 0.7));
    }

    @Test
    public void comparesIdsWhereNamesAreMissing() {
        // With no names the ids are compared. atp1 and atp2 differ by one character, a ratio of
        // 3/4 that passes 0.7, while atp and pyruvate fail.
        assertEquals(true, joined("<species id='atp1' compartment='c'/>", "<species id='atp2' compartment='c'/>", 6, 0.7));
        assertEquals(false, joined("<species id='atp' compartment='c'/>", "<species id='pyruvate' compartment='c'/>", 6, 0.7));
    }

}
