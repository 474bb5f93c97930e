package lorrario;

import java.util.Objects;

import org.sbml.jsbml.Constraint;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;

/**
 * Merges the constraints of two models. Constraints match when their math is equal.
 */
public class MergeConstraint {

    /**
     * Stays null until merge is called.
     */
    Integer duplicates;

    public Integer getDuplicates() {
        return duplicates;
    }

    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * check whether a constraint is matched
     *
     * @param constraintOne
     * @param constraintTwo
     * @return true if two constraints can match, false otherwise
     */
    private boolean isMatchConstraint(Constraint constraintOne, Constraint constraintTwo) {
        // This compares formulas, so equal formulas held in separate objects match.
        return Objects.equals(constraintOne.getMath(), constraintTwo.getMath());
    }

    /**
     *
     * merge the two lists of Constraints
     *
     * @param listOne Constraint list one
     * @param listTwo Constraint list two
     * @return the merged Constraint list
     */
    protected ListOf<Constraint> merge(ListOf<Constraint> listOne, ListOf<Constraint> listTwo) {
        ListOf<Constraint> temp = new ListOf<Constraint>();
        ListOf<Constraint> duplicate = new ListOf<Constraint>();
        // The larger list is copied whole, and listTwo is used when the sizes are equal. Entries
        // of the other list that match a kept constraint are counted and left out.
        if (listOne.size() > listTwo.size()) {
            temp.addAll(listOne);
            for (int j = 0; j < listTwo.size(); j++) {
                boolean dup = false;
                for (int i = 0; i < listOne.size(); i++) {
                    if (isMatchConstraint(listOne.get(i), listTwo.get(j))) {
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
                boolean dup = false;
                for (int j = 0; j < listTwo.size(); j++) {
                    if (isMatchConstraint(listOne.get(i), listTwo.get(j))) {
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

        setDuplicates(duplicate.size());
        return temp;
    }

    /**
     * refactor the constraints from two models
     *
     * @param modelOne model one
     * @param modelTwo model two
     * @return always true
     */
    public boolean refactorConstraint(Model modelOne, Model modelTwo) {
        ListOf<Constraint> duplicate = new ListOf<Constraint>();
        ListOf<Constraint> listOne = modelOne.getListOfConstraints();
        ListOf<Constraint> listTwo = modelTwo.getListOfConstraints();
        /**
         * collect the constraints of model two that match a constraint of
         * model one
         */
        for (int j = 0; j < listTwo.size(); j++) {
            for (int i = 0; i < listOne.size(); i++) {
                // A constraint of model two is added once for every constraint of model one it
                // matches.
                if (isMatchConstraint(listOne.get(i), listTwo.get(j))) {
                    duplicate.add(listTwo.get(j));
                }
            }
        }

        System.out.println("refactorConstraint:" + modelOne.getVersion());
        return true;
    }

}
