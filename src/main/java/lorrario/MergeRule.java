/*
 * Compares the rules of two SBML models and merges two rule lists. Assignment and rate rules count
 * as the same when they set the same variable, and algebraic rules count as the same when their
 * math matches. refactorRule visits every pair of rules of one kind. When two assignment or rate
 * rules set the same variable with different math, the target species or parameter in the second
 * model is handed to MergeSpecies or MergeParameter to resolve the clash. merge then unions the
 * lists by these keys and stores the number of skipped entries in duplicates.
 */
package lorrario;

import org.sbml.jsbml.AlgebraicRule;
import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Rule;

public class MergeRule {

    /**
     * Count of rules skipped by the latest merge call; it stays null until merge has run.
     */
    Integer duplicates;
    /**
     * Thresholds passed to MergeSpecies when a species clash is found; MergeParameter is built
     * without them.
     */
    int thresholdDistance = 6;
    double thresholdRatio = 0.7;

    /**
     * @return the duplicates
     */
    public Integer getDuplicates() {
        return duplicates;
    }

    /**
     * @param duplicates the duplicates to set
     */
    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }
    
    public  MergeRule(int thresholdDistance,double thresholdRatio)
    {
        this.thresholdDistance=thresholdDistance;
        this.thresholdRatio=thresholdRatio;
    }

    public MergeRule() {

    }
    
    /**
     * Callers must first check that both rules are assignment rules or both are rate rules; any
     * other pair falls through to the RateRule cast, which fails for rules that are not rate
     * rules.
     */
    private boolean isMatchID(Rule ruleOne, Rule ruleTwo) {
        if (this.isBothAssignment(ruleOne, ruleTwo)) {
            return isMatchID((AssignmentRule) ruleOne, (AssignmentRule) ruleTwo);
        } else {
            return isMatchID((RateRule) ruleOne, (RateRule) ruleTwo);
        }

    }

    private boolean isMatchID(AssignmentRule ruleOne, AssignmentRule ruleTwo) {
        return ruleOne.getVariable().equals(ruleTwo.getVariable());
    }

    private boolean isMatchID(RateRule ruleOne, RateRule ruleTwo) {
        return ruleOne.getVariable().equals(ruleTwo.getVariable());
    }

    /**
     * A different variable returns false with no side effects, and equal math trees count as a
     * match. Same variable with different math returns false and passes modelTwo's species or
     * parameter of that id to the matching removeConflict; species take precedence when both
     * models have a species with that id.
     */
    private boolean isMatchRule(Model modelOne, Model modelTwo, AssignmentRule ruleOne, AssignmentRule ruleTwo) {
        if (!ruleOne.getVariable().equals(ruleTwo.getVariable())) {
            return false;
        } else {
            if (ruleOne.getMath().equals(ruleTwo.getMath())) {
                return true;
            } else {
                if (modelOne.getSpecies(ruleOne.getVariable())!=null &&  modelTwo.getSpecies(ruleTwo.getVariable())!=null ) {
                   new MergeSpecies(thresholdDistance,thresholdRatio).removeConflict(modelTwo,modelOne.getListOfSpecies(),modelTwo.getListOfSpecies(),modelTwo.getSpecies(ruleTwo.getVariable()));
               
                } else if (modelOne.getParameter(ruleOne.getVariable())!=null &&  modelTwo.getParameter(ruleTwo.getVariable())!=null ) {
                   new MergeParameter().removeConflict(modelTwo,modelOne.getListOfParameters(),modelTwo.getListOfParameters(),modelTwo.getParameter(ruleTwo.getVariable()));
               
                }
                return false;
            }
        }
    }

    /**
     * Same logic as the assignment version, applied to rate rules.
     */
    private boolean isMatchRule(Model modelOne, Model modelTwo, RateRule ruleOne, RateRule ruleTwo) {
        if (!ruleOne.getVariable().equals(ruleTwo.getVariable())) {
            return false;
        } else {
            if (ruleOne.getMath().equals(ruleTwo.getMath())) {
                return true;
            } else {
                if (modelOne.getSpecies(ruleOne.getVariable())!=null &&  modelTwo.getSpecies(ruleTwo.getVariable())!=null ) {
                   new MergeSpecies(thresholdDistance,thresholdRatio).removeConflict(modelTwo,modelOne.getListOfSpecies(),modelTwo.getListOfSpecies(),modelTwo.getSpecies(ruleTwo.getVariable()));
               
                } else if (modelOne.getParameter(ruleOne.getVariable())!=null &&  modelTwo.getParameter(ruleTwo.getVariable())!=null ) {
                   new MergeParameter().removeConflict(modelTwo,modelOne.getListOfParameters(),modelTwo.getListOfParameters(),modelTwo.getParameter(ruleTwo.getVariable()));
               
                }
                return false;
            }
        }
    }

    /**
     * Algebraic rules have no variable, so only their math trees are compared.
     */
    private boolean isMatchRule(Model modelOne, Model modelTwo, AlgebraicRule ruleOne, AlgebraicRule ruleTwo) {

        return ruleOne.getMath().equals(ruleTwo.getMath());
    }

    private boolean isBothAlgebraic(Rule ruleOne, Rule ruleTwo) {

        return ruleOne.isAlgebraic() && ruleTwo.isAlgebraic();
    }

    private boolean isBothAssignment(Rule ruleOne, Rule ruleTwo) {

        return ruleOne.isAssignment() && ruleTwo.isAssignment();
    }

    private boolean isBothRate(Rule ruleOne, Rule ruleTwo) {

        return ruleOne.isRate() && ruleTwo.isRate();
    }

    /**
     * False when exactly one rule has math set, or when both have math and the trees differ; true
     * when neither has math or the trees are equal. For example, two rules without math count as
     * matching.
     */
    private boolean isMatchMath(Rule ruleOne, Rule ruleTwo) {
        if (ruleOne.isSetMath() ^ ruleTwo.isSetMath() || ruleOne.isSetMath() && ruleTwo.isSetMath() && !(ruleOne.getMath().equals(ruleTwo.getMath()))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same id-union as for reactions, but the key depends on the kind of rule. Because && binds
     * tighter than ||, a pair is a duplicate when both are assignment rules or both are rate rules
     * with one variable, or when both are algebraic with matching math. isMatchID runs only after
     * the kind check, which guards its casts. An assignment rule and a rate rule on one variable
     * are both kept.
     */
    protected ListOf<Rule> merge(ListOf<Rule> listOne, ListOf<Rule> listTwo) {
        ListOf<Rule> temp = new ListOf<Rule>();
        ListOf<Rule> duplicate = new ListOf<Rule>();
        boolean dup;

        if (listOne.size() > listTwo.size()) {
            temp.addAll(listOne);

            for (int j = 0; j < listTwo.size(); j++) {

                dup = false;
                for (int i = 0; i < listOne.size(); i++) {

                    if ((isBothAssignment(listOne.get(i), listTwo.get(j)) || isBothRate(listOne.get(i), listTwo.get(j)))
                            && isMatchID(listOne.get(i), listTwo.get(j))
                            || isBothAlgebraic(listOne.get(i), listTwo.get(j))
                            && isMatchMath(listOne.get(i), listTwo.get(j))) {
                        duplicate.add(listTwo.get(j));
                        dup = true;
                        break;
                    }

                }
                if (!dup) {
                    temp.add(listTwo.get(j));
                }

            }

        } else {
            temp.addAll(listTwo);

            for (int i = 0; i < listOne.size(); i++) {
                dup = false;

                for (int j = 0; j < listTwo.size(); j++) {

                    if ((isBothAssignment(listOne.get(i), listTwo.get(j)) || isBothRate(listOne.get(i), listTwo.get(j)))
                            && isMatchID(listOne.get(i), listTwo.get(j))
                            || isBothAlgebraic(listOne.get(i), listTwo.get(j))
                            && isMatchMath(listOne.get(i), listTwo.get(j))) {
                        duplicate.add(listOne.get(i));
                        dup = true;
                        break;
                    }

                }
                if (!dup) {
                    temp.add(listOne.get(i));
                }
            }

        }
        this.setDuplicates(duplicate.size());
        return temp;
    }

    /**
     * Runs isMatchRule on every pair of same-kind rules only for its renaming side effects; the
     * results are ignored and the method always returns true. Pairs of different kinds are
     * skipped, and algebraic pairs cause no change.
     */
    public boolean refactorRule(Model modelOne, Model modelTwo) {

        ListOf<Rule> conflict = new ListOf<Rule>();
        ListOf<Rule> listOne = modelOne.getListOfRules();
        ListOf<Rule> listTwo = modelTwo.getListOfRules();

        for (int j = 0; j < listTwo.size(); j++) {

            for (int i = 0; i < listOne.size(); i++) {

                if (this.isBothAssignment(listOne.get(i), listTwo.get(j))) {
                    AssignmentRule r1 = (AssignmentRule) listOne.get(i);
                    AssignmentRule r2 = (AssignmentRule) listTwo.get(j);
                    this.isMatchRule(modelOne, modelTwo, r1, r2);
                } else if (this.isBothRate(listOne.get(i), listTwo.get(j))) {
                    RateRule r1 = (RateRule) listOne.get(i);
                    RateRule r2 = (RateRule) listTwo.get(j);
                    this.isMatchRule(modelOne, modelTwo, r1, r2);
                } else if (this.isBothAlgebraic(listOne.get(i), listTwo.get(j))) {
                    AlgebraicRule r1 = (AlgebraicRule) listOne.get(i);
                    AlgebraicRule r2 = (AlgebraicRule) listTwo.get(j);

                    this.isMatchRule(modelOne, modelTwo, r1, r2);
                }

            }

        }
      
        return true;

    }

}
