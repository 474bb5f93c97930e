package lorrario;

import general.RandomString;

import java.util.List;
import java.util.Objects;

import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.Constraint;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.EventAssignment;
import org.sbml.jsbml.FunctionDefinition;
import org.sbml.jsbml.InitialAssignment;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.ModifierSpeciesReference;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Rule;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.SpeciesReference;

import sbmlcompare.TwoSpeciesJob;

/**
 *
 * Class for detecting duplication and conflicts species. Merges species when possible.
 *
 */
public class MergeSpecies {

    //Variables
    Integer duplicates;
    /**
     * Both thresholds are passed unchanged to TwoSpeciesJob in isMatchName. The constructor always
     * overwrites these defaults.
     */
    int thresholdDistance = 6;
    double thresholdRatio = 0.7;

    //Constructor
    public MergeSpecies(int thresholdDistance, double thresholdRatio) {
        this.thresholdDistance = thresholdDistance;
        this.thresholdRatio = thresholdRatio;
    }

    //Getters and setters
    public Integer getDuplicates() {
        return duplicates;
    }

    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * Method for matching species by name similarity, constancy and boundary condition.
     */
    private boolean isMatchName(Species speciesOne, Species speciesTwo) {
        // A name match counts only when the constant and boundaryCondition flags also agree.
        // Species that differ in either flag are never treated as the same species.
        return new TwoSpeciesJob().execute(speciesOne, speciesTwo, thresholdDistance, thresholdRatio).isDecision()
                && speciesOne.getConstant() == speciesTwo.getConstant() && speciesOne.getBoundaryCondition() == speciesTwo.getBoundaryCondition();
    }

    /**
     * Method for matching id's of species by means of equality
     */
    private boolean isMatchID(Species speciesOne, Species speciesTwo) {
        // Objects.equals lets two unset ids compare equal instead of throwing.
        return Objects.equals(speciesOne.getId(), speciesTwo.getId());
    }

    /**
     * Method for checking if specie is in list of species.
     */
    private boolean isThere(ListOf<Species> speciesList, Species species) {
        for (Species sp : speciesList) {
            // Matches by id only. Name and other attributes are ignored.
            if (sp.getId().equals(species.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for checking if id is in list of species.
     */
    private boolean isThere(ListOf<Species> speciesList, String name) {
        for (Species sp : speciesList) {
            if (sp.getId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for changing the id of speciesChange to newId. It changes all entries of the old id in model. Moreover, if specie is variable in
     * rule it changes it
     * accordingly as well. 
     */
    private boolean synchronize(Model modelChange, Species speciesChange, String newId, String newName) {
        // The clone keeps the pre-rename id after setId on the next line. Every later lookup in
        // this method compares against that old id.
        Species speciesOld = speciesChange.clone();
        speciesChange.setId(newId);
        boolean assigned = false;
        for (Reaction react : modelChange.getListOfReactions()) {
            //Non-constant or boundary species
            if (!speciesOld.getConstant() || speciesOld.getBoundaryCondition()) {
                // Reactant and product references are rewritten only for non-constant or boundary
                // species, the only ones a reaction may change. Modifiers and the kinetic law are
                // rewritten for every species.
                for (SpeciesReference r : react.getListOfReactants()) { //If a specie is a variable in a reaction
                    if (r.getSpecies().equals(speciesOld.getId())) {
                        r.setSpecies(newId);
                    }
                }
                for (SpeciesReference p : react.getListOfProducts()) { //If a specie is a variable in a reaction
                    if (p.getSpecies().equals(speciesOld.getId())) {
                        p.setSpecies(newId);
                    }
                }
            }
            for (ModifierSpeciesReference m : react.getListOfModifiers()) { //If a specie is a variable in a reaction
                if (m.getSpecies().equals(speciesOld.getId())) {
                    m.setSpecies(newId);
                }
            }
            //If a specie is a variable in a math 
            if (react.isSetKineticLaw()) {
                try {
                    // The math is rewritten as MathML text and then re-parsed. If any step
                    // throws, the kinetic law keeps its previous math.
                    react.getKineticLaw().setMath(synchronizeMath(react.getKineticLaw().getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
                if (react.getKineticLaw().isSetNotes()) {
                    try {
                        react.getKineticLaw().setNotes(react.getKineticLaw().getNotesString().replace(speciesOld.getId() + " ", speciesChange.getId() + " "));
                    } catch (Exception e) {
                    }
                }
            }

        }
        //If a specie is a variable in a rule, it changes it
        if (modelChange.isSetListOfRules()) {
            // The rule targeting the old id is looked up only for non-constant species.
            if (!speciesChange.getConstant()) {
                Rule er = modelChange.getRule(speciesOld.getId());
                if (er != null) {
                    if (er.isAssignment()) {
                        // Records that an assignment rule targets this species, which then has no
                        // initial assignment to rename further down.
                        assigned = true;
                        ((AssignmentRule) er).setVariable(newId);
                    } else if (er.isRate()) {
                        ((RateRule) er).setVariable(newId);
                    }
                }
            }
            for (Rule rule : modelChange.getListOfRules()) {
                try {
                    // Every rule's math is rewritten, not only the rule targeting the species,
                    // because any rule may reference it.
                    rule.setMath(synchronizeMath(rule.getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
            }
        }
        //If a specie is a variable in an initial assignment, it changes it
        if (modelChange.isSetListOfInitialAssignments()) {
            // Skipped when an assignment rule already targeted the species, as SBML allows no
            // initial assignment beside it.
            if (!assigned) {
                if (modelChange.getInitialAssignment(speciesOld.getId()) != null) {
                    modelChange.getInitialAssignment(speciesOld.getId()).setVariable(newId);
                }
            }
            for (InitialAssignment iAssign : modelChange.getListOfInitialAssignments()) {
                try {
                    iAssign.setMath(synchronizeMath(iAssign.getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
            }
        }
        //If a specie is a variable in an event, it changes it
        if (modelChange.isSetListOfEvents()) {
            for (Event event : modelChange.getListOfEvents()) {

                for (EventAssignment eventAss : event.getListOfEventAssignments()) {
                    // Targets are matched by exact id, while the math of every assignment is
                    // rewritten regardless of its target.
                    if (eventAss.getVariable().equals(speciesOld.getId())) {
                        eventAss.setVariable(newId);
                    }
                    try {
                        eventAss.setMath(synchronizeMath(eventAss.getMathMLString(), speciesOld, speciesChange));
                    } catch (Exception e) {
                    }
                }

                try {
                    // Trigger, delay and priority each have their own try, so a failure on one
                    // does not stop the others from being rewritten.
                    event.getTrigger().setMath(synchronizeMath(event.getTrigger().getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }

                try {
                    event.getDelay().setMath(synchronizeMath(event.getDelay().getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }

                try {
                    event.getPriority().setMath(synchronizeMath(event.getPriority().getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
            }
        }

        //If a specie is a variable in a function definition, it changes it
        if (modelChange.isSetListOfFunctionDefinitions()) {
            for (FunctionDefinition fd : modelChange.getListOfFunctionDefinitions()) {
                try {
                    fd.setMath(synchronizeMath(fd.getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
            }
        }
        //If a specie is a variable a constraint, it changes it
        if (modelChange.isSetListOfConstraints()) {
            for (Constraint cons : modelChange.getListOfConstraints()) {
                try {
                    cons.setMath(synchronizeMath(cons.getMathMLString(), speciesOld, speciesChange));
                } catch (Exception e) {
                }
            }
        }

        // Always returns true, so callers cannot tell whether any rewrite threw.
        return true;
    }

    /**
     * Method for changing ID's in math when there is a variable.
     */
    private boolean synchronizeMath(List<ASTNode> mathList, Species speciesOld, Species speciesChange) {

        for (ASTNode ast : mathList) {
            if (ast.isName() && ast.getVariable().equals(speciesOld)) {
                ast.setVariable(speciesChange);
            }
        }

        return true;

    }

    private ASTNode synchronizeMath(String math, Species speciesOld, Species speciesChange) {

        // Replaces the old id only where it stands whole in a <ci> element. With old id "S1" and
        // new id "A", "<ci> S1 </ci>" becomes "<ci> A </ci>" and "<ci> XS1 </ci>" stays. The
        // result is parsed into a new ASTNode.
        return JSBML.readMathMLFromString(math.replace("<ci> " + speciesOld.getId() + " </ci>", "<ci> " + speciesChange.getId() + " </ci>"));

    }

    /**
     * Method for generating new ID based on randomly generated strings and their uniqueness in a list of species.
     */
    private String newID(ListOf<Species> listOne, ListOf<Species> listTwo) {
        // Draws until the id is free in both lists, so the result never clashes with a species id
        // in either model.
        String tempID = RandomString.getNext();
        while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
            tempID = RandomString.getNext();
        }

        return tempID;

    }

    /**
     * Method for handling duplicate ID's in list of species. It changes ID in a specie.
     */
    private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<Species> listOne, ListOf<Species> listTwo, int i, int j) {
        // If species j's id is free in list one, species i takes it. Otherwise, if species i's id
        // is free in list two, species j takes that. Otherwise both get one fresh id. Example: "A"
        // in one and "B" in two, with "B" absent from list one, gives "A" renamed to "B".
        if (!isThere(listOne, listTwo.get(j))) {
            return synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName());
        } else if (!isThere(listTwo, listOne.get(i))) {
            return synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName());

        } else {
            String id = newID(listOne, listTwo);
            // The && means model two is synchronized only if model one's call returns true, which
            // synchronize always does.
            return synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id);
        }
    }

    /**
     * Method for giving a species a new unique ID.
     */
    protected boolean removeConflict(Model model, ListOf<Species> listOne, ListOf<Species> listTwo, Species species) {
        // The given species moves to an id unused in either list, so only its own model changes.
        String id = newID(listOne, listTwo);
        return synchronize(model, species, id, id);

    }

    /**
     * Method for joining two lists of species into one based on various conditions.
     */
    protected ListOf<Species> merge(ListOf<Species> listOne, ListOf<Species> listTwo) {
        ListOf<Species> temp = new ListOf<>();
        ListOf<Species> duplicate = new ListOf<>();
        //If list one is bigger
        if (listOne.size() > listTwo.size()) {
            // The larger list is copied whole, and entries of the smaller list are added only if
            // their id is not already in the other list. Sizes 3 and 2 with one shared id give 4
            // entries and duplicates = 1.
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

        } //If list two is not smaller
        else {
            // Equal sizes land here, so on a tie list two's entry is kept for each shared id.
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

        // Counts id collisions only. Name similarity plays no part in merge.
        this.setDuplicates(duplicate.size());
        return temp;

    }

    /**
     * Method for detecting and changes duplicates and conflicts in lists of species.
     */
    public boolean refactorSpecies(Model modelOne, Model modelTwo) {
        ListOf<Species> conflict = new ListOf<>();
        ListOf<Species> conflictDup = new ListOf<>();
        ListOf<Species> duplicate = new ListOf<>();
        ListOf<Species> listOne = modelOne.getListOfSpecies();
        ListOf<Species> listTwo = modelTwo.getListOfSpecies();

        //Detecting and handling duplicates and conflicts between compared species
        for (int j = 0; j < listTwo.size(); j++) {
            for (int i = 0; i < listOne.size(); i++) {
                // A name match is tested before an id match. Same name with a different id
                // reconciles the pair through removeConflict(i, j). Same id with a different name
                // moves species j to a fresh id.
                if (isMatchName(listOne.get(i), listTwo.get(j))) {
                    if (!isMatchID(listOne.get(i), listTwo.get(j))) {

                        conflictDup.add(listTwo.get(j));
                        removeConflict(modelOne, modelTwo, listOne, listTwo, i, j);
                        // After a rename the scan of list one stops, so species j is reconciled
                        // with at most one species of list one.
                        break;
                    } else {
                        // No break here: the pair is only recorded and the scan of list one
                        // continues.
                        duplicate.add(listTwo.get(j));
                    }
                } else if (isMatchID(listOne.get(i), listTwo.get(j))) {
                    conflict.add(listTwo.get(j));
                    removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
                    break;
                }

            }
        }

        return true;
    }

}
