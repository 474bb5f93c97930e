/*
 * Merges the two example models through MergeDocument and through setModels followed by
 * MergeModel. Checks which elements join, how metaids are renumbered in element order, and how
 * annotations that cite an old metaid follow it. Also checks the tab layout of the two statistics
 * printers and the merge of a Level 2 with a Level 3 model in both orders. The callers' documents
 * are read back afterwards to show the merge did not change them.
 */
package lorrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SBMLDocument;
import org.sbml.jsbml.SBMLReader;
import org.sbml.jsbml.Species;

public class MergeTest {

    /**
     * The path is relative to the working directory.
     */
    private static SBMLDocument example(String name) throws Exception {
        return SBMLReader.read(new java.io.File("examples/" + name + ".xml"));
    }

    @Test
    public void mergeDocumentJoinsLikeElementsAndKeepsTheCallersDocuments() throws Exception {
        SBMLDocument one = example("model_one");
        SBMLDocument two = example("model_two");

        // 6 and 0.7 are the distance and ratio thresholds.
        Model merged = new Merge().MergeDocument(one, two, "", "", 6, 0.7).getModel();

        assertEquals(1, merged.getNumCompartments());
        String compartment = merged.getCompartment(0).getId();
        for (Species species : merged.getListOfSpecies()) {
            assertEquals(compartment, species.getCompartment());
        }
        assertEquals(3, merged.getNumSpecies());
        String glucose = merged.getSpecies(0).getId();
        assertEquals("atp", merged.getSpecies(1).getId());
        assertEquals("ADP", merged.getSpecies(2).getName());
        assertEquals(1, merged.getNumUnitDefinitions());
        assertEquals(3, merged.getNumParameters());
        // Model one's vmax keeps its id and value 10, and model two's value 20 sits at index 2
        // under another id.
        assertEquals(10, merged.getParameter("vmax").getValue(), 0);
        assertEquals(20, merged.getParameter(2).getValue(), 0);
        assertEquals(2, merged.getNumReactions());
        for (Reaction reaction : merged.getListOfReactions()) {
            assertEquals(glucose, reaction.getReactant(0).getSpecies());
            assertTrue(reaction.getKineticLaw().getMath().toFormula().startsWith("k1*" + glucose));
        }
        assertEquals("per_second", merged.getParameter("k1").getUnits());
        // Metaids run in element order. One unit definition and three parameters come before the
        // compartment, so it is metaid_5. The compartment and three species follow, so the first
        // reaction is metaid_9.
        assertEquals("metaid_1", merged.getUnitDefinition(0).getMetaId());
        assertEquals("metaid_5", merged.getCompartment(0).getMetaId());
        assertEquals("metaid_9", merged.getReaction(0).getMetaId());
        // the caller's documents are not changed
        assertEquals("s1", one.getModel().getSpecies(0).getId());
        assertEquals("inv_sec", two.getModel().getParameter("kf").getUnits());
    }

    @Test
    public void mergeModelRenumbersMetaidsAndRewritesTheirAnnotations() throws Exception {
        SBMLDocument one = example("model_one");
        Parameter k1 = one.getModel().getParameter("k1");
        // The RDF's rdf:about points at this metaid, so it must be rewritten when the metaid is
        // renumbered.
        k1.setMetaId("k1meta");
        k1.setAnnotation("<annotation><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
                + "<rdf:Description rdf:about='#k1meta'/></rdf:RDF></annotation>");
        // an annotation without a metaid of its own is left as it is
        one.getModel().getParameter("vmax").setAnnotation("<app:note xmlns:app='http://example.org/app'>like k1meta</app:note>");
        // Unlike MergeDocument, this path takes the models directly and sets no thresholds.
        Merge merge = new Merge();
        merge.setModels(one.getModel(), example("model_two").getModel());

        Model merged = merge.MergeModel();

        // setModels leaves both thresholds at 0: glucose and Glucose stay apart
        assertEquals(4, merged.getNumSpecies());
        // next counts metaids in the order the merge assigns them: unit definitions, parameters,
        // compartments, species, then each reaction followed by its reactant, modifier and kinetic
        // law.
        int next = 1;
        assertEquals("metaid_" + next++, merged.getUnitDefinition(0).getMetaId());
        for (Parameter parameter : merged.getListOfParameters()) {
            assertEquals("metaid_" + next++, parameter.getMetaId());
        }
        assertEquals("metaid_" + next++, merged.getCompartment(0).getMetaId());
        for (Species species : merged.getListOfSpecies()) {
            assertEquals("metaid_" + next++, species.getMetaId());
        }
        Reaction first = merged.getReaction(0);
        assertEquals("metaid_" + next++, first.getMetaId());
        assertEquals("metaid_" + next++, first.getReactant(0).getMetaId());
        assertEquals("metaid_" + next++, first.getModifier(0).getMetaId());
        assertEquals("metaid_" + next++, first.getKineticLaw().getMetaId());
        assertEquals("metaid_" + next, merged.getReaction(1).getMetaId());
        String annotation = merged.getParameter("k1").getAnnotationString();
        // k1 is parameter 0, so it gets metaid_2, after metaid_1 on the unit definition, and its
        // annotation's reference follows.
        assertTrue(annotation.contains("#metaid_2"));
        assertTrue(merged.getParameter("vmax").getAnnotationString().contains(">like k1meta</app:note>"));
    }

    @Test
    public void printsStatisticsRows() {
        ArrayList<Integer> stats = new ArrayList<>(Arrays.asList(1, 2));
        StringWriter line = new StringWriter();

        // printLine writes the prefix and then each value followed by six tabs, while printList
        // writes each value followed by one tab to what Models.printed collects.
        new Merge().printLine(stats, new PrintWriter(line, true), "a");
        String printed = Models.printed(() -> new Merge().printList(stats));

        String nl = System.lineSeparator();
        assertEquals("a1\t\t\t\t\t\t2\t\t\t\t\t\t" + nl, line.toString());
        assertEquals("1\t2\t" + nl, printed);
    }

    @Test
    public void mergesModelsOfDifferentLevelsAtTheHigherOne() {
        // The same event appears in both models and fires when x > 3, setting v to 5.
        String event = "<listOfEvents><event id='e1'><trigger>" + Models.math("<apply><gt/><ci> x </ci><cn> 3 </cn></apply>")
                + "</trigger><listOfEventAssignments><eventAssignment variable='v'>" + Models.math("<cn> 5 </cn>")
                + "</eventAssignment></listOfEventAssignments></event></listOfEvents>";
        // Level 2 model: a unit with exponent -2, compartment cytosol, species x named pyruvate,
        // parameter v = 2.
        SBMLDocument l2 = Models.l2("<listOfUnitDefinitions><unitDefinition id='per_s'><listOfUnits>"
                + "<unit kind='second' exponent='-2'/></listOfUnits></unitDefinition></listOfUnitDefinitions>"
                + "<listOfCompartments><compartment id='cell' name='cytosol'/></listOfCompartments><listOfSpecies>"
                + "<species id='x' name='pyruvate' compartment='cell'/></listOfSpecies><listOfParameters>"
                + "<parameter id='v' value='2' units='per_s' constant='false'/></listOfParameters><listOfReactions>"
                + Models.reaction("r", "x", "v") + "</listOfReactions>" + event);
        // Level 3 model under the same ids x and v but with other content. The replaces add the
        // fast, constant, initialValue and persistent attributes that Level 3 requires.
        SBMLDocument l3 = Models.l3("<listOfUnitDefinitions><unitDefinition id='per_sec'><listOfUnits>"
                + "<unit kind='second' exponent='-1' scale='0' multiplier='1'/></listOfUnits></unitDefinition>"
                + "</listOfUnitDefinitions><listOfCompartments><compartment id='cyt' name='cytosol' constant='true'/>"
                + "</listOfCompartments><listOfSpecies><species id='x' name='lactate' compartment='cyt'"
                + " hasOnlySubstanceUnits='false' boundaryCondition='false' constant='false'/></listOfSpecies>"
                + "<listOfParameters><parameter id='v' value='1' constant='false'/></listOfParameters>"
                + "<listOfReactions>" + Models.reaction("r", "x", "v").replace("'false'>", "'false' fast='false'>")
                        .replace("'x'/>", "'x' constant='true'/>") + "</listOfReactions>"
                + event.replace("<trigger>", "<trigger initialValue='true' persistent='true'>"));
        // Both orders must give the same result.
        SBMLDocument[][] orders = { { l2, l3 }, { l3, l2 } };
        for (SBMLDocument[] order : orders) {
            // The result is at the higher level. The unit definitions differ in exponent and stay
            // 2, while the cytosol compartments join. x and v each keep two copies, and in either
            // order the copy under the plain id is the Level 3 one.
            Model merged = new Merge().MergeDocument(order[0], order[1], "", "", 6, 0.7).getModel();

            assertEquals(3, merged.getLevel());
            assertEquals(1, merged.getVersion());
            assertEquals(2, merged.getNumUnitDefinitions());
            assertEquals(1, merged.getNumCompartments());
            assertEquals("lactate", merged.getSpecies("x").getName());
            assertEquals(1, merged.getParameter("v").getValue(), 0);
            assertEquals(2, merged.getNumSpecies());
            assertEquals(2, merged.getNumParameters());
            assertEquals(2, merged.getNumReactions());
            assertEquals(2, merged.getNumEvents());
        }
        // The Level 2 input keeps its level and its species id.
        assertEquals(2, l2.getLevel());
        assertEquals("x", l2.getModel().getSpecies(0).getId());
    }

}
