package lorrario;

import general.RandomString;

import java.util.ArrayList;

import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.LocalParameter;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.Unit;
import org.sbml.jsbml.UnitDefinition;

/**
 *
 * Class for detecting duplication and conflicts unit definitions. Merges unit definitions when possible.
 *
 */
public class MergeUnitDefinition {

    //Variables
    ArrayList distance = new ArrayList();
    ArrayList ratio = new ArrayList();
    int i = 0;
    int level;
    int version;

    //Constructor
    public MergeUnitDefinition(int level, int version) {

        this.level = level;
        this.version = version;

    }

    //Getters and setters
    public ArrayList getDistance() {
        return distance;
    }

    public void setDistance(ArrayList distance) {
        this.distance = distance;
    }

    public ArrayList getRatio() {
        return ratio;
    }

    public void setRatio(ArrayList ratio) {
        this.ratio = ratio;
    }

    /**
     * Method for matching unit definitions by getting all matches between particular units of two unit definitions.
     */
    private boolean isMatchUnitDefinition(UnitDefinition unitDefinitionOne, UnitDefinition unitDefinitionTwo) {
        // Definitions with different unit counts can never match, so this returns before the
        // pairwise search.
        if (unitDefinitionOne.getNumUnits() != unitDefinitionTwo.getNumUnits()) {
            return false;
        } else {

            // Every unit of the first definition must equal some unit of the second, with order
            // ignored. {metre, second^-1} matches {second^-1, metre}.
            for (Unit unitOne : unitDefinitionOne.getListOfUnits()) {
                boolean found = false;
                for (Unit unitTwo : unitDefinitionTwo.getListOfUnits()) {

                    if (unitOne.equals(unitTwo)) { //If unit matches then there is duplicate
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Method for matching ID's of unit definitions by means of equality
     */
    private boolean isMatchID(UnitDefinition unitDefinitionOne, UnitDefinition unitDefinitionTwo) {
        return (unitDefinitionOne.getId().equals(unitDefinitionTwo.getId()));
    }

    /**
     * Method for checking if there is unitDefinition in unitDefinitionList
     */
    private boolean isThere(ListOf<UnitDefinition> unitDefinitionList, UnitDefinition unitDefinition) {
        for (UnitDefinition ud : unitDefinitionList) {
            if (ud.getId().equals(unitDefinition.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for checking if there is unit definition id in unit definition list
     */
    private boolean isThere(ListOf<UnitDefinition> unitDefinitionList, String name) {
        for (UnitDefinition ud : unitDefinitionList) {
            if (ud.getId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method changing ID of unit definition. Changes all occurrences in model
     */
    private boolean synchronize(Model modelChange, UnitDefinition unitDefinitionChange, String newId, String newName) {

        // The definition is renamed first, because JSBML takes as units only the id of an existing
        // unit definition. Every reference is compared with the old id.
        String oldId = unitDefinitionChange.getId();
        unitDefinitionChange.setId(newId);
        // On the fresh-id paths the name is set to the same random string as the id.
        unitDefinitionChange.setName(newName);
        for (Species sp : modelChange.getListOfSpecies()) {
            if (sp.getSubstanceUnits().equals(oldId)) { //If a species uses the unit definition, change it 
                sp.setSubstanceUnits(newId);
            }
        }

        for (Parameter param : modelChange.getListOfParameters()) {
            if (param.getUnits().equals(oldId)) { //If a parameter uses the unit definition, change it 
                param.setUnits(newId);
            }
        }

        for (Compartment comp : modelChange.getListOfCompartments()) {
            if (comp.getUnits().equals(oldId)) { //If a compartment uses the unit definition, change it 
                comp.setUnits(newId);
            }
        }
        
        for(Reaction react:modelChange.getListOfReactions()){
            // A reaction without a kinetic law has no local parameters to update.
            if (!react.isSetKineticLaw()) {
                continue;
            }
            for(LocalParameter lParam: react.getKineticLaw().getListOfLocalParameters()) {
                if (lParam.getUnits().equals(oldId)) { //If a local parameter uses the unit definition, change it 
                    lParam.setUnits(newId);
                }
            }
        }

        return true;
    }

    /**
     * Method for generating new ID based on randomly generated strings and their uniqueness in a list of unit definitions.
     */
    private String newID(ListOf<UnitDefinition> listOne, ListOf<UnitDefinition> listTwo) {
        // Draws until the id is free in both lists of unit definitions.
        String tempID = RandomString.getNext();
        while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
            tempID = RandomString.getNext();
        }

        return tempID;

    }

    /**
     * Method for synchronization of conflicts between id's of unit definitions
     */
    private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<UnitDefinition> listOne, ListOf<UnitDefinition> listTwo, int i, int j) {
        // Same three-way choice as for species: take the other side's id if it is free, otherwise
        // offer this id, otherwise use a fresh id for both.
        if (!isThere(listOne, listTwo.get(j))) {
            return synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName());
        } else if (!isThere(listTwo, listOne.get(i))) {
            return synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName());

        } else {
            String id = newID(listOne, listTwo);
            return synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id);
        }
    }

    /**
     * Method for changing id of unit definition in list of unit definitions
     */
    private boolean removeConflict(Model model, ListOf<UnitDefinition> listOne, ListOf<UnitDefinition> listTwo, UnitDefinition unitDefinition) {
        String id = newID(listOne, listTwo);
        return synchronize(model, unitDefinition, id, id);

    }

    /**
     * Method for detecting and changing duplicates and conflicts between unit definitions
     */
    public boolean refactorUnitDefinition(Model modelOne, Model modelTwo) {
        ListOf<UnitDefinition> conflict = new ListOf();
        ListOf<UnitDefinition> conflictDup = new ListOf();
        ListOf<UnitDefinition> duplicate = new ListOf();
        ListOf<UnitDefinition> listOne = modelOne.getListOfUnitDefinitions();
        ListOf<UnitDefinition> listTwo = modelTwo.getListOfUnitDefinitions();
        for (int j = 0; j < listTwo.size(); j++) {
            for (int i = 0; i < listOne.size(); i++) {
                // Unlike species, there is no break. Each definition of list two is compared with
                // every definition of list one, even after a rename.
                if (isMatchUnitDefinition(listOne.get(i), listTwo.get(j))) {
                    if (isMatchID(listOne.get(i), listTwo.get(j))) {

                        duplicate.add(listTwo.get(j));

                    } else {
                        conflictDup.add(listTwo.get(j));
                        // Models, lists and indices are swapped. Model two's definition takes
                        // model one's id if that id is free in list two. Otherwise model one's
                        // definition takes model two's id. Otherwise both get a fresh id.
                        removeConflict(modelTwo, modelOne, listTwo, listOne, j, i);
                    }
                } else if (isMatchID(listOne.get(i), listTwo.get(j))) {
                    conflict.add(listTwo.get(j));
                    // Same id but different units: model two's definition moves to a fresh id.
                    removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
                }
            }
        }
        System.out.println("refactorUnitDefinition:" + modelOne.getVersion());
        return true;
    }

}
