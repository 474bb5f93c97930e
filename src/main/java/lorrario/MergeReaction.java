/*
 * Decides whether reactions in two SBML models describe the same process, and rewrites reaction
 * ids so that the two reaction lists can be merged by id. refactorReaction walks every pair of
 * reactions. isMatchReaction first compares reactants and products after collapsing repeated
 * species, then compares modifiers, with species judged similar by TwoSpeciesJob using
 * thresholdDistance and thresholdRatio. Matching reactions with different ids are given a shared
 * id, and unrelated reactions that share an id have the second model's one moved to a fresh random
 * id. merge then unions two reaction lists by id and records how many entries it dropped as
 * duplicates.
 */
package lorrario;

import general.RandomString;

import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.ModifierSpeciesReference;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.SpeciesReference;

import sbmlcompare.TwoReactionJob;
import sbmlcompare.TwoSpeciesJob;

public class MergeReaction {

    /**
     * Count of reactions the latest merge call skipped because their id was already present; it
     * stays null until merge has run.
     */
    Integer duplicates;
    /**
     * Threshold pair passed unchanged to TwoSpeciesJob for every species comparison; 6 and 0.7
     * apply when the no-argument constructor is used.
     */
    int thresholdDistance = 6;
    double thresholdRatio = 0.7;
    
    public MergeReaction(int thresholdDistance,double thresholdRatio)
    {
        this.thresholdDistance=thresholdDistance;
        this.thresholdRatio=thresholdRatio;
    }
    
    MergeReaction()
    {
        
    }

    /**
     * @return the duplicates
     */
    public Integer getDuplicates() {
        return duplicates;
    }

    /**
     * @param duplicates the duplicates to set
     */
    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * The && chain stops at the first part that fails, so if reactants differ, products and
     * modifiers are neither compared nor logged.
     */
    protected boolean isMatchReaction(Reaction reactionOne, Model modelOne, Reaction reactionTwo, Model modelTwo) {
        System.out.println("reaction : " + reactionOne + " - " + reactionTwo);

        TwoReactionJob trj = new TwoReactionJob();

        return isMatchSpeciesReferenceList(reactionOne.getListOfReactants(), modelOne, reactionTwo.getListOfReactants(), modelTwo)
                && isMatchSpeciesReferenceList(reactionOne.getListOfProducts(), modelOne, reactionTwo.getListOfProducts(), modelTwo)
                && isMatchModifierSpeciesReference(reactionOne.getListOfModifiers(), modelOne, reactionTwo.getListOfModifiers(), modelTwo);
    }

    /**
     * Compares only the species id strings of two references from the same list, with no model
     * lookup or similarity test.
     */
    private boolean isPartialMatchSpeciesReference(SpeciesReference speciesReferenceOne, SpeciesReference speciesReferenceTwo) {

        return speciesReferenceOne.getSpecies().equals(speciesReferenceTwo.getSpecies());

    }

    /**
     * Stoichiometries are compared with ==, so 2.0 and 2.0000001 do not match; two unset ones
     * (NaN, at level 3) match.
     */
    private boolean isMatchSpeciesReference(SpeciesReference speciesReferenceOne, Model modelOne, SpeciesReference speciesReferenceTwo, Model modelTwo) {

        System.out.println(" SpeciesReference: " + speciesReferenceOne.getSpecies() + " - " + speciesReferenceTwo.getSpecies());

        // Each species is looked up by id in its own model before the similarity test, so the two
        // ids themselves may differ between models.
        return isSimilarSpecies(modelOne.getSpecies(speciesReferenceOne.getSpecies()), modelTwo.getSpecies(speciesReferenceTwo.getSpecies()))
                && (speciesReferenceOne.getStoichiometry() == speciesReferenceTwo.getStoichiometry()
                        || Double.isNaN(speciesReferenceOne.getStoichiometry()) && Double.isNaN(speciesReferenceTwo.getStoichiometry()));
    }

    // Collapses references to the same species into one, summing their stoichiometries.
    private ListOf<SpeciesReference> uniqueSpeciesReference(ListOf<SpeciesReference> speciesReferenceList) {
        // Entries are removed from the clone, not from the reaction's own list, so the caller's
        // list keeps its length.
        ListOf<SpeciesReference> temp = speciesReferenceList.clone();

        for (int i = 0; i < temp.size(); i++) {

            // Example: references A:1, B:2, A:3 become A with 4 and B with 2; an unset (NaN)
            // stoichiometry makes the sum NaN.
            double stoichiometry = temp.get(i).getStoichiometry();

            for (int j = i + 1; j < temp.size(); j++) {
                if (isPartialMatchSpeciesReference(temp.get(i), temp.get(j))) {
                    stoichiometry = stoichiometry + temp.get(j).getStoichiometry();
                    temp.remove(j);
                    // Step back because remove shifts the next element into index j; without this,
                    // two consecutive repeats would leave the second one unmerged.
                    j--;

                }

            }
            // Written back only after the inner scan, so the first occurrence carries the total of
            // all its repeats.
            temp.get(i).setStoichiometry(stoichiometry);
        }

        return temp;
    }

    /**
     * Matches two reactant or product lists one to one. After collapsing repeats, the sizes must
     * agree, and each entry of the first list must find a similar species with equal stoichiometry
     * in the second. Two empty lists match.
     */
    private boolean isMatchSpeciesReferenceList(ListOf<SpeciesReference> speciesReferenceListOne, Model modelOne,
            ListOf<SpeciesReference> speciesReferenceListTwo, Model modelTwo) {
        ListOf<SpeciesReference> temp1 = uniqueSpeciesReference(speciesReferenceListOne);
        ListOf<SpeciesReference> temp2 = uniqueSpeciesReference(speciesReferenceListTwo);
        if (temp1.size() != temp2.size()) {
            return false;
        }

        for (int i = 0; i < temp1.size(); i++) {
            boolean found = false;
            for (int j = 0; j < temp2.size(); j++) {
                if (isMatchSpeciesReference(temp1.get(i), modelOne, temp2.get(j), modelTwo)) {

                    System.out.println("MatchSpeciesReference: " + temp1.get(i) + " - " + temp2.get(j));
                    found = true;
                    // Removing the matched entry stops one reference in the second list from
                    // satisfying two entries of the first; only the first fitting candidate is
                    // taken for each entry.
                    temp2.remove(j);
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
     * Same one-to-one scheme as for reactants and products, but repeats are not collapsed and only
     * species similarity counts, since modifier references carry no stoichiometry.
     */
    private boolean isMatchModifierSpeciesReference(ListOf<ModifierSpeciesReference> modifierListOne, Model modelOne,
            ListOf<ModifierSpeciesReference> modifierListTwo, Model modelTwo) {
        ListOf<ModifierSpeciesReference> temp1 = modifierListOne.clone();
        ListOf<ModifierSpeciesReference> temp2 = modifierListTwo.clone();

        if (temp1.size() != temp2.size()) {
            return false;
        }

        for (int i = 0; i < temp1.size(); i++) {
            boolean found = false;
            for (int j = 0; j < temp2.size(); j++) {
                if (isSimilarSpecies(modelOne.getSpecies(temp1.get(i).getSpecies()), modelTwo.getSpecies(temp2.get(j).getSpecies()))) {
                    found = true;
                    temp2.remove(j);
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
     * Resolves the species of the products, then of the reactants, through the model; modifiers
     * are left out.
     */
    private ListOf<Species> getListOfSpecies(Model model, Reaction reaction) {

        ListOf<Species> species = new ListOf<Species>();

        for (SpeciesReference spRef : reaction.getListOfProducts()) {
            species.add(model.getSpecies(spRef.getSpecies()));
        }

        for (SpeciesReference spRef : reaction.getListOfReactants()) {
            species.add(model.getSpecies(spRef.getSpecies()));
        }
        return species;

    }

    /**
     * True only when every species of the first reaction is similar to every species of the
     * second, with all pairs checked; if either reaction has no products or reactants, the result
     * is true.
     */
    private boolean isMatchListOfSpecies(Model modelOne, Model modelTwo, Reaction reactionOne, Reaction reactionTwo) {

        for (Species spOne : getListOfSpecies(modelOne, reactionOne)) {
            for (Species spTwo : getListOfSpecies(modelTwo, reactionTwo)) {
                if (!isSimilarSpecies(spOne, spTwo)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a new TwoSpeciesJob for each call with this object's thresholds and returns its
     * decision flag.
     */
    private boolean isSimilarSpecies(Species speciesOne, Species speciesTwo) {
        return new TwoSpeciesJob().execute(speciesOne, speciesTwo, thresholdDistance, thresholdRatio).isDecision();
    }

    private boolean isMatchID(Reaction reactionOne, Reaction reactionTwo) {
        return reactionOne.getId().equals(reactionTwo.getId());

    }

    /**
     * Linear scans by reaction id, one taking a reaction and one taking a raw id string.
     */
    private boolean isThere(ListOf<Reaction> reactionList, Reaction reaction) {
        for (Reaction sp : reactionList) {
            if (sp.getId().equals(reaction.getId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isThere(ListOf<Reaction> reactionList, String name) {
        for (Reaction sp : reactionList) {
            if (sp.getId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames reactionChange by setting its id to newId and always returns true, so both calls in
     * a && chain run.
     */
    private boolean synchronize(Model modelChange, Reaction reactionChange, String newId, String newName) {

        reactionChange.setId(newId);

        System.out.println("Reaction synchronize: " + reactionChange.getId());
        return true;
    }

    /**
     * Draws ids from RandomString until one is free in both lists, so the result cannot clash with
     * any reaction on either side.
     */
    private String newID(ListOf<Reaction> listOne, ListOf<Reaction> listTwo) {
        String tempID = RandomString.getNext();

        while (this.isThere(listOne, tempID) || this.isThere(listTwo, tempID)) {
            tempID = RandomString.getNext();
        }
        return tempID;
    }

    /**
     * Gives the matching reactions listOne[i] and listTwo[j] one shared id. If listTwo[j]'s id is
     * free in listOne, listOne[i] takes it; otherwise, if listOne[i]'s id is free in listTwo,
     * listTwo[j] takes it; otherwise both get a fresh id. Each branch avoids creating a second
     * reaction with the same id inside either list. Example: ids r1 and r7, with r7 absent from
     * listOne, rename r1 to r7.
     */
    private boolean removeConflict(Model modelOne, Model modelTwo, ListOf<Reaction> listOne, ListOf<Reaction> listTwo, int i, int j) {
        if (!isThere(listOne, listTwo.get(j))) {
            return synchronize(modelOne, listOne.get(i), listTwo.get(j).getId(), listTwo.get(j).getName());
        }

        if (!isThere(listTwo, listOne.get(i))) {
            return synchronize(modelTwo, listTwo.get(j), listOne.get(i).getId(), listOne.get(i).getName());

        }

        String id = newID(listOne, listTwo);
        return synchronize(modelOne, listOne.get(i), id, id)
                && synchronize(modelTwo, listTwo.get(j), id, id);

    }

    /**
     * Moves a single reaction to a fresh id that is unused in both lists, so it no longer shares
     * an id with an unrelated reaction.
     */
    private boolean removeConflict(Model model, ListOf<Reaction> listOne, ListOf<Reaction> listTwo, Reaction reaction) {
        String id = newID(listOne, listTwo);
        return synchronize(model, reaction, id, id);
    }

    /**
     * Unions the two lists by id. The longer list (listTwo on a tie) is copied whole, then each
     * entry of the other list is appended only if no reaction in the longer list has its id.
     * Example: ids a, b, c and b, d give a, b, c, d and a duplicates count of 1. Repeated ids
     * inside one list are not collapsed.
     */
    protected ListOf<Reaction> merge(ListOf<Reaction> listOne, ListOf<Reaction> listTwo) {
        ListOf<Reaction> temp = new ListOf<Reaction>();
        ListOf<Reaction> duplicate = new ListOf<Reaction>();
        boolean dup;

        if (listOne.size() > listTwo.size()) {
            temp.addAll(listOne);

            for (int j = 0; j < listTwo.size(); j++) {

                dup = false;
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

                dup = false;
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
        // Overwrites any count left from an earlier call.
        this.setDuplicates(duplicate.size());
        return temp;
    }

    /**
     * Compares each reaction of modelTwo with each reaction of modelOne and renames reactions in
     * place so that ids follow content: matching reactions end up sharing an id, and different
     * reactions that share an id are split apart. Renames take effect at once, so later pairs in
     * the same pass see the new ids. The method always returns true.
     */
    public boolean refactorReaction(Model modelOne, Model modelTwo) {

        ListOf<Reaction> conflict = new ListOf<Reaction>();
        ListOf<Reaction> conflictDup = new ListOf<Reaction>();
        ListOf<Reaction> duplicate = new ListOf<Reaction>();
        ListOf<Reaction> listOne = modelOne.getListOfReactions();
        ListOf<Reaction> listTwo = modelTwo.getListOfReactions();

        for (int j = 0; j < listTwo.size(); j++) {

            for (int i = 0; i < listOne.size(); i++) {

                if (isMatchReaction(listOne.get(i), modelOne, listTwo.get(j), modelTwo)) {

                    // Similar content with the same id needs no change; the pair is only recorded.
                    if (isMatchID(listOne.get(i), listTwo.get(j))) {
                        duplicate.add(listTwo.get(j));

                        System.out.println("Match reaction : " + listOne.get(i) + " - " + listTwo.get(j));

                    } else {
                        System.out.println("Match reaction : " + listOne.get(i) + " - " + listTwo.get(j));
                        conflictDup.add(listTwo.get(j));
                        // Only reaction ids change; afterwards the pair passes isMatchID, so merge
                        // keeps just one of them.
                        this.removeConflict(modelOne, modelTwo, listOne, listTwo, i, j);
                        System.out.println("Match reaction ***: " + listOne.get(i) + " - " + listTwo.get(j));
                    }

                } else {
                    // Same id but different content: the modelTwo reaction gets a fresh id, so
                    // merge keeps both reactions.
                    if (isMatchID(listOne.get(i), listTwo.get(j))) {
                        conflict.add(listTwo.get(j));
                        this.removeConflict(modelTwo, listOne, listTwo, listTwo.get(j));

                        System.out.println("Match reaction *+*+: " + listOne.get(i) + " - " + listTwo.get(j));
                    }

                }

            }

        }
        System.out.println("refactorReaction:" + modelOne.getVersion());
        return true;

    }

}
