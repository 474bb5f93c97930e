/*
 * Compares the events of two SBML models, renames events whose ids clash, and separately builds a
 * merged event list keyed by id. refactorEvent checks every pair of events across the two models,
 * using isMatchEvent for content and isMatchID for id and name, and resolves each clash through
 * removeConflict. removeConflict renames events in place through synchronize, and fresh ids come
 * from newID. merge builds the union of two lists and stores how many entries it dropped in the
 * duplicates field, which getDuplicates reads afterward.
 */
package lorrario;

import general.RandomString;

import org.sbml.jsbml.Delay;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.EventAssignment;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Priority;
import org.sbml.jsbml.Trigger;

public class MergeEvent {

	/**
	 * Holds the number of id matches found by the most recent merge call; it stays null until
	 * merge has run, and refactorEvent never sets it.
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
	/******************************							Event matching					******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean isMatchEvent(Event eventOne, Event eventTwo) {
		// Each optional part (trigger, priority, delay, assignment list) must be set on both
		// events or on neither; the XOR test rejects a pair where only one has it, so an event
		// with a delay never matches one without. Parts set on both are then compared by the
		// helpers below, and the useValuesFromTriggerTime flags must also agree.
		if (eventOne.isSetTrigger() ^ eventTwo.isSetTrigger()) {
			return false;
		} else if (eventOne.isSetTrigger() && eventTwo.isSetTrigger()) {
			if (!isMatchTrigger(eventOne.getTrigger(), eventTwo.getTrigger())) {
				return false;
			}
		}
		if (eventOne.isSetPriority() ^ eventTwo.isSetPriority()) {
			return false;
		} else if (eventOne.isSetPriority() && eventTwo.isSetPriority()) {
			if (!isMatchPriority(eventOne.getPriority(), eventTwo.getPriority())) {
				return false;
			}
		}
		if (eventOne.isSetDelay() ^ eventTwo.isSetDelay()) {
			return false;
		} else if (eventOne.isSetDelay() && eventTwo.isSetDelay()) {
			if (!isMatchDelay(eventOne.getDelay(), eventTwo.getDelay())) {
				return false;
			}
		}
		if (eventOne.isSetListOfEventAssignments() ^ eventTwo.isSetListOfEventAssignments()) {
			return false;
		} else if (eventOne.isSetListOfEventAssignments() && eventTwo.isSetListOfEventAssignments()) {
			if (!isMatchEventAssignment(eventOne.getListOfEventAssignments(), eventTwo.getListOfEventAssignments())) {
				return false;
			}
		}
		if (eventOne.getUseValuesFromTriggerTime() != eventTwo.getUseValuesFromTriggerTime()) {
			return false;
		}
		return true;
	}
	private boolean isMatchTrigger(Trigger triggerOne, Trigger triggerTwo) {
		// Only the initialValue and persistent flags are compared; the trigger math is not looked
		// at. Two flags agree when both are unset, or both are set to the same value.
		return (triggerOne.isSetInitialValue() == triggerTwo.isSetInitialValue()
			&& (!triggerOne.isSetInitialValue() || triggerOne.getInitialValue() == triggerTwo.getInitialValue())
			&& triggerOne.isSetPersistent() == triggerTwo.isSetPersistent()
			&& (!triggerOne.isSetPersistent() || triggerOne.getPersistent() == triggerTwo.getPersistent()));
	}
	/**
	 * Priority math trees are compared with equals; isMatchEvent reaches this only when both
	 * events have a priority.
	 */
	private boolean isMatchPriority(Priority priorityOne, Priority priorityTwo) {
		return (priorityOne.getMath().equals(priorityTwo.getMath()));
	}
	/**
	 * Compared the same way as priority, and only when both events have a delay.
	 */
	private boolean isMatchDelay(Delay delayOne, Delay delayTwo) {
		return (delayOne.getMath().equals(delayTwo.getMath()));
	}
	/**
	 * Checks only that every variable assigned in the first list is also assigned somewhere in the
	 * second; the assigned math is not compared and the test runs one way. Example: first list
	 * {x}, second {x, y} gives true; swapped, y is not found and the result is false. An empty
	 * first list gives true.
	 */
	private boolean isMatchEventAssignment(ListOf<EventAssignment> eventAssignmentListOne, ListOf<EventAssignment> eventAssignmentListTwo) {
		for (EventAssignment ea1 : eventAssignmentListOne) {
			boolean found = false;
			for (EventAssignment ea2 : eventAssignmentListTwo) {
				if (ea1.getVariable().equals(ea2.getVariable())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Event ID matching					******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean isMatchID(Event eventOne, Event eventTwo) {
		// Both id and name must be equal, so identical events that share an id but differ in name
		// take the rename path in refactorEvent.
		return (eventOne.getId().equals(eventTwo.getId()) && eventOne.getName().equals(eventTwo.getName()));
	}
	private boolean isThere(ListOf<Event> eventList, Event event) {
		// Both isThere overloads look only at event ids; this one tests whether the given event's
		// id already occurs in the list.
		for (Event sp : eventList) if (sp.getId().equals(event.getId())) return true;
		return false;
	}
	private boolean isThere(ListOf<Event> eventList, String name) {
		for (Event sp : eventList) if (sp.getId().equals(name)) return true;
		return false;
	}

	
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	/******************************							Refactor-Update					******************************************/
	/*****************************************************************************************************************************************************/
	/*****************************************************************************************************************************************************/
	private boolean synchronize (Model modelChange, Event eventChange, String newId, String newName) {
		// Renames the event in place, writing the name along with the id; it always returns true,
		// so callers joining two calls with && run both.
		eventChange.setId(newId);
		eventChange.setName(newName);
		return true;
	}
	private String newID (ListOf<Event> listOne, ListOf<Event> listTwo) {
		// Draws random strings until one is not the id of any event in either list.
		String tempID = RandomString.getNext();
		while (isThere(listOne, tempID) || isThere(listTwo, tempID)) {
			tempID = RandomString.getNext();
		}
		return tempID;
	}
	private boolean removeConflict (Model modelOne, Model modelTwo, ListOf<Event> listOne, ListOf<Event> listTwo, int i, int j) {
		// Makes the pair share one id: if the second entry's id is free in the first list, the
		// first entry takes the second's id and name; otherwise, if the first entry's id is free
		// in the second list, the second entry takes the first's. Only when both ids are already
		// used on the other side do both get one fresh id, also used as the name.
		if (!isThere (listOne, listTwo.get(j))) {
			return (synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName()));
		} else if (!isThere (listTwo, listOne.get(i))) {
			return (synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName()));
		} else {
			String id = newID (listOne, listTwo);
			return (synchronize(modelOne, listOne.get(i), id, id) && synchronize(modelTwo, listTwo.get(j), id, id));
		}
	}
	private boolean removeConflict (Model model, ListOf<Event> listOne, ListOf<Event> listTwo, Event event) {
		// Gives this one event a fresh id, unused in both lists, and writes the same string as its
		// name.
		String id = newID (listOne, listTwo);
		return (synchronize(model, event, id, id));
	}
	
	//jika list one dan two overlap, masukan dalam list 3
	protected ListOf<Event> merge(ListOf<Event> listOne, ListOf<Event> listTwo) {
		// Builds the union of both lists keyed by id: the larger list is copied whole, then each
		// entry of the smaller one is appended only if no entry of the larger has its id. Example:
		// ids {a,b,c} and {b,d} give a,b,c,d with one duplicate. Equal sizes take the else branch,
		// so listTwo is copied first.
		ListOf<Event> temp = new ListOf<Event>();
		ListOf<Event> duplicate = new ListOf<Event>();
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
				if (!dup) {temp.add(listTwo.get(j));}
			}
		} else {
			temp.addAll(listTwo);
			for (int i=0; i< listOne.size(); i++) {
				boolean dup = false;
				for (int j=0; j < listTwo.size(); j++) {
					if (listOne.get(i).getId().equals(listTwo.get(j).getId()))  {
						duplicate.add(listOne.get(i));
						dup=true;
						break;
					}
				}
				if (!dup) {temp.add(listOne.get(i));}
			}
				
		}
		// This count is what getDuplicates returns after the call.
		setDuplicates(duplicate.size());
		return temp;
	}


	public boolean refactorEvent (Model modelOne, Model modelTwo) {
		// Every event of model two is compared with every event of model one. Renames happen
		// inside the loop, so later pairs see ids already changed by earlier ones.
		ListOf<Event> conflict = new ListOf<Event>();
		ListOf<Event> conflictDup = new ListOf<Event>();
		ListOf<Event> duplicate = new ListOf<Event>();
		
		ListOf<Event> listOne = modelOne.getListOfEvents();
		ListOf<Event> listTwo = modelTwo.getListOfEvents();
		for (int j=0; j < listTwo.size(); j++) {
			for (int i=0; i < listOne.size(); i++) {
				// make notes of all events that are  IDENTICAL
				if (isMatchEvent(listOne.get(i), listTwo.get(j))) {
					if (isMatchID (listOne.get(i), listTwo.get(j))) {
						duplicate.add(listTwo.get(j));
					} else {
						conflictDup.add(listTwo.get(j));
						// Lists and indices are passed swapped, so inside removeConflict the first
						// side is the model-two event. If the model-one event's id is unused in
						// model two, the model-two event takes that id and the model-one name;
						// else, if the model-two id is unused in model one, the model-one event
						// takes it.
						removeConflict(modelOne, modelTwo, listTwo, listOne, j, i);
					}
				}
				// search for all events that has the same event ID, but different identity; the
				// names play no part here, so a clash of ids is resolved whatever the names
				else if (listOne.get(i).getId().equals(listTwo.get(j).getId())) {
					conflict.add(listTwo.get(j));
					// The model-two event gets a fresh id unused in both models, so the two events
					// no longer share an id.
					removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));
				}
			}
		}
		// Always returns true; the effect of the call is the renaming done on the events of both
		// models.
		System.out.println("refactorEvent:" + modelOne.getVersion());
		return true;


	}


}
