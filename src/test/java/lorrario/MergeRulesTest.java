/*
 * Builds small Level 2 or Level 3 models from XML fragments and merges pairs of them with a
 * distance threshold of 6 and a ratio threshold of 0.7. Each test then checks which elements are
 * joined under one id and which are both kept. It also checks how a renamed id follows into units,
 * kinetic laws, notes, rules and assignments. The string helpers only assemble listOf fragments,
 * and Models.l2, l3, reaction and math wrap them into documents. Assertions by index expect model
 * one's elements ahead of those that model two adds.
 */
package lorrario;

import static lorrario.Models.math;
import static lorrario.Models.reaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.RateRule;
import org.sbml.jsbml.Reaction;

/**
 * The rules Merge.synchronize and MergeElements apply, element type by element type, through
 * Merge.MergeDocument.
 */
public class MergeRulesTest {

    /**
     * Species need a compartment, so species() puts this one in front of every species list; both
     * models name it cell, so the two copies join.
     */
    private static final String COMPARTMENT = "<listOfCompartments><compartment id='c' name='cell'/></listOfCompartments>";

    /**
     * The two empty strings fill MergeDocument's string arguments; 6 and 0.7 are the distance and
     * ratio thresholds.
     */
    private static Model merge(String bodyOne, String bodyTwo) {
        return new Merge().MergeDocument(Models.l2(bodyOne), Models.l2(bodyTwo), "", "", 6, 0.7).getModel();
    }

    /**
     * One definition holding one unit; equal kind and exponent are what make two definitions alike
     * in the first test.
     */
    private static String unitDefinition(String id, String kind, int exponent) {
        return "<listOfUnitDefinitions><unitDefinition id='" + id + "'><listOfUnits><unit kind='" + kind
                + "' exponent='" + exponent + "'/></listOfUnits></unitDefinition></listOfUnitDefinitions>";
    }

    /**
     * A null units argument leaves the attribute out. The value goes through Java's double
     * formatting, so 1 is written as 1.0.
     */
    private static String parameter(String id, double value, String units, boolean constant) {
        return "<parameter id='" + id + "' value='" + value + "'" + (units == null ? "" : " units='" + units + "'")
                + " constant='" + constant + "'/>";
    }

    private static String species(String body) {
        return COMPARTMENT + "<listOfSpecies>" + body + "</listOfSpecies>";
    }

    /**
     * Models.reaction gives a law of the form parameter times species, as the formula k*datp below
     * shows, so child 0 of the math is the parameter.
     */
    private static String kineticLawParameter(Model model, int reaction) {
        return model.getReaction(reaction).getKineticLaw().getMath().getChild(0).getName();
    }

    @Test
    public void unitDefinitionsOfTheSameUnitsShareOneIdAndOneIdOverOtherUnitsIsFreshened() {
        // per_second and inv_sec are both second to the power -1, so they join under model one's
        // id and kb's units are rewritten to it.
        Model same = merge(unitDefinition("per_second", "second", -1) + "<listOfParameters>"
                + parameter("k1", 1, "per_second", true) + "</listOfParameters>",
                unitDefinition("inv_sec", "second", -1) + "<listOfParameters>" + parameter("kb", 2, "inv_sec", true)
                        + "</listOfParameters>");
        assertEquals(1, same.getNumUnitDefinitions());
        assertEquals("per_second", same.getParameter("kb").getUnits());

        // Both definitions are named u, but one is seconds and one is moles. Model two's copy gets
        // a fresh id that kb follows, while k1 keeps u.
        Model other = merge(unitDefinition("u", "second", -1) + "<listOfParameters>" + parameter("k1", 1, "u", true)
                + "</listOfParameters>", unitDefinition("u", "mole", 1) + "<listOfParameters>"
                + parameter("kb", 2, "u", true) + "</listOfParameters>");
        assertEquals(2, other.getNumUnitDefinitions());
        String fresh = other.getUnitDefinition(1).getId();
        assertNotEquals("u", fresh);
        assertEquals("mole", other.getUnitDefinition(1).getUnit(0).getKind().getName());
        assertEquals(fresh, other.getParameter("kb").getUnits());
        assertEquals("u", other.getParameter("k1").getUnits());
    }

    @Test
    public void parametersAlikeInValueUnitsAndConstantFlagShareOneId() throws Exception {
        // k1 and kf are both 0.5 and constant, so they join as k1. Reaction r's law and its notes
        // text follow the rename. a and b are both 3, but b is not constant, so both are kept. The
        // two u's have no value and join, which gives 4: k1, a, u and b.
        Model merged = merge(species("<species id='s' compartment='c'/>") + "<listOfParameters>"
                + parameter("k1", 0.5, null, true) + parameter("a", 3, null, true) + "<parameter id='u'/></listOfParameters>",
                species("<species id='s' compartment='c'/>") + "<listOfParameters>" + parameter("kf", 0.5, null, true)
                        + parameter("b", 3, null, false) + "<parameter id='u'/></listOfParameters><listOfReactions>"
                        + reaction("r", "s", "kf").replace("<kineticLaw>",
                                "<kineticLaw><notes><p xmlns='http://www.w3.org/1999/xhtml'>kf times s</p></notes>")
                        + "</listOfReactions>");

        // two parameters without a value are alike too
        assertEquals(4, merged.getNumParameters());
        assertEquals("k1", kineticLawParameter(merged, 0));
        assertTrue(merged.getReaction(0).getKineticLaw().getNotesString().contains("k1 times s"));
        // b keeps its own constant flag.
        assertEquals(false, merged.getParameter("b").getConstant());
    }

    @Test
    public void aParameterIdOverAnotherValueIsFreshenedWithItsReferences() {
        // The two vmax parameters have values 10 and 20, so model two's copy is renamed. avmax
        // contains vmax as text, and the test checks that r2's law still calls it avmax.
        Model merged = merge(species("<species id='s' compartment='c'/>") + "<listOfParameters>"
                + parameter("vmax", 10, null, true) + "</listOfParameters>",
                species("<species id='s' compartment='c'/>") + "<listOfParameters>" + parameter("vmax", 20, null, true)
                        + parameter("avmax", 7, null, true) + "</listOfParameters><listOfReactions>" + reaction("r", "s", "vmax")
                        + reaction("r2", "s", "avmax") + "</listOfReactions>");

        // Model one's vmax keeps its id and its value.
        assertEquals(10, merged.getParameter("vmax").getValue(), 0);
        String fresh = merged.getParameter(1).getId();
        assertNotEquals("vmax", fresh);
        assertEquals(20, merged.getParameter(1).getValue(), 0);
        assertEquals(fresh, kineticLawParameter(merged, 0));
        assertEquals("avmax", kineticLawParameter(merged, 1));
    }

    @Test
    public void speciesJoinByLikeNamesWithLikeFlagsAndAnIdOverUnlikeNamesIsFreshened() {
        String parameters = "<listOfParameters>" + parameter("k", 1, null, true) + "</listOfParameters>";
        // Worked through the thresholds: glucose and Glucose differ by 1 edit and the ratio is 1 -
        // 1/7 ≈ 0.86, so they join, taking model two's id glc and model one's name. ATP and ADP
        // also differ by 1, but the ratio is 1 - 1/3 ≈ 0.67 < 0.7, so ADP gets a fresh id. The two
        // pyruvates differ in boundaryCondition and stay apart. xylose and deoxy-ATP have no
        // partner. That gives 7 species.
        Model merged = merge(species("<species id='s1' name='glucose' compartment='c'/>"
                + "<species id='atp' name='ATP' compartment='c'/><species id='p' name='pyruvate' compartment='c'/>")
                + parameters,
                species("<species id='glc' name='Glucose' compartment='c'/><species id='atp' name='ADP' compartment='c'/>"
                        + "<species id='pyr' name='pyruvate' compartment='c' boundaryCondition='true'/>"
                        + "<species id='x' name='xylose' compartment='c' constant='true'/>"
                        + "<species id='datp' name='deoxy-ATP' compartment='c'/>") + parameters
                        + "<listOfReactions>" + reaction("r1", "glc", "k") + reaction("r2", "atp", "k")
                        + reaction("r3", "datp", "k") + "</listOfReactions>");

        assertEquals(7, merged.getNumSpecies());
        assertEquals("glucose", merged.getSpecies("glc").getName());
        assertEquals("glc", merged.getReaction(0).getReactant(0).getSpecies());
        assertEquals("ATP", merged.getSpecies("atp").getName());
        String adp = merged.getReaction(1).getReactant(0).getSpecies();
        assertNotEquals("atp", adp);
        assertEquals("ADP", merged.getSpecies(adp).getName());
        // datp has no partner and keeps its id, so r3's law is unchanged.
        assertEquals("k*datp", merged.getReaction(2).getKineticLaw().getMath().toFormula());
        assertEquals(true, merged.getSpecies("pyr").getBoundaryCondition());
        assertNotNull(merged.getSpecies("p"));
        assertEquals(true, merged.getSpecies("x").getConstant());
    }

    @Test
    public void reactionsWithMatchingParticipantsShareOneIdAndAnIdOverOthersIsFreshened() {
        // Both models share these species and parameter k; only their reactions differ.
        String body = species("<species id='a' name='glucose' compartment='c'/><species id='b' name='lactate' compartment='c'/>"
                + "<species id='e' name='enzyme' compartment='c'/>")
                + "<listOfParameters>" + parameter("k", 1, null, true) + "</listOfParameters><listOfReactions>";
        // Inserted before the kinetic law, this gives the reaction enzyme e as a modifier.
        String modifier = "<listOfModifiers><modifierSpeciesReference species='e'/></listOfModifiers><kineticLaw>";
        // r1 and t1 both have reactant a and modifier e, so they join. Model two's r2 has reactant
        // a but no modifier, so it matches neither of model one's reactions. Its id clashes with
        // model one's r2, which has reactant b, so it gets a fresh id: 3 reactions.
        Model merged = merge(body + reaction("r1", "a", "k").replace("<kineticLaw>", modifier) + reaction("r2", "b", "k")
                + "</listOfReactions>", body + reaction("t1", "a", "k").replace("<kineticLaw>", modifier)
                + reaction("r2", "a", "k") + "</listOfReactions>");

        assertEquals(3, merged.getNumReactions());
        // The joined reaction takes model two's id.
        assertEquals("t1", merged.getReaction(0).getId());
        assertEquals("b", merged.getReaction("r2").getReactant(0).getSpecies());
        assertEquals("a", merged.getReaction(2).getReactant(0).getSpecies());
        assertNotEquals("r2", merged.getReaction(2).getId());
    }

    @Test
    public void compartmentsOfLikeNamesShareOneIdAndCarryTheirVolumeRule() {
        // The same checks run once with an assignment rule and once with a rate rule on the
        // compartment.
        for (String rule : new String[] { "assignmentRule", "rateRule" }) {
            // cytosol and Cytosol join under model two's id c, so species s and the rule on cell
            // move to c. Both models have a compartment n, but nucleus and membrane are far apart,
            // so both are kept: 3 compartments.
            Model merged = merge("<listOfCompartments><compartment id='cell' name='cytosol' constant='false'/>"
                    + "<compartment id='n' name='nucleus'/></listOfCompartments><listOfSpecies>"
                    + "<species id='s' compartment='cell'/></listOfSpecies><listOfParameters><parameter id='vcell' value='2'/>"
                    + "</listOfParameters><listOfRules><" + rule + " variable='cell'>"
                    + math("<apply><times/><cn> 2 </cn><ci> vcell </ci></apply>") + "</" + rule + "></listOfRules>",
                    "<listOfCompartments><compartment id='c' name='Cytosol' constant='false'/>"
                            + "<compartment id='n' name='membrane'/></listOfCompartments>");

            assertEquals(3, merged.getNumCompartments());
            assertEquals("c", merged.getSpecies("s").getCompartment());
            assertEquals("2*vcell", merged.getRuleByVariable("c").getMath().toFormula());
            assertEquals("nucleus", merged.getCompartment("n").getName());
            assertEquals("membrane", merged.getCompartment(2).getName());
        }
    }

    @Test
    public void functionDefinitionsOfTheSameMathShareOneIdInTheKineticLawsThatCallThem() {
        // A lambda of one argument x that returns 2 times x.
        String twice = math("<lambda><bvar><ci> x </ci></bvar><apply><times/><cn> 2 </cn><ci> x </ci></apply></lambda>");
        // The same lambda appears under double and under f. They join under model one's id, and
        // the call f(kf) in model two's reaction becomes double(kf).
        Model merged = merge("<listOfFunctionDefinitions><functionDefinition id='double'>" + twice
                + "</functionDefinition></listOfFunctionDefinitions>",
                "<listOfFunctionDefinitions><functionDefinition id='f'>" + twice + "</functionDefinition>"
                        + "</listOfFunctionDefinitions>" + species("<species id='s' compartment='c'/>") + "<listOfParameters>"
                        + parameter("kf", 1, null, true) + "</listOfParameters><listOfReactions>"
                        + reaction("r", "s", "kf").replace("<ci> kf </ci>", "<apply><ci> f </ci><ci> kf </ci></apply>")
                        + "</listOfReactions>");

        assertEquals(1, merged.getNumFunctionDefinitions());
        assertEquals("double(kf)*s", merged.getReaction("r").getKineticLaw().getMath().toFormula());
    }

    @Test
    public void aRenamedSpeciesOrParameterIsFollowedIntoModifiersKineticLawsAndInitialAssignments() {
        // A rate rule and an initial assignment on ID; ID becomes s1 in model one and kb in model
        // two.
        String once = "<listOfRules><rateRule variable='ID'>" + math("<cn> 1 </cn>") + "</rateRule></listOfRules>"
                + "<listOfInitialAssignments><initialAssignment symbol='ID'>" + math("<cn> 4 </cn>")
                + "</initialAssignment></listOfInitialAssignments>";
        // E and enz join as enz, since the ratio for Enzyme is 1 - 1/6 ≈ 0.83, and s1 and glc join
        // as glc. ka and kb are both 3 and not constant, so they join as ka. The modifier, the law
        // E*s1 and both initial assignments follow these renames.
        Model merged = merge(species("<species id='E' name='enzyme' compartment='c' constant='true'/>"
                + "<species id='s1' name='glucose' compartment='c' boundaryCondition='true'/>") + "<listOfParameters>"
                + parameter("ka", 3, null, false) + "</listOfParameters>" + once.replace("ID", "s1") + "<listOfReactions>"
                + reaction("r", "s1", "E").replace("<kineticLaw>",
                        "<listOfModifiers><modifierSpeciesReference species='E'/></listOfModifiers><kineticLaw>")
                + "</listOfReactions>",
                species("<species id='enz' name='Enzyme' compartment='c' constant='true'/>"
                        + "<species id='glc' name='Glucose' compartment='c' boundaryCondition='true'/>") + "<listOfParameters>"
                        + parameter("kb", 3, null, false) + "</listOfParameters>" + once.replace("ID", "kb"));

        Reaction r = merged.getReaction("r");
        assertEquals("enz", r.getModifier(0).getSpecies());
        assertEquals("enz*glc", r.getKineticLaw().getMath().toFormula());
        assertNotNull(merged.getInitialAssignment("glc"));
        assertNotNull(merged.getInitialAssignment("ka"));
    }

    @Test
    public void level3ReactionsWithoutStoichiometriesMatch() {
        // Level 3 species need these three flags and a compartment needs constant, so Models.l3
        // gets a valid body.
        String body = "<listOfCompartments><compartment id='c' constant='true'/></listOfCompartments><listOfSpecies>"
                + "<species id='a' compartment='c' hasOnlySubstanceUnits='false' boundaryCondition='false' constant='false'/>"
                + "</listOfSpecies><listOfParameters>" + parameter("k", 1, null, true) + "</listOfParameters><listOfReactions>";

        // r1 and t1 have the same reactant and law, and they match even though, as the test name
        // says, their Level 3 species references carry no stoichiometry: 1 reaction.
        Model merged = new Merge().MergeDocument(Models.l3(body + reaction("r1", "a", "k") + "</listOfReactions>"),
                Models.l3(body + reaction("t1", "a", "k") + "</listOfReactions>"), "", "", 6, 0.7).getModel();

        assertEquals(1, merged.getNumReactions());
    }

    /**
     * One species and three parameters. p and q are not constant so that rules and events can set
     * them, and v is constant.
     */
    private static final String SHARED = COMPARTMENT + "<listOfSpecies><species id='s' compartment='c'/></listOfSpecies>"
            + "<listOfParameters>" + parameter("p", 1, null, false) + parameter("q", 2, null, false)
            + parameter("v", 4, null, true) + "</listOfParameters>";

    /**
     * Holds one element of each remaining kind. twice doubles its argument, v is set to 3
     * initially, and p follows twice(v) while q has a rate rule. Two constraints check v > 0 (with
     * a message) and v < 9 (without one). Event e sets p to 0 when s > 2, after a delay of 5.
     */
    private static final String ALIKE = "<listOfFunctionDefinitions><functionDefinition id='twice'>"
            + math("<lambda><bvar><ci> x </ci></bvar><apply><times/><cn> 2 </cn><ci> x </ci></apply></lambda>")
            + "</functionDefinition></listOfFunctionDefinitions>" + SHARED
            + "<listOfInitialAssignments><initialAssignment symbol='v'>" + math("<cn> 3 </cn>")
            + "</initialAssignment></listOfInitialAssignments><listOfRules><assignmentRule variable='p'>"
            + math("<apply><ci> twice </ci><ci> v </ci></apply>") + "</assignmentRule><rateRule variable='q'>"
            + math("<cn> 1 </cn>") + "</rateRule></listOfRules><listOfConstraints><constraint>"
            + math("<apply><gt/><ci> v </ci><cn> 0 </cn></apply>")
            + "<message><p xmlns='http://www.w3.org/1999/xhtml'>v positive</p></message></constraint><constraint>"
            + math("<apply><lt/><ci> v </ci><cn> 9 </cn></apply>") + "</constraint></listOfConstraints>"
            + "<listOfEvents><event id='e'><trigger>" + math("<apply><gt/><ci> s </ci><cn> 2 </cn></apply>")
            + "</trigger><delay>" + math("<cn> 5 </cn>") + "</delay><listOfEventAssignments><eventAssignment variable='p'>"
            + math("<cn> 0 </cn>") + "</eventAssignment></listOfEventAssignments></event></listOfEvents>";

    @Test
    public void elementsBothModelsHoldAlikeAppearOnce() {
        // Merging a model with itself should leave one copy of everything: 3 parameters, p, q and
        // v.
        Model merged = merge(ALIKE, ALIKE);

        assertEquals(1, merged.getNumFunctionDefinitions());
        assertEquals(1, merged.getNumInitialAssignments());
        assertEquals(2, merged.getNumRules());
        assertEquals(2, merged.getNumConstraints());
        assertEquals(1, merged.getNumEvents());
        assertEquals(3, merged.getNumParameters());
    }

    @Test
    public void eventsUnderOneIdWithOtherContentAndOtherNamesAreBothKept() {
        // Both copies use event id e. The second is renamed stop and assigns q instead of p, so
        // neither is dropped.
        String event = "<listOfEvents><event id='e' name='start'><trigger>" + math("<apply><gt/><ci> s </ci><cn> 2 </cn></apply>")
                + "</trigger><listOfEventAssignments><eventAssignment variable='p'>" + math("<cn> 0 </cn>")
                + "</eventAssignment></listOfEventAssignments></event></listOfEvents>";

        Model merged = merge(SHARED + event, SHARED + event.replace("start", "stop").replace("'p'", "'q'"));

        assertEquals(2, merged.getNumEvents());
    }

    /**
     * Two separate parses feed refactorRule, so the models share no objects. Index 0 on both sides
     * is the same assignment rule, and the test expects true.
     */
    @Test
    public void theRateRuleStepPassesOverAssignmentRules() {
        // rule 0 of ALIKE is an assignment rule
        assertTrue(new MergeRateRule().refactorRule(Models.l2(ALIKE).getModel(), Models.l2(ALIKE).getModel(), 0, 0));
    }

    @Test
    public void mergeAllLeavesTheSourceModelsTheirOwnElements() {
        // Model two adds parameter w and a reaction r that uses it. The target is an empty Level 2
        // Version 4 model.
        Model one = Models.l2(SHARED).getModel();
        Model two = Models.l2(SHARED.replace("</listOfParameters>", parameter("w", 5, null, true) + "</listOfParameters>")
                + "<listOfReactions>" + reaction("r", "s", "w") + "</listOfReactions>").getModel();

        Model merged = new MergeElements(new Model(2, 4), one, two).mergeAll();

        // p, q and v appear once plus w, while model one still holds its own 3. The merged
        // reaction has its own law and reactant list, not model two's objects.
        assertEquals(4, merged.getNumParameters());
        assertEquals(3, one.getNumParameters());
        assertNotSame(two.getReaction(0).getKineticLaw(), merged.getReaction(0).getKineticLaw());
        assertNotSame(two.getReaction(0).getListOfReactants(), merged.getReaction(0).getListOfReactants());
    }

    @Test
    public void elementsOnlyModelTwoHoldsAreCopiedWhole() {
        // Everything beyond SHARED exists only in model two, and each part should arrive with its
        // details: lambda, rule variable, a message only where one was set, delay, no priority,
        // z's initial concentration.
        Model merged = merge(SHARED, ALIKE.replace("</listOfSpecies>",
                "<species id='z' compartment='c' initialConcentration='2'/></listOfSpecies>"));

        assertEquals("lambda(x, 2*x)", merged.getFunctionDefinition("twice").getMath().toFormula());
        assertEquals("q", ((RateRule) merged.getRule(1)).getVariable());
        assertEquals(2, merged.getNumConstraints());
        assertTrue(merged.getConstraint(0).isSetMessage());
        assertEquals(false, merged.getConstraint(1).isSetMessage());
        assertEquals("5", merged.getEvent("e").getDelay().getMath().toFormula());
        assertEquals(false, merged.getEvent("e").isSetPriority());
        assertTrue(merged.getSpecies("z").isSetInitialConcentration());
        assertEquals(2, merged.getSpecies("z").getInitialConcentration(), 0);
    }

}
