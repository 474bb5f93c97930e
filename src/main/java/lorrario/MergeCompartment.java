package lorrario;

import general.RandomString;

import java.util.List;

import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.EventAssignment;
import org.sbml.jsbml.ExplicitRule;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Rule;
import org.sbml.jsbml.Species;

import sbmlcompare.TwoCompartmentJob;

/**
 * Merges the compartments of two models: renames compartments so that matching ones share an ID
 * and non-matching ones never share an ID, then unions the lists by ID.
 */
public class MergeCompartment {

    /**
     * Stays null until merge is called, then holds the number of entries left out of the merged
     * list.
     */
    Integer duplicates;
    /**
     * The only constructor always overwrites these initial values.
     */
    int thresholdDistance = 6;
    double thresholdRatio = 0.7;

    public MergeCompartment(int thresholdDistance, double thresholdRatio) {
        this.thresholdDistance = thresholdDistance;
        this.thresholdRatio = thresholdRatio;
    }

    public Integer getDuplicates() {
        return duplicates;
    }

    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * check whether a compartment is matched
     *
     * @param modelOne first model
     * @param modelTwo second model
     * @param compartmentOne the first compartment
     * @param compartmentTwo the second compartment
     * @return true if two compartments can match, false otherwise
     */
    private boolean isMatchCompartment(Model modelOne, Model modelTwo, Compartment compartmentOne, Compartment compartmentTwo) {
        // A new job is created for each pair, so no state carries over between comparisons.
        return new TwoCompartmentJob().execute(compartmentOne, compartmentTwo, thresholdDistance, thresholdRatio).isDecision();
    }

    /**
     * get the list of reactions in this compartment
     *
     * @param model the model
     * @param compartment the compartment
     * @return the related list of reactions
     */
    private ListOf<Reaction> listOfReactions(Model model, Compartment compartment) {
        // A reaction with its own compartment belongs to it by that ID; otherwise the compartment
        // of the first product's species decides, then the first reactant's, then the first
        // modifier's. A reaction with none of these is never included.
        ListOf<Reaction> reactList = new ListOf<Reaction>();
        for (Reaction reactOne : model.getListOfReactions()) {
            if (reactOne.isSetCompartment()) {
                if (reactOne.getCompartment().equals(compartment.getId())) {
                    reactList.add(reactOne);
                }
            } else {
                if (reactOne.isSetListOfProducts()) {
                    if (reactOne.getProduct(0).getSpeciesInstance().getCompartment().equals(compartment.getId())) {
                        reactList.add(reactOne);
                    }
                } else if (reactOne.isSetListOfReactants()) {
                    if (reactOne.getReactant(0).getSpeciesInstance().getCompartment().equals(compartment.getId())) {
                        reactList.add(reactOne);
                    }
                } else if (reactOne.isSetListOfModifiers()) {
                    if (reactOne.getModifier(0).getSpeciesInstance().getCompartment().equals(compartment.getId())) {
                        reactList.add(reactOne);
                    }
                }
            }
        }
        return reactList;
    }

    /**
     * check whether the reactions in two compartments are matched
     *
     * @param modelOne first model
     * @param modelTwo second model
     * @param compartmentOne the first compartment
     * @param compartmentTwo the second compartment
     * @return true if two reactions in the two compartments can match, false
     * otherwise
     */
    private boolean isMatchListOfReactions(Model modelOne, Model modelTwo, Compartment compartmentOne, Compartment compartmentTwo) {
        ListOf<Reaction> temp1 = listOfReactions(modelOne, compartmentOne);
        ListOf<Reaction> temp2 = listOfReactions(modelTwo, compartmentTwo);
        System.out.println("refactorCompartment: isMatchReaction " + temp1.size() + " j " + temp2.size());
        // Lists of different sizes fail at once, without comparing any reactions.
        if (temp1.size() != temp2.size()) {
            return false;
        }
        MergeReaction mr = new MergeReaction();
        for (int i = 0; i < temp1.size(); i++) {
            boolean found = false;
            for (int j = 0; j < temp2.size(); j++) {
                if (mr.isMatchReaction(temp1.get(i), modelOne, temp2.get(j), modelTwo)) {
                    found = true;
                    // A reaction of model two that has matched is removed so that it cannot also
                    // match a later reaction of model one, and the search for this one ends.
                    temp2.remove(j);
                    System.out.println("refactorCompartment: isMatchReaction " + i + " j " + j);
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * check whether two compartments have the same ID
     *
     * @param compartmentOne compartment one
     * @param compartmentTwo compartment two
     * @return true if two compartments have the same ID, false otherwise
     */
    private boolean isMatchID(Compartment compartmentOne, Compartment compartmentTwo) {
        return compartmentOne.getId().equals(compartmentTwo.getId());
    }

    /**
     * check whether a compartment is already in this compartment list
     *
     * @param compartmentList the compartment list
     * @param compartment the input compartment
     * @return true if the compartment is already in the compartment list, false
     * otherwise
     */
    private boolean isThere(ListOf<Compartment> compartmentList, Compartment compartment) {
        for (Compartment sp : compartmentList) {
            if (sp.getId().equals(compartment.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * check whether a compartment having this ID is already in the list
     *
     * @param compartmentList the compartment list
     * @param name a compartment id
     * @return true if a compartment having this ID is in the list, false
     * otherwise
     */
    private boolean isThere(ListOf<Compartment> compartmentList, String name) {
        for (Compartment sp : compartmentList) {
            if (sp.getId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * synchronize a compartment in a model with matched one in the other model
     *
     * @param modelChange the related model
     * @param compartmentChange the new compartment
     * @param newId the ID of the compartment
     * @param newName the name of the compartment
     * @return true if the compartment is synchronized with that in the other
     * model
     */
    private boolean synchronize(Model modelChange, Compartment compartmentChange, String newId, String newName) {

        // Cloned before the ID changes so that the old ID is still available for every lookup
        // below.
        Compartment compartmentOld = compartmentChange.clone();
        //set the id
        compartmentChange.setId(newId);

        // Rules are only rewritten for a non-constant compartment, but initial assignments,
        // events, species and reactions are always rewritten.
        if (!compartmentChange.getConstant()) {
            if (modelChange.isSetListOfRules()) {
                for (Rule rule: modelChange.getListOfRules())  {
                    // An assignment or rate rule for the old id is the compartment's volume rule.
                    // JSBML's isCompartmentVolume would look the variable up after the rename and
                    // miss it.
                    if ((rule.isAssignment() || rule.isRate()) && ((ExplicitRule)rule).getVariable().equalsIgnoreCase(compartmentOld.getId())) {
                        ((ExplicitRule)rule).setVariable(newId);
                    }
                    try {
                    // A parse failure is swallowed, and the rule keeps its previous math.
                    rule.setMath(synchronizeMath(rule.getMathMLString(), compartmentOld, compartmentChange));
                    } catch (Exception e) {}
                }
            }
        }
        //initial assignments
        if (modelChange.isSetListOfInitialAssignments() && modelChange.getInitialAssignment(compartmentOld.getId()) != null) {
            // Only the initial assignment found under the old ID is retargeted.
            modelChange.getInitialAssignment(compartmentOld.getId()).setVariable(newId);
        }
        //events
        for (Event event: modelChange.getListOfEvents()) {
            for (EventAssignment eventAss: event.getListOfEventAssignments()) {
                if (eventAss.getVariable().equals(compartmentOld.getId())) {
                    eventAss.setVariable(newId);
                }
                try {
                // As with rules, a parse failure leaves this assignment's math unchanged.
                eventAss.setMath(synchronizeMath(eventAss.getMathMLString(), compartmentOld, compartmentChange));
                } catch (Exception e) {}
            }
        }
        for (Species sp : modelChange.getListOfSpecies()) {
            if (sp.getCompartment().equals(compartmentOld.getId())) {
                sp.setCompartment(newId);
            }
        }
        for (Reaction react : modelChange.getListOfReactions()) {
            if (react.getCompartment().equals(compartmentOld.getId())) {
                react.setCompartment(newId);
            }
            if (react.isSetKineticLaw()) {
                try {
                    react.getKineticLaw().setMath(synchronizeMath(react.getKineticLaw().getMathMLString(), compartmentOld, compartmentChange));
                } catch (Exception e) {
                }
                if (react.getKineticLaw().isSetNotes()) {
                    // Notes use the same text replacement as the math: only the old ID followed by
                    // a space is replaced.
                    try {
                        react.getKineticLaw().setNotes(react.getKineticLaw().getNotesString().replace(compartmentOld.getId() + " ", compartmentChange.getId() + " "));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }

    private boolean synchronizeMath(List<ASTNode> mathNodes, Compartment compartmentOld, Compartment compartmentChange) {
        for (ASTNode ast : mathNodes) {
            if (ast.isName()) {
                System.out.println("synchronize react:");
                if (ast.getVariable().equals(compartmentOld)) {
                    ast.setVariable(compartmentChange);
                }
            }
        }
        return true;
    }

    private ASTNode synchronizeMath(String math, Compartment compartmentOld, Compartment compartmentChange) {
        // This is plain text replacement on the MathML string. Only the old ID standing whole in a
        // <ci> element is rewritten, so "<ci> c1 </ci>" becomes "<ci> c2 </ci>", while
        // "<ci> vc1 </ci>" stays as it is. The result is parsed again, and a parse error reaches
        // the caller.
        return JSBML.readMathMLFromString(math.replace("<ci> " + compartmentOld.getId() + " </ci>", "<ci> " + compartmentChange.getId() + " </ci>"));
    }

    /**
     * generate a new ID different from all of IDs in both model one and model
     * two
     *
     * @param listOne the compartment list from model one
     * @param listTwo the compartment list from model two
     * @return the new ID
     */
    private String newID(ListOf<Compartment> listOne, ListOf<Compartment> listTwo) {
        // Draws random IDs until one appears in neither list. The loop does not end until such an
        // ID is found.
        String tempID = RandomString.getNext();
        while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
            tempID = RandomString.getNext();
        }
        return tempID;
    }

    /**
     * this function uses new IDs to replace conflict IDs, and does
     * synchronization
     *
     * @param modelOne first model
     * @param modelTwo second model
     * @param listOne compartment list one
     * @param listTwo compartment list two
     * @param i the i-th conflict
     * @param j the j-th conflict
     * @return whether both compartment one and two has been synchronized
     */
    private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<Compartment> listOne, ListOf<Compartment> listTwo, int i, int j) {
        System.out.println("refactorCompartment: removeConflict2" + listTwo.get(j).getId() + "--" + listOne.get(i).getId());
        // If model two's ID is still free in model one, model one's compartment takes it.
        // Otherwise, if model one's ID is free in model two, model two's compartment takes that.
        // If both IDs are taken, both compartments get one fresh ID.
        if (!isThere(listOne, listTwo.get(j))) {
            return synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), "");
        } else if (!isThere(listTwo, listOne.get(i))) {
            return synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), "");
        } else {
            String id = newID(listOne, listTwo);
            // synchronize always returns true, so the short-circuit never skips the second rename.
            return synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id);
        }
    }

    private boolean removeConflict(Model model, ListOf<Compartment> listOne, ListOf<Compartment> listTwo, Compartment compartment) {
        System.out.println("refactorCompartment: removeConflict1");
        // Gives the compartment in the given model a fresh ID that is unused in both lists.
        String id = newID(listOne, listTwo);

        return synchronize(model, compartment, id, id);
    }

    /**
     *
     * merge the two lists of compartments
     *
     * @param listOne compartment list one
     * @param listTwo compartment list two
     * @return the merged compartment list
     */
    protected ListOf<Compartment> merge(ListOf<Compartment> listOne, ListOf<Compartment> listTwo) {
        ListOf<Compartment> temp = new ListOf<Compartment>();
        ListOf<Compartment> duplicate = new ListOf<Compartment>();
        // The larger list is copied whole, and listTwo is used when the sizes are equal. Entries
        // of the other list are appended unless their ID is already present. For example, IDs
        // {a,b,c} and {b,d} give a,b,c,d with one duplicate.
        if (listOne.size() > listTwo.size()) {
            temp.addAll(listOne);
            for (int j = 0; j < listTwo.size(); j++) {
                boolean dup = false;
                for (int i = 0; i < listOne.size(); i++) {
                    if (listOne.get(i).getId().equals(listTwo.get(j).getId())) {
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
                    if (listOne.get(i).getId().equals(listTwo.get(j).getId())) {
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
        for (int i = 0; i < temp.size(); i++) {
            System.out.print("temp CP \t" + temp.get(i));
            // Prints a duplicate beside each of the first entries, up to the number of duplicates.
            if (i < duplicate.size()) {
                System.out.print("conflict CP \t" + duplicate.get(i) + "i:" + i);
            }
        }
        return temp;
    }

    /**
     * refactor the compartments from two models
     *
     * @param modelOne model one
     * @param modelTwo model two
     * @return always true
     */
    public boolean refactorCompartment(Model modelOne, Model modelTwo) {
        //the conflict list for compartment is that the ID is same, the compartments are different
        ListOf<Compartment> conflict = new ListOf<Compartment>();
        ListOf<Compartment> conflictDup = new ListOf<Compartment>();
        //the duplicate list for compartment is that the ID is same, the compartments are same
        ListOf<Compartment> duplicate = new ListOf<Compartment>();
        ListOf<Compartment> listOne = modelOne.getListOfCompartments();
        ListOf<Compartment> listTwo = modelTwo.getListOfCompartments();
        /**
         * matching compartments with different IDs are given a common ID;
         * compartments with the same ID that do not match get a new ID in
         * model two
         */
        for (int j = 0; j < listTwo.size(); j++) {
            for (int i = 0; i < listOne.size(); i++) {
                if (isMatchCompartment(modelOne, modelTwo, listOne.get(i), listTwo.get(j))) {
                    if (isMatchID(listOne.get(i), listTwo.get(j))) {
                        System.out.println("refactorCompartment: duplicate");
                        duplicate.add(listTwo.get(j));
                    } else {
                        conflictDup.add(listTwo.get(j));
                        removeConflict(modelOne, modelTwo, listOne, listTwo, i, j);
                    }
                } //in this scenario, if the IDs are matched
                else if (isMatchID(listOne.get(i), listTwo.get(j))) {
                    conflict.add(listTwo.get(j));
                    removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
                }
            }
        }

        System.out.println("refactorCompartment:" + modelOne.getVersion());
        return true;
    }

}
