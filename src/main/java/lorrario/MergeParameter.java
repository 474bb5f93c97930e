package lorrario;

import general.RandomString;

import java.util.List;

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
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Rule;
import org.sbml.jsbml.Species;

/**
 * This class takes two parameter lists
 * Finds the differences (duplicates and conflicts)
 * Performs required modifications to make the model valid SBML
 * Merge two parameter lists
 */
public class MergeParameter {
	Integer duplicates;

	public Integer getDuplicates() {
		return duplicates;
	}

	public void setDuplicates(Integer duplicates) {
		this.duplicates = duplicates;
	}

	/**
	 * Two parameters match when value, constant flag and units all agree; two unset values (NaN)
	 * agree too. The ID is compared separately by isMatchID.
	 */
	private boolean isMatchParameter(Parameter parameterOne, Parameter parameterTwo) {
		return ((parameterOne.getValue() == parameterTwo.getValue()
				|| Double.isNaN(parameterOne.getValue()) && Double.isNaN(parameterTwo.getValue()))
				&& parameterOne.getConstant() == parameterTwo
				.getConstant() && parameterOne.getUnits().equals(parameterTwo.getUnits()));
	}

	private boolean isMatchID(Parameter parameterOne, Parameter parameterTwo) {
		return (parameterOne.getId().equals(parameterTwo.getId()));
	}

	/**
	 * Matches by ID only, so a parameter with the same ID but a different value still counts as
	 * present.
	 */
	private boolean isThere(ListOf<Parameter> parameterList, Parameter parameter) {
		for (Parameter param : parameterList) {
			if (param.getId().equals(parameter.getId())) {
				return true;
			}
		}
		return false;
	}

	private boolean isThere(ListOf<Parameter> parameterList, String name) {
		for (Parameter param : parameterList) {
			if (param.getId().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Renames parameterChange in place to newId and newName, then rewrites every reference to its
	 * old ID within modelChange. Always returns true.
	 */
	private boolean synchronize(Model modelChange, Parameter parameterChange, String newId, String newName) {
		boolean assigned = false;
		// The clone keeps the old ID for the lookups below, after the live parameter has been
		// renamed.
		Parameter parameterOld = parameterChange.clone();
		parameterChange.setId(newId);
		parameterChange.setName(newName);
		// Search for references in Species
		for (Species sp : modelChange.getListOfSpecies()) {
			if (sp.isSetConversionFactor() && sp.getConversionFactor().equals(parameterOld.getId())) {
				sp.setConversionFactor(newId);
			}
		}
		// Search for references in Rules
		if (modelChange.isSetListOfRules()) {
			// Search for non-constant parameters in Rules
			if (!parameterChange.getConstant()) {
				// Only a non-constant parameter can be a rule's variable. When an assignment rule
				// targets it, assigned is set: SBML then allows no initial assignment below.
				Rule er = modelChange.getRule(parameterOld.getId());
				if (er != null) {
					if (er.isAssignment()) {
						assigned = true;
						((AssignmentRule) er).setVariable(newId);
					} else if (er.isRate()) {
						((RateRule) er).setVariable(newId);
					}
				}
			}
			// Search for math in Rules
			for (Rule rule : modelChange.getListOfRules()) {
				// Math is rewritten as MathML text and parsed again. If that throws, this rule
				// keeps its old math and the loop goes on.
				try {
					rule.setMath(synchronizeMath(rule.getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
		}
		// Search for references in InitialAssignments
		if (modelChange.isSetListOfInitialAssignments()) {
			// Search for non-constant parameters in InitialAssignments
			if (!assigned && modelChange.getInitialAssignment(parameterOld.getId()) != null) {
				modelChange.getInitialAssignment(parameterOld.getId()).setVariable(newId);
			}
			// Search for math in InitialAssignments
			for (InitialAssignment iAssign : modelChange.getListOfInitialAssignments()) {
				try {
					iAssign.setMath(synchronizeMath(iAssign.getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
		}
		// Search for references in Events
		for (Event event : modelChange.getListOfEvents()) {
			// Search in EventAssignments for variables and math
			for (EventAssignment eventAss : event.getListOfEventAssignments()) {
				if (eventAss.isSetVariable() && eventAss.getVariable().equals(parameterOld.getId())) {
					eventAss.setVariable(newId);
				}
				try {
					eventAss.setMath(synchronizeMath(eventAss.getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
			// Search in trigger for math
			if (event.isSetTrigger()) {
				try {
					event.getTrigger().setMath(
							synchronizeMath(event.getTrigger().getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
			// Search in delay for math
			if (event.isSetDelay()) {
				try {
					event.getDelay().setMath(
							synchronizeMath(event.getDelay().getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
			// Search in priority for math
			if (event.isSetPriority()) {
				try {
					event.getPriority().setMath(
							synchronizeMath(event.getPriority().getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
		}
		// Search for references in Reactions
		if (modelChange.isSetListOfReactions()) {
			for (Reaction react : modelChange.getListOfReactions()) {
				if (react.isSetKineticLaw()) {
					// Search in KineticLaw for math
					try {
						react.getKineticLaw().setMath(
								synchronizeMath(react.getKineticLaw().getMathMLString(), parameterOld, parameterChange));
					} catch (Exception e) {
					}
					if (react.getKineticLaw().isSetNotes()) {
						try {
							react.getKineticLaw().setNotes(
									react.getKineticLaw().getNotesString().replace(parameterOld.getId() + " ", parameterChange.getId() + " "));
						} catch (Exception e) {
						}
					}
					// TODO: LocalParameter conflict
				}
			}
		}
		// Search for references in FunctionDefinitions
		if (modelChange.isSetListOfFunctionDefinitions()) {
			for (FunctionDefinition fd : modelChange.getListOfFunctionDefinitions()) {
				// Search in fd for math
				try {
					fd.setMath(synchronizeMath(fd.getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
				// TODO: argument conflict
			}
		}
		// Search for references in Constraints
		if (modelChange.isSetListOfConstraints()) {
			for (Constraint cons : modelChange.getListOfConstraints()) {
				// Search in cons for math
				try {
					cons.setMath(synchronizeMath(cons.getMathMLString(), parameterOld, parameterChange));
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	private boolean synchronizeMath(List<ASTNode> mathNodes, Parameter parameterOld, Parameter parameterChange) {
		for (ASTNode ast : mathNodes) {
			if (ast.isName()) {

			}
		}
		return true;
	}

	/**
	 * Replaces only the old ID where it stands whole in a <ci> element. With old ID k1 and new ID
	 * p2, "<ci> k1 </ci>" becomes "<ci> p2 </ci>" and "<ci> kk1 </ci>" stays.
	 */
	private ASTNode synchronizeMath(String math, Parameter parameterOld, Parameter parameterChange) {
		return JSBML.readMathMLFromString(math.replace("<ci> " + parameterOld.getId() + " </ci>", "<ci> " + parameterChange.getId() + " </ci>"));
	}

	private String newID(ListOf<Parameter> listOne, ListOf<Parameter> listTwo) {
		// Draw random IDs until one is unused in both lists
		String tempID = RandomString.getNext();
		while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
			tempID = RandomString.getNext();
		}
		return tempID;
	}

	/**
	 * i indexes listOne and j indexes listTwo. The first parameter takes the second's ID and name
	 * if its own list lacks that ID. Failing that, the second takes the first's ID and name if its
	 * list lacks that ID. Otherwise both get one fresh ID.
	 */
	private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<Parameter> listOne,
			ListOf<Parameter> listTwo, int i, int j) {
		if (!isThere(listOne, listTwo.get(j))) {
			return synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName());
		} else if (!isThere(listTwo, listOne.get(i))) {
			return synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName());
		} else {
			String id = newID(listOne, listTwo);
			return (synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id));
		}
	}

	/**
	 * Always gives param a fresh ID, unused in both lists, and updates its references in model.
	 */
	protected boolean removeConflict(Model model, ListOf<Parameter> listOne, ListOf<Parameter> listTwo, Parameter param) {
		String id = newID(listOne, listTwo);
		return synchronize(model, param, id, id);
	}

	/**
	 * Starts from the longer list, or from listTwo on a tie, then appends entries from the other
	 * list whose ID is not yet present. With listOne {a,b,c} and listTwo {b,d}, the result is
	 * {a,b,c,d} and duplicates is 1.
	 */
	protected ListOf<Parameter> merge(ListOf<Parameter> listOne, ListOf<Parameter> listTwo) {
		printList(listOne);
		ListOf<Parameter> temp = new ListOf<Parameter>();
		ListOf duplicate = new ListOf();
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
		// Holds the count from the most recent merge call only.
		this.setDuplicates(duplicate.size());
		return temp;
	}

	private void printList(ListOf l) {
		for (int i = 0; i < l.size(); i++) {
			System.out.print(l.get(i));
		}
	}

	/**
	 * Compares every pair, with j over model two and i over model one. Renames take effect in the
	 * live lists, so later pairs see the new IDs. Always returns true.
	 */
	public boolean refactorParameter(Model modelOne, Model modelTwo) {
		ListOf conflict = new ListOf();
		ListOf conflictDup = new ListOf();
		ListOf duplicate = new ListOf();
		ListOf<Parameter> listOne = modelOne.getListOfParameters();
		ListOf<Parameter> listTwo = modelTwo.getListOfParameters();
		for (int j = 0; j < listTwo.size(); j++) {
			for (int i = 0; i < listOne.size(); i++) {
				// 1st Condition if Parameter1==Parameter 2(value, constant, units)
				if (isMatchParameter(listOne.get(i), listTwo.get(j))) {
					// 2nd condition on ID
					if (isMatchID(listOne.get(i), listTwo.get(j))) {
						// Duplicate Found
						duplicate.add(listTwo.get(j));
					} else {
						conflictDup.add(listTwo.get(j));
						// The arguments are swapped, so model two's parameter is renamed first
						// when it can take model one's ID, making the pair a duplicate.
						removeConflict(modelTwo, modelOne, listTwo, listOne, j, i);
					}
				}

				// IF ONLY ID IS SAME
				else if (isMatchID(listOne.get(i), listTwo.get(j))) {
					conflict.add(listTwo.get(j));
					// Same ID with different content, so model two's parameter gets a fresh ID.
					removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
				}
			}
		}
		return true;
	}
}
