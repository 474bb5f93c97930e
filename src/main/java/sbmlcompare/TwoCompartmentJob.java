package sbmlcompare;

import org.sbml.jsbml.Compartment;

/**
 * Decides whether two compartments are the same compartment by the similarity of their names, by
 * the rule of TwoSpeciesJob.
 */
public class TwoCompartmentJob {

    private boolean decision;

    public TwoCompartmentJob execute(Compartment compartmentOne, Compartment compartmentTwo, int thresholdDistance, double thresholdRatio) {
        decision = TwoSpeciesJob.isSimilarName(compartmentOne, compartmentTwo, thresholdDistance, thresholdRatio);
        return this;
    }

    public boolean isDecision() {
        return decision;
    }

}
