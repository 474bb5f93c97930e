/*
 * Sorts a pair of rate rules, one from each of two SBML models, into duplicate or conflict.
 * refactorRule takes the rules at given positions, checks that both are rate rules, and compares
 * their math with isMatchRule and their variables with isMatchID. It passes a conflicting pair to
 * removeConflict, which picks the target variable through isThere and newID before calling
 * synchronize.
 */
package lorrario;

import general.RandomString;

import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Rule;

/**
 * This class takes two rateRule lists
 * Finds the differences (duplicates and conflicts)
 * Performs required modifications to make the model valid SBML
 * Merge two rateRule lists
 */
public class MergeRateRule {
	private boolean isMatchID(RateRule ruleOne, RateRule ruleTwo) {
		return (ruleOne.getVariable().equals(ruleTwo.getVariable()));
	}

	private boolean isBothRate(Rule ruleOne, Rule ruleTwo) {
		return (ruleOne.isRate() && ruleTwo.isRate());
	}

	/**
	 * Math matches when both rules lack it or both ASTs are equal; when only one rule has math,
	 * the empty first branch falls through to false.
	 */
	private boolean isMatchRule(Model modelOne, Model modelTwo, Rule ruleOne, Rule ruleTwo) {
		//TODO correct it for all patterns
		if (ruleOne.isSetMath() ^ ruleTwo.isSetMath()) {
		} else if (!ruleOne.isSetMath() || !ruleTwo.isSetMath() || ruleOne.getMath().equals(ruleTwo.getMath())) {
			return true;
		}
		return false;
	}

	/**
	 * Non-rate rules are skipped, so an assignment rule on the same variable does not count as a
	 * match.
	 */
	private boolean isThere(ListOf<Rule> ruleList, RateRule rule) {
		for (Rule r : ruleList) {
			if (r.isRate()
					&& ((RateRule) r).getVariable().equals(rule.getVariable())) {
				return true;
			}
		}
		return false;
	}

	private boolean isThere(ListOf<Rule> ruleList, String name) {
		for (Rule r : ruleList) {
			if (r.isRate()
					&& ((RateRule) r).getVariable().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private boolean synchronize(Model modelChange, RateRule ruleChange, String newId) {
		ruleChange.clone();
		return true;
	}

	private String newID(ListOf<Rule> listOne, ListOf<Rule> listTwo) {
		// Draw random IDs until one is unused in both lists
		String tempID = RandomString.getNext();
		while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
			tempID = RandomString.getNext();
		}
		return tempID;
	}

	/**
	 * Reuses an existing variable where it can: rOne takes rTwo's variable if listOne has no rate
	 * rule on it, else rTwo takes rOne's if listTwo lacks it, else both get a fresh ID from newID.
	 */
	private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<Rule> listOne,
			ListOf<Rule> listTwo, RateRule rOne, RateRule rTwo) {
		if (!isThere(listOne, rTwo)) {
			return synchronize(modelOne, rOne, rTwo.getVariable());
		} else if (!isThere(listTwo, rOne)) {
			return synchronize(modelTwo, rTwo, rOne.getVariable());
		} else {
			String id = newID(listOne, listTwo);
			return (synchronize(modelOne, rOne, id) &&
					synchronize(modelTwo, rTwo, id));
		}
	}

	protected boolean removeConflict(Model model, ListOf<Rule> listOne, ListOf<Rule> listTwo, RateRule rule) {
		String id = newID(listOne, listTwo);
		return (synchronize(model, rule, id));
	}

	/**
	 * Looks only at rule i of model one and rule j of model two, and returns true in every case.
	 */
	public boolean refactorRule(Model modelOne, Model modelTwo, int i, int j) {
		ListOf conflict = new ListOf();
		ListOf conflictDup = new ListOf();
		ListOf duplicate = new ListOf();
		ListOf<Rule> listOne = modelOne.getListOfRules();
		ListOf<Rule> listTwo = modelTwo.getListOfRules();
		if (isBothRate(listOne.get(i), listTwo.get(j))) {
			if (isMatchRule(modelOne, modelTwo, listOne.get(i), listTwo.get(j))) {
				// 2nd condition on ID
				if (isMatchID((RateRule) listOne.get(i), (RateRule) listTwo.get(j))) {
					// Duplicate Found
					duplicate.add(listTwo.get(j));
				} else {
					conflictDup.add(listTwo.get(j));
					// The arguments are swapped, so model two's rule is the first one offered a
					// rename.
					removeConflict(modelTwo, modelOne, listTwo, listOne, (RateRule) listTwo.get(j), (RateRule) listOne.get(i));
				}
			}
			// IF ONLY ID IS SAME
			else if (isMatchID((RateRule) listOne.get(i), (RateRule) listTwo.get(j))) {
				conflict.add(listTwo.get(j));
				// Same variable but different math: model two's rule gets a new ID that neither
				// list uses.
				removeConflict(modelTwo, listOne, listTwo, (RateRule) listTwo.get(j));
			}
		}
		System.out.println("refactorRule:" + modelOne.getVersion());
		return true;
	}
}
