/*
 * Compares the function definitions of two SBML models, renames definitions whose ids clash, and
 * builds a merged definition list keyed by id. refactorFunctionDefinition checks every pair across
 * the two models: equal math with different ids, or equal ids with different math, leads to
 * removeConflict. removeConflict renames through synchronize, which also rewrites the kinetic-law
 * MathML of the model's reactions so that they use the new id. merge fills the duplicates field
 * that getDuplicates reads.
 */
package lorrario;

import general.RandomString;

import java.util.Iterator;
import java.util.List;

import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.FunctionDefinition;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;

public class MergeFunctionDefinition {  

	/**
	 * Holds the number of id matches found by the most recent merge call; it stays null until
	 * merge has run.
	 */
	Integer duplicates;

	public Integer getDuplicates() {
		return duplicates;
	}

	public void setDuplicates(Integer duplicates) {
		this.duplicates = duplicates;
	}

	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Function Definition matching		******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean isMatchFunctionDefinition(FunctionDefinition functionDefinitionOne, FunctionDefinition functionDefinitionTwo) {
		// Two definitions match when their math trees are equal; ids and names play no part, so
		// the same formula under two ids counts as identical.
		return (functionDefinitionOne.getMath().equals(functionDefinitionTwo.getMath()));
	}
	
	
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Function Definition ID matching		**************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean isMatchID(FunctionDefinition functionDefinitionOne, FunctionDefinition functionDefinitionTwo) {
		// Only ids are compared here, whereas events must also agree on name.
		return functionDefinitionOne.getId().equals(functionDefinitionTwo.getId());
	}
	private boolean isThere(ListOf<FunctionDefinition> functionDefinitionList, FunctionDefinition functionDefinition) {
		// Both isThere overloads scan by id; this one tests whether the given definition's id
		// already occurs in the list.
		Iterator<FunctionDefinition> iterator = functionDefinitionList.iterator();
		FunctionDefinition fd;
		while(iterator.hasNext()) {
			fd = iterator.next();
			if(fd.getId().equals(functionDefinition.getId()))
				return true;
		}
			
		return false;
	}
	private boolean isThere(ListOf<FunctionDefinition> functionDefinitionList, String name) {
		Iterator<FunctionDefinition> iterator = functionDefinitionList.iterator();
		FunctionDefinition fd;
		while(iterator.hasNext()) {
			fd = iterator.next();
			if(fd.getId().equals(name))
				return true;
		}
			
		return false;
	}
	

	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Refactor-Update					******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean synchronize (Model modelChange, FunctionDefinition functionDefinitionChange, String newId, String newName) {
		// The clone keeps the old id after the rename below, so the MathML rewrite knows which id
		// to replace.
		FunctionDefinition functionDefinitionOld = functionDefinitionChange.clone();
		functionDefinitionChange.setId(newId);
		functionDefinitionChange.setName(newName);		

		// Each reaction's kinetic-law math is written out as MathML, the old id is replaced with
		// the new one inside ci elements, and the text is parsed back and set. Any exception
		// during this is caught, and that reaction's law keeps its earlier math; the method
		// returns true in every case.
		Iterator<Reaction> iterator = modelChange.getListOfReactions().iterator();
		Reaction react;
		while(iterator.hasNext()) {
			react = iterator.next();
			try {
				react.getKineticLaw().setMath(JSBML.readMathMLFromString(synchronizeMath(react.getKineticLaw().getMathMLString(), 
						functionDefinitionOld, functionDefinitionChange)));
			}catch(Exception e) {}
		}
			
		return true;
	}
	
	/**
	 * Walks only the nodes in the given list, without descending into their children, and points
	 * each name node that refers to the old definition at the renamed one; always returns true.
	 */
	private boolean synchronizeMath(List<ASTNode> mathNodes, FunctionDefinition functionDefinitionOld, FunctionDefinition functionDefinitionChange) {
		Iterator<ASTNode> iterator = mathNodes.iterator();
		ASTNode ast;
		while(iterator.hasNext()){
			ast = iterator.next();
			if(ast.isName()) {
				if(ast.getVariable().equals(functionDefinitionOld))
					ast.setVariable(functionDefinitionChange);
			}
		}
		return true;
	}
	
	/**
	 * The pattern needs exactly one space on each side of the id inside ci. Example: old id f1 and
	 * new id k turn "<ci> f1 </ci>" into "<ci> k </ci>", but "<ci>f1</ci>" is left as it is.
	 */
	private String synchronizeMath(String math, FunctionDefinition functionDefinitionOld, FunctionDefinition functionDefinitionChange) {
		// Text replacement of the old id where it stands whole in a <ci> element of the MathML string.
		return math.replace("<ci> " + functionDefinitionOld.getId() + " </ci>", "<ci> " + functionDefinitionChange.getId() + " </ci>");
	}
	
	private String newID(ListOf<FunctionDefinition> listOne, ListOf<FunctionDefinition> listTwo) {
		// Draws random strings until one is not the id of any definition in either list.
		String tempID = RandomString.getNext();
		while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
			tempID = RandomString.getNext();
		}
		return tempID;
	}
	
	private boolean removeConflict (Model modelOne, Model modelTwo, ListOf<FunctionDefinition> listOne, ListOf<FunctionDefinition> listTwo, int i, int j) {
		// Resolves the pair the same way as for events: the first entry takes the second's id if
		// that id is free in the first list; failing that, the reverse; failing both, both get a
		// fresh id. Each rename also rewrites the kinetic laws of the model passed with the
		// renamed definition.
		if (!isThere (listOne, listTwo.get(j))) {
			return (synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName()));
		} else if (!isThere (listTwo, listOne.get(i))) {
			return (synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName()));
		} else {
			String id = newID (listOne, listTwo);
			return (synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id));
		}
	}
	
	private boolean removeConflict (Model model, ListOf<FunctionDefinition> listOne, ListOf<FunctionDefinition> listTwo, FunctionDefinition functionDefinition) {
		// Gives the definition a fresh id, also used as its name, and rewrites that model's
		// kinetic laws to the new id.
		String id = newID (listOne, listTwo);
		return (synchronize(model, functionDefinition, id, id));
	}
	

	//jika list one dan two overlap, masukan dalam list 3
	protected ListOf<FunctionDefinition> merge(ListOf<FunctionDefinition> listOne, ListOf<FunctionDefinition> listTwo) {
		// Union keyed by id, as in the event merge: the larger list is copied first, then the
		// unmatched entries of the smaller one are added. Example: ids {f,g} and {g} give f,g with
		// one duplicate; equal sizes copy listTwo first.
		ListOf<FunctionDefinition> temp = new ListOf<FunctionDefinition>();
		ListOf<FunctionDefinition> duplicate = new ListOf<FunctionDefinition>();
		// larger list is copied to "temp", while smaller list is iterated.
		if (listOne.size() > listTwo.size()) {
			temp.addAll(listOne);
			for (int j=0; j< listTwo.size(); j++) {
				boolean dup = false;
				for (int i=0; i < listOne.size(); i++) {
					if (listOne.get(i).getId().equals(listTwo.get(j).getId())) {
						duplicate.add(listTwo.get(j));
						dup=true;
						break;
					}
				}
				if (!dup) temp.add(listTwo.get(j));
			}
		} else {
			temp.addAll(listTwo);
			for (int i=0; i< listOne.size(); i++) {
				boolean dup = false;
				for (int j=0; j < listTwo.size(); j++) {
					if (listOne.get(i).getId().equals(listTwo.get(j).getId())) {
						duplicate.add(listOne.get(i));
						dup=true;
						break;
					}
				}
				if (!dup) temp.add(listOne.get(i));
			}

		}
		setDuplicates(duplicate.size());
		return temp;
	}


	public boolean refactorFunctionDefinition (Model modelOne, Model modelTwo) {
		// Every definition of model two is compared with every definition of model one, and
		// renames made inside the loop are seen by later pairs.
		ListOf<FunctionDefinition> conflict = new ListOf<FunctionDefinition>();
		ListOf<FunctionDefinition> conflictDup = new ListOf<FunctionDefinition>();
		ListOf<FunctionDefinition> duplicate = new ListOf<FunctionDefinition>();
		
		ListOf<FunctionDefinition> listOne = modelOne.getListOfFunctionDefinitions();
		ListOf<FunctionDefinition> listTwo = modelTwo.getListOfFunctionDefinitions();
		for (int j=0; j < listTwo.size(); j++) {
			for (int i=0; i < listOne.size(); i++) {
				// make notes of all functionDefinitions that are  IDENTICAL
				if (isMatchFunctionDefinition(listOne.get(i), listTwo.get(j))) {
					if (isMatchID (listOne.get(i), listTwo.get(j))) {
						duplicate.add(listTwo.get(j));
					} else {
						// Here the model-two definition takes the model-one id if that id is
						// unused in model two, and model two's reactions are rewritten; failing
						// that, the model-one definition takes the model-two id and model one's
						// reactions are rewritten.
						conflictDup.add(listTwo.get(j));
						// Models, lists and indices are passed swapped, so the "one" side inside
						// removeConflict is this model-two entry and its model.
						removeConflict(modelTwo, modelOne, listTwo, listOne, j, i);
					}
				}
				// search for all functionDefinitions that has the same function definition ID, but different identity
				else if (isMatchID (listOne.get(i), listTwo.get(j))) {
					// Reached only when the math differs but the ids are equal: the model-two
					// definition gets a fresh id and model two's kinetic laws are rewritten to use
					// it.
					conflict.add(listTwo.get(j));
					removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
				}
			}
		}
		// Always returns true; the effect is seen in the renamed definitions and the rewritten
		// kinetic laws.
		System.out.println("refactorFunctionDefinition:" + modelOne.getVersion());
		return true;

	}


}
