/*
 * Merges two SBML models into a target model, one element kind at a time, and records which of the
 * second model's elements were skipped as duplicates. Each merge step follows the same path. If
 * the first model has none of that kind, every element of the second model is rebuilt on the
 * target. Otherwise the target is given a clone of the first model's list, and each element of the
 * second model is checked against the first model's list and either recorded in that kind's
 * duplicates list or rebuilt on the target by a private set method. The set methods create the
 * element through the target model's factory method and then copy fields across one by one.
 */
package lorrario;

import org.sbml.jsbml.AlgebraicRule;
import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.Constraint;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.FunctionDefinition;
import org.sbml.jsbml.InitialAssignment;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Rule;
import org.sbml.jsbml.SBase;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.UnitDefinition;

/**
 * One instance works on one set of three models; the duplicate lists it fills are overwritten by
 * each later call to the matching merge step.
 */
public class MergeElements {
	/**
	 * Target model. Every merge step either hands it a copy of modelOne's list or creates new
	 * elements on it, so modelOne itself is not changed.
	 */
	Model modelM;

	/**
	 * Source whose elements win on a clash: its lists are cloned into modelM and only read from.
	 */
	Model modelOne;

	/**
	 * Second source; an element of this model reaches modelM only when no element of modelOne
	 * matches it.
	 */
	Model modelTwo;

	/**
	 * Null until mergeUnitDefinitions runs; afterwards it holds modelTwo's unit definitions whose
	 * id was already used in modelOne, and is empty when there were none.
	 */
	ListOf duplicatesUD;

	ListOf duplicatesFD;

	ListOf duplicatesCompartment;

	/**
	 * Filled by mergeSpecies with modelTwo species whose id matched a species of modelOne.
	 */
	ListOf duplicatesSpecies;

	/**
	 * Rules are matched with equals on the whole rule, not by id, so this holds only modelTwo
	 * rules equal to one in modelOne.
	 */
	ListOf duplicatesRules;

	ListOf duplicatesReactions;

	ListOf duplicatesParameters;

	/**
	 * Initial assignments are matched by their variable, so this holds modelTwo assignments that
	 * target a symbol modelOne already assigns.
	 */
	ListOf duplicatesInsAssign;

	ListOf duplicatesEvent;

	Integer[] dups = new Integer[10];

	/**
	 * References are stored as given, without checks; all three must be non-null before any merge
	 * step runs, since every step calls methods on them.
	 */
	public MergeElements(Model modelM, Model modelOne, Model modelTwo) {
		this.modelM = modelM;
		this.modelOne = modelOne;
		this.modelTwo = modelTwo;
	}

	/**
	 * Each getter returns whatever the last merge step or setter left, which is null before the
	 * matching merge step has run.
	 */
	public ListOf getDuplicatesUD() {
		return duplicatesUD;
	}

	public void setDuplicatesUD(ListOf duplicatesUD) {
		this.duplicatesUD = duplicatesUD;
	}

	public ListOf getDuplicatesFD() {
		return duplicatesFD;
	}

	public void setDuplicatesFD(ListOf duplicatesFD) {
		this.duplicatesFD = duplicatesFD;
	}

	public ListOf getDuplicatesCompartment() {
		return duplicatesCompartment;
	}

	public void setDuplicatesCompartment(ListOf duplicatesCompartment) {
		this.duplicatesCompartment = duplicatesCompartment;
	}

	public ListOf getDuplicatesSpecies() {
		return duplicatesSpecies;
	}

	public void setDuplicatesSpecies(ListOf duplicatesSpecies) {
		this.duplicatesSpecies = duplicatesSpecies;
	}

	public ListOf getDuplicatesRules() {
		return duplicatesRules;
	}

	public void setDuplicatesRules(ListOf duplicatesRules) {
		this.duplicatesRules = duplicatesRules;
	}

	public ListOf getDuplicatesReactions() {
		return duplicatesReactions;
	}

	public void setDuplicatesReactions(ListOf duplicatesReactions) {
		this.duplicatesReactions = duplicatesReactions;
	}

	public ListOf getDuplicatesParameters() {
		return duplicatesParameters;
	}

	public void setDuplicatesParameters(ListOf duplicatesParameters) {
		this.duplicatesParameters = duplicatesParameters;
	}

	public ListOf getDuplicatesInsAssign() {
		return duplicatesInsAssign;
	}

	public void setDuplicatesInsAssign(ListOf duplicatesInsAssign) {
		this.duplicatesInsAssign = duplicatesInsAssign;
	}

	public ListOf getDuplicatesEvent() {
		return duplicatesEvent;
	}

	public void setDuplicatesEvent(ListOf duplicatesEvent) {
		this.duplicatesEvent = duplicatesEvent;
	}

	/**
	 * Merge the model one and two element list. For each element 1. Get the list from model one 2. Get the list from modelTwo 3. Add the
	 * element of list1 to the modelM 4. Check if all modelTwo elements are in model, if no then add it to the model
	 */
	public Model mergeAll() {

		// Each step writes into modelM, so calling mergeAll twice would add modelTwo's elements
		// again. Every merge method returns true, so these messages print only if that
		// changes.
		if (!mergeUnitDefinitions())
			System.out.println("Error on merging of UnitDefinitions");

		if (!mergeParameters())
			System.out.println("Error on merging of Parameters");

		if (!mergeSpecies())
			System.out.println("Error on merging of Species");

		if (!mergeInitialAssignments())
			System.out.println("Error on merging of InitialAssignments");

		if (!mergeRules())
			System.out.println("Error on merging of Rules");

		if (!mergeConstraints())
			System.out.println("Error on merging of Constraints");

		if (!mergeFunctionDefinitions())
			System.out.println("Error on merging of FunctionDefinitions");

		if (!mergeReactions())
			System.out.println("Error on merging of Reactions");

		if (!mergeEvents())
			System.out.println("Error on merging of Events");

		// Compartments are merged last. No step reads modelM or another step's result, so this
		// order changes only the sequence of printed lines, not which elements end up in the
		// model.
		if (!mergeCompartments())
			System.out.println("Error on merging of Compartments");

		// The returned model is the same object passed to the constructor, now holding the merged
		// lists.
		return modelM;
	}

	/**
	 * Example: if modelOne has units u1 and u2 and modelTwo has u2 and u3, modelM gets a clone of
	 * [u1, u2]. modelTwo's u2 goes into the duplicates list and u3 is rebuilt, giving [u1, u2,
	 * u3], where u2 keeps modelOne's definition.
	 */
	protected boolean mergeUnitDefinitions() {
		ListOf duplicate = new ListOf();

		// When modelOne is empty, modelM's own list is not replaced, so modelTwo's elements are
		// appended after anything modelM already held.
		if (0 == modelOne.getNumUnitDefinitions()) {
			if (0 < modelTwo.getNumUnitDefinitions())
				for (UnitDefinition ele : modelTwo.getListOfUnitDefinitions()) {
					if (setUnitDefinition(ele))
						System.out.println("UD " + ele + " is successfully set");
				}

		} else {
			// modelM is given a copy of modelOne's list, so modelOne's elements come first and
			// keep their order.
			modelM.setListOfUnitDefinitions(modelOne.getListOfUnitDefinitions().clone());
			if (0 < modelTwo.getNumUnitDefinitions()) {
				for (UnitDefinition ele2 : modelTwo.getListOfUnitDefinitions()) {
					boolean dup = false;
					// Only modelOne's list is searched, so two modelTwo entries that share an id
					// are both added to modelM.
					for (UnitDefinition ele1 : modelOne.getListOfUnitDefinitions()) {
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setUnitDefinition(ele2))
							System.out.println("UD " + ele2 + " is successfully set");

				}
			}
		}
		// The duplicates list is replaced on every call, so the getter reflects only the latest
		// merge.
		setDuplicatesUD(duplicate);
		return true;
	}

	/**
	 * createUnitDefinition adds the new element to modelM before its fields are set, so it sits in
	 * the list even while only partly filled. The print calls here have no line break, so they run
	 * together with the caller's success message on one output line.
	 */
	private boolean setUnitDefinition(UnitDefinition ele) {
		UnitDefinition tempEle = modelM.createUnitDefinition();
		System.out.print("listTwo UD id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		tempEle.setListOfUnits(ele.getListOfUnits());
		tempEle.setNotes(ele.getNotes());
		copyMetaId(ele, tempEle);
		// Level and version are read from the new element, so they show what it has inside modelM
		// rather than in modelTwo.
		System.out.print("listTwo UD l \t" + tempEle.getLevel() + " listTwo UD  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Same pattern as unit definitions, matching parameters by id. For example, with modelOne
	 * holding k1 and k2 and modelTwo holding k2 and k3, only k3 is created. modelTwo's k2 is
	 * recorded as a duplicate, so its value is dropped in favour of modelOne's.
	 */
	protected boolean mergeParameters() {
		ListOf duplicate = new ListOf();
		if (0 == modelOne.getNumParameters()) {
			if (0 < modelTwo.getNumParameters())
				for (Parameter ele : modelTwo.getListOfParameters()) {
					if (setParameters(ele))
						System.out.println("Param " + ele + " is successfully set");
				}

		} else {
			// These two lines print around the list copy, so the second appears only if
			// setListOfParameters returns normally.
			System.out.println("Param one ");
			modelM.setListOfParameters(modelOne.getListOfParameters().clone());
			System.out.println("Param one is successfully set");
			if (0 < modelTwo.getNumParameters()) {
				for (Parameter ele2 : modelTwo.getListOfParameters()) {
					boolean dup = false;
					for (Parameter ele1 : modelOne.getListOfParameters()) {
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setParameters(ele2))
							System.out.println("Param " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesParameters(duplicate);
		return true;
	}

	/**
	 * The value, the constant flag and the units are copied as they stand, so the new parameter
	 * keeps modelTwo's numbers even where modelM's units differ.
	 */
	private boolean setParameters(Parameter ele) {
		Parameter tempEle = modelM.createParameter();
		System.out.print("listTwo Param id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		tempEle.setValue(ele.getValue());
		tempEle.setConstant(ele.getConstant());
		tempEle.setUnits(ele.getUnits());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Param l \t" + tempEle.getLevel() + " listTwo Param  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Species are matched by id alone, so a modelTwo species sharing an id with modelOne is
	 * skipped even when it lies in another compartment.
	 */
	protected boolean mergeSpecies() {
		ListOf duplicate = new ListOf();

		if (0 == modelOne.getNumSpecies()) {
			if (0 < modelTwo.getNumSpecies())
				for (Species ele : modelTwo.getListOfSpecies())

					if (setSpecies(ele))
						System.out.println("Species " + ele + " is successfully set");

		} else {
			modelM.setListOfSpecies(modelOne.getListOfSpecies().clone());
			if (0 < modelTwo.getNumSpecies()) {
				for (Species ele2 : modelTwo.getListOfSpecies()) {
					boolean dup = false;
					for (Species ele1 : modelOne.getListOfSpecies()) {
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setSpecies(ele2))
							System.out.println("Species " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesSpecies(duplicate);
		return true;
	}

	private boolean setSpecies(Species ele) {

		// As with the other set methods, the species joins modelM's list when it is created,
		// before its compartment reference is filled in.
		Species tempEle = modelM.createSpecies();
		System.out.print("listTwo Species id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		// A species whose initial concentration is set keeps it as a concentration. Otherwise the
		// number from getValue is copied through setValue instead.
		if (ele.isSetInitialConcentration())
			tempEle.setInitialConcentration(ele.getInitialConcentration());
		else
			tempEle.setValue(ele.getValue());
		// The compartment is copied as an id string, so it names a compartment that
		// mergeCompartments must also bring into modelM.
		tempEle.setCompartment(ele.getCompartment());
		tempEle.setHasOnlySubstanceUnits(ele.getHasOnlySubstanceUnits());
		tempEle.setBoundaryCondition(ele.getBoundaryCondition());
		tempEle.setConstant(ele.getConstant());
		tempEle.setUnits(ele.getUnits());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Species l \t" + tempEle.getLevel() + " listTwo Species  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Initial assignments have no id of their own, so this step matches on the variable they
	 * assign.
	 */
	protected boolean mergeInitialAssignments() {
		ListOf duplicate = new ListOf();
		if (0 == modelOne.getNumInitialAssignments()) {
			if (0 < modelTwo.getNumInitialAssignments())
				for (InitialAssignment ele : modelTwo.getListOfInitialAssignments()) {
					if (setInitialAssignments(ele))
						System.out.println("InAssign " + ele + " is successfully set");
				}

		} else {
			modelM.setListOfInitialAssignments(modelOne.getListOfInitialAssignments().clone());
			if (0 < modelTwo.getNumInitialAssignments()) {
				for (InitialAssignment ele2 : modelTwo.getListOfInitialAssignments()) {
					boolean dup = false;
					for (InitialAssignment ele1 : modelOne.getListOfInitialAssignments()) {
						// Comparing variables means two assignments to the same symbol never both
						// reach modelM when the first comes from modelOne, even if their math
						// differs.
						if (ele1.getVariable().equals(ele2.getVariable())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setInitialAssignments(ele2))
							System.out.println("InAssign " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesInsAssign(duplicate);
		return true;
	}

	/**
	 * The new assignment gets the variable, the math, the metaid and the annotation; notes are not
	 * copied.
	 */
	private boolean setInitialAssignments(InitialAssignment ele) {

		InitialAssignment tempEle = modelM.createInitialAssignment();

		System.out.print("listTwo InAssign id \t" + ele.getVariable());
		tempEle.setVariable(ele.getVariable());
		tempEle.setMath(ele.getMath());
		copyMetaId(ele, tempEle);
		tempEle.setAnnotation(ele.getAnnotation());
		System.out.print("listTwo InAssign l \t" + tempEle.getLevel() + " listTwo InAssign  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Unlike most steps, rules are compared with equals. A modelTwo rule that assigns the same
	 * variable as a modelOne rule but with different math is therefore added as well.
	 */
	protected boolean mergeRules() {
		ListOf duplicate = new ListOf();

		if (0 == modelOne.getNumRules()) {
			if (0 < modelTwo.getNumRules())
				for (Rule ele : modelTwo.getListOfRules()) {
					if (setRules(ele))
						System.out.println("Rule " + ele + " is successfully set");
				}

		} else {
			modelM.setListOfRules(modelOne.getListOfRules().clone());
			if (0 < modelTwo.getNumRules()) {
				for (Rule ele2 : modelTwo.getListOfRules()) {
					boolean dup = false;
					for (Rule ele1 : modelOne.getListOfRules()) {
						if (ele1.equals(ele2)) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setRules(ele2))
							System.out.println("Rule " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesRules(duplicate);
		return true;
	}

	private boolean setRules(Rule ele) {

		System.out.print("listTwo Rule l \t" + ele.getLevel() + " listTwo Rule  v \t" + ele.getVersion());

		// The rule kind decides which factory method runs. isAssignment guards the cast to
		// AssignmentRule, and isRate guards the cast to RateRule below.
		if (ele.isAssignment()) {
			AssignmentRule eleAssign = (AssignmentRule) ele;
			// In this branch the new assignment rule gets the variable, the math, the metaid and
			// the annotation, but not the notes.
			AssignmentRule tempEle = modelM.createAssignmentRule();
			tempEle.setVariable(eleAssign.getVariable());
			tempEle.setMath(eleAssign.getMath());
			copyMetaId(eleAssign, tempEle);
			tempEle.setAnnotation(eleAssign.getAnnotation());

		} else {
			// Any rule that is neither an assignment nor a rate rule falls through to the
			// algebraic branch, which has no variable to copy.
			if (ele.isRate()) {
				RateRule tempEle = modelM.createRateRule();
				tempEle.setVariable(((RateRule) ele).getVariable());
				tempEle.setMath(ele.getMath());
				tempEle.setNotes(ele.getNotes());
				copyMetaId(ele, tempEle);
				tempEle.setAnnotation(ele.getAnnotation());

			} else {
				AlgebraicRule tempEle = modelM.createAlgebraicRule();
				tempEle.setMath(ele.getMath());
				tempEle.setNotes(ele.getNotes());
				copyMetaId(ele, tempEle);
				tempEle.setAnnotation(ele.getAnnotation());
				// Only the algebraic branch prints the level and version a second time, this time
				// those of the rule created in modelM.
				System.out.print("listTwo Rule l \t" + tempEle.getLevel() + " listTwo Rule  v \t" + tempEle.getVersion());
			}
		}
		return true;
	}

	/**
	 * Constraints are matched with equals. Matches are gathered in a local list only, since no
	 * field or setter exists for constraint duplicates.
	 */
	protected boolean mergeConstraints() {

		ListOf duplicate = new ListOf();

		if (0 == modelOne.getNumConstraints()) {
			if (0 < modelTwo.getNumConstraints())
				for (Constraint ele : modelTwo.getListOfConstraints())

					if (setConstraint(ele))
						System.out.println("Constraint " + ele + " is successfully set");

		} else {
			modelM.setListOfConstraints(modelOne.getListOfConstraints().clone());
			if (0 < modelTwo.getNumConstraints()) {
				for (Constraint ele2 : modelTwo.getListOfConstraints()) {
					boolean dup = false;
					for (Constraint ele1 : modelOne.getListOfConstraints()) {
						if (ele1.equals(ele2)) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setConstraint(ele2))
							System.out.println("Constraint " + ele2 + " is successfully set");
				}
			}
		}
		return true;
	}

	private boolean setConstraint(Constraint ele) {
		Constraint tempEle = modelM.createConstraint();
		// The message is copied first, where one is set. Constraints have no id, so the message and
		// math are what identify them.
		if (ele.isSetMessage())
			tempEle.setMessage(ele.getMessage());
		tempEle.setMath(ele.getMath());
		tempEle.setAnnotation(ele.getAnnotation());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Constraint l \t" + tempEle.getLevel() + " listTwo Constraint  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Same two-branch pattern as the other steps. When modelOne is empty, every modelTwo function
	 * definition is rebuilt without any duplicate check.
	 */
	protected boolean mergeFunctionDefinitions() {

		ListOf duplicate = new ListOf();

		if (0 == modelOne.getNumFunctionDefinitions()) {
			if (0 < modelTwo.getNumFunctionDefinitions())
				for (FunctionDefinition ele : modelTwo.getListOfFunctionDefinitions()) {
					if (setFunctionDefinition(ele))
						System.out.println("FunctionDefinition " + ele + " is successfully set");
				}

		} else {
			modelM.setListOfFunctionDefinitions(modelOne.getListOfFunctionDefinitions().clone());
			if (0 < modelTwo.getNumFunctionDefinitions()) {
				for (FunctionDefinition ele2 : modelTwo.getListOfFunctionDefinitions()) {
					boolean dup = false;
					for (FunctionDefinition ele1 : modelOne.getListOfFunctionDefinitions()) {
						// Matched by id. A new definition gets id, name, annotation, math and
						// metaId.
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setFunctionDefinition(ele2))
							System.out.println("FunctionDefinition " + ele2 + " is successfully set");
				}
			}
		}
		setDuplicatesFD(duplicate);
		return true;
	}

	private boolean setFunctionDefinition(FunctionDefinition ele) {
		FunctionDefinition tempEle = modelM.createFunctionDefinition();
		System.out.print("listTwo FunctionDefinition id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		tempEle.setMath(ele.getMath());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo FunctionDefinition l \t" + tempEle.getLevel() + " listTwo FunctionDefinition  v \t"
				+ tempEle.getVersion());
		return true;
	}

	/**
	 * Reactions are matched by id. A modelTwo reaction that uses an id already used in modelOne is
	 * dropped whole, including its kinetic law and species references.
	 */
	protected boolean mergeReactions() {

		ListOf duplicate = new ListOf();
		if (0 == modelOne.getNumReactions()) {
			if (0 < modelTwo.getNumReactions())
				for (Reaction ele : modelTwo.getListOfReactions()) {
					if (setReaction(ele))
						System.out.println("Reaction " + ele + " is successfully set");
				}

		} else {
			// The modelOne reaction list is cloned, so the reactions held in modelM are separate
			// objects from those in modelOne.
			modelM.setListOfReactions(modelOne.getListOfReactions().clone());
			if (0 < modelTwo.getNumReactions()) {
				for (Reaction ele2 : modelTwo.getListOfReactions()) {
					boolean dup = false;
					for (Reaction ele1 : modelOne.getListOfReactions()) {
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setReaction(ele2))
							System.out.println("Reaction " + ele2 + " is successfully set");
				}
			}
		}
		setDuplicatesReactions(duplicate);
		return true;
	}

	/**
	 * The id, name, annotation, fast flag and reversible flag are copied directly. The species
	 * references keep the species ids used in modelTwo, so these must be present in modelM for the
	 * reaction to resolve.
	 */
	private boolean setReaction(Reaction ele) {
		Reaction tempEle = modelM.createReaction();
		System.out.print("listTwo Reaction id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		tempEle.setFast(ele.getFast());
		// The new reaction gets copies of the kinetic law and the species-reference lists, so
		// modelTwo's reaction keeps its own.
		if (ele.isSetKineticLaw())
			tempEle.setKineticLaw(ele.getKineticLaw().clone());
		// The reactant, product and modifier lists are cloned whether or not they are empty.
		tempEle.setReversible(ele.getReversible());
		tempEle.setListOfReactants(ele.getListOfReactants().clone());
		tempEle.setListOfProducts(ele.getListOfProducts().clone());
		tempEle.setListOfModifiers(ele.getListOfModifiers().clone());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Reaction l \t" + tempEle.getLevel() + " listTwo Reaction  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Events are matched by id like reactions. An event from modelTwo with a clashing id is
	 * skipped along with its trigger and assignments.
	 */
	protected boolean mergeEvents() {

		ListOf duplicate = new ListOf();

		if (0 == modelOne.getNumEvents()) {
			if (0 < modelTwo.getNumEvents())
				for (Event ele : modelTwo.getListOfEvents()) {
					if (setEvents(ele))
						System.out.println("Event " + ele + " is successfully set");
				}

		} else {
			modelM.setListOfEvents(modelOne.getListOfEvents().clone());
			if (0 < modelTwo.getNumEvents()) {
				for (Event ele2 : modelTwo.getListOfEvents()) {
					boolean dup = false;
					for (Event ele1 : modelOne.getListOfEvents()) {
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setEvents(ele2))
							System.out.println("Event " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesEvent(duplicate);
		return true;
	}

	private boolean setEvents(Event ele) {
		// The event is added to modelM before its trigger is set, so an event whose source has no
		// trigger stays in modelM without one.
		Event tempEle = modelM.createEvent();
		System.out.print("listTwo Event id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		// Delay, priority and trigger are set only where the source has them.
		if (ele.isSetDelay())
			tempEle.setDelay(ele.getDelay());
		if (ele.isSetPriority())
			tempEle.setPriority(ele.getPriority());
		if (ele.isSetTrigger())
			tempEle.setTrigger(ele.getTrigger());
		// The event assignments list is passed across without cloning, unlike the reaction's
		// lists.
		tempEle.setListOfEventAssignments(ele.getListOfEventAssignments());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Event l \t" + tempEle.getLevel() + " listTwo Event  v \t" + tempEle.getVersion());
		return true;
	}

	/**
	 * Merging of the compartment element
	 */
	protected boolean mergeCompartments() {
		ListOf duplicate = new ListOf();
		// Check if there are any elements in modelOne.
		// If no elements then get all the elements from model two
		if (0 == modelOne.getNumCompartments()) {
			if (0 < modelTwo.getNumCompartments())
				for (Compartment ele : modelTwo.getListOfCompartments()) {
					if (setCompartment(ele))
						System.out.println("Compartment " + ele + " is successfully set");
				}

		} else {
			// The cloned list replaces whatever compartment list modelM held before this step.
			modelM.setListOfCompartments(modelOne.getListOfCompartments().clone());
			if (0 < modelTwo.getNumCompartments()) {
				for (Compartment ele2 : modelTwo.getListOfCompartments()) {
					boolean dup = false;
					for (Compartment ele1 : modelOne.getListOfCompartments()) {
						// Compartments are matched by id only, so size, dimensions and units play
						// no part in deciding a duplicate.
						if (ele1.getId().equals(ele2.getId())) {
							duplicate.add(ele2);
							dup = true;
							break;
						}
					}
					if (!dup)
						if (setCompartment(ele2))
							System.out.println("Compartment " + ele2 + " is successfully set");

				}
			}
		}
		setDuplicatesCompartment(duplicate);
		return true;
	}

	/**
	 * The compartment gets modelTwo's value, constant flag, size, spatial dimensions and units,
	 * each copied with no conversion.
	 */
	private boolean setCompartment(Compartment ele) {
		Compartment tempEle = modelM.createCompartment();
		System.out.print("listTwo Compartment id \t" + ele.getId());
		tempEle.setId(ele.getId());
		tempEle.setName(ele.getName());
		tempEle.setAnnotation(ele.getAnnotation());
		tempEle.setValue(ele.getValue());
		tempEle.setConstant(ele.getConstant());
		// setSize runs after setValue, so the size from getSize is the one the new compartment
		// ends up with.
		tempEle.setSize(ele.getSize());
		tempEle.setSpatialDimensions(ele.getSpatialDimensions());
		tempEle.setUnits(ele.getUnits());
		copyMetaId(ele, tempEle);
		System.out.print("listTwo Compartment l \t" + tempEle.getLevel() + " listTwo Compartment  v \t" + tempEle.getVersion());
		return true;
	}

	// A metaid is copied only where the source has one.
	private static void copyMetaId(SBase source, SBase target) {
		// Without this check an unset metaid would be copied onto the target; with it the target
		// keeps its default.
		if (source.isSetMetaId())
			target.setMetaId(source.getMetaId());
	}

}
