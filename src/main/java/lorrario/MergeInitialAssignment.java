/*
 * Compares the initial assignments of two SBML models by target variable and builds a merged
 * assignment list keyed by variable. When both models assign the same variable with different
 * math, isMatchID passes the model-two species or parameter of that id to MergeSpecies or
 * MergeParameter removeConflict. The two threshold fields reach only the MergeSpecies constructor.
 * merge fills the duplicates field that getDuplicates reads.
 */
package lorrario;

import org.sbml.jsbml.InitialAssignment;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;

public class MergeInitialAssignment {

	/**
	 * Holds the number of variable matches found by the most recent merge call; it stays null
	 * until merge has run.
	 */
	Integer duplicates;
	
	/**
	 * These two values are passed only to the MergeSpecies constructor in isMatchID; the
	 * no-argument constructor keeps 6 and 0.7.
	 */
	int thresholdDistance = 6;
	double thresholdRatio = 0.7;
	
	public MergeInitialAssignment(int thresholdDistance, double thresholdRatio) {
		this.thresholdDistance = thresholdDistance;
		this.thresholdRatio = thresholdRatio;
	}

	public MergeInitialAssignment() {}

	public Integer getDuplicates() {
		return duplicates;
	}

	public void setDuplicates(Integer duplicates) {
		this.duplicates = duplicates;
	}


	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							InitialAssignment ID Matching			**************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean isMatchID(Model modelOne, Model modelTwo,
			InitialAssignment initialAssignmentOne, InitialAssignment initialAssignmentTwo) {
		// Returns true only when both assignments target the same variable and their math trees
		// are equal; a different variable gives false at once, with no side effect.
		if (!initialAssignmentOne.getVariable().equals(initialAssignmentTwo.getVariable())) return false;

		if(initialAssignmentOne.getMath().equals(initialAssignmentTwo.getMath()))
			return true;
		
		// Same variable with different math: if the variable is a species in both models, model
		// two's species and both species lists go to MergeSpecies removeConflict; otherwise, if it
		// is a parameter in both, the same is done with MergeParameter. A variable that is neither
		// in both models changes nothing.
		if (modelOne.getSpecies(initialAssignmentOne.getVariable()) != null &&	
				modelTwo.getSpecies(initialAssignmentTwo.getVariable()) != null) {
			new MergeSpecies(thresholdDistance, thresholdRatio).removeConflict(modelTwo, modelOne.getListOfSpecies(), modelTwo.getListOfSpecies(), modelTwo.getSpecies(initialAssignmentTwo.getVariable()));
		} else if (modelOne.getParameter(initialAssignmentOne.getVariable()) != null &&	
				modelTwo.getParameter(initialAssignmentTwo.getVariable()) != null) {
			new MergeParameter().removeConflict(modelTwo, modelOne.getListOfParameters(), modelTwo.getListOfParameters(), modelTwo.getParameter(initialAssignmentTwo.getVariable()));
		}
		// The pair is reported as not matching whether or not a removeConflict call was made
		// above.
		return false;
	}

	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Refactor-Update						******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	//jika list one dan two overlap, masukan dalam list 3
	protected ListOf<InitialAssignment> merge(ListOf<InitialAssignment> listOne, ListOf<InitialAssignment> listTwo) {
		// Union keyed by target variable: the larger list is copied first, then the assignments of
		// the smaller list whose variable is not already assigned are added. Example: variables
		// {x,y} and {y,z} give x,y,z with one duplicate; equal sizes copy listTwo first.
		ListOf<InitialAssignment> temp = new ListOf<InitialAssignment>();
		ListOf<InitialAssignment> duplicate = new ListOf<InitialAssignment>();
		// larger list is copied to "temp", while smaller list is iterated.
		if (listOne.size() > listTwo.size()) {
			temp.addAll(listOne);
			for (int j=0; j< listTwo.size(); j++) {
				boolean dup = false;
				for (int i=0; i < listOne.size(); i++) {
					if (listOne.get(i).getVariable().equals(listTwo.get(j).getVariable())) {
						duplicate.add(listTwo.get(j));
						dup=true;
						break;
					}
				}
				if (!dup) {temp.add(listTwo.get(j));}
			}
		} else {
			temp.addAll(listTwo);
			for (int i=0; i< listOne.size(); i++) {
				boolean dup = false;
				for (int j=0; j < listTwo.size(); j++) {
					if (listOne.get(i).getVariable().equals(listTwo.get(j).getVariable()))  {
						duplicate.add(listOne.get(i));
						dup=true;
						break;
					}
				}
				if (!dup) {temp.add(listOne.get(i));}
			}
				
		}
		setDuplicates(duplicate.size());
		return temp;
	}


	//removing InitialAssignment conflict is done on the InitialAssignment level
	//list and species may be replaced on these level
	public boolean refactorInitialAssignment(Model modelOne, Model modelTwo) {
		// Every assignment of model two is tested against every assignment of model one, and each
		// test may call removeConflict through isMatchID, so later pairs see any changes made by
		// earlier ones.
		ListOf<InitialAssignment> duplicate = new ListOf<InitialAssignment>();

		ListOf<InitialAssignment> listOne = modelOne.getListOfInitialAssignments();
		ListOf<InitialAssignment> listTwo = modelTwo.getListOfInitialAssignments();
		for (int j=0; j < listTwo.size(); j++) {
			for (int i=0; i < listOne.size(); i++) {
				// make notes of all initialAssignments that are  IDENTICAL
				if (isMatchID (modelOne, modelTwo, listOne.get(i), listTwo.get(j))) {
					duplicate.add(listTwo.get(j));
				}
			}
		}
		// Always returns true; identical pairs are gathered only in the local list.
		System.out.println("refactorInitialAssignment:" + modelOne.getVersion());		
		return true;


	}
}
