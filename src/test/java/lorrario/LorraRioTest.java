/*
 * Runs LorraRio.main with two thresholds and one or two model files, then checks the file it
 * leaves at mergedmodel.xml and the last line it prints. That line is "merge has been done" on
 * success and "Error" when the output path can't be written.
 */
package lorrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.SBMLReader;

public class LorraRioTest {

    private final File merged = new File("mergedmodel.xml");

    /**
     * Each test deletes the output, so no test reads a file left by another; File.delete also
     * removes the empty directory the last test makes.
     */
    @After
    public void removeOutput() {
        merged.delete();
    }

    private String run(String... args) {
        return Models.printed(() -> LorraRio.main(args));
    }

    @Test
    public void mergesTheExampleModelsIntoMergedmodelXml() throws Exception {
        String printed = run("6", "0.7", "examples/model_one.xml", "examples/model_two.xml");

        assertTrue(printed.endsWith("merge has been done" + System.lineSeparator()));
        Model model = SBMLReader.read(merged).getModel();
        assertEquals(1, model.getNumCompartments());
        assertEquals(3, model.getNumSpecies());
        assertEquals(2, model.getNumReactions());
    }

    @Test
    public void writesASingleModelBackUnmerged() throws Exception {
        // With one input file, the written model keeps model two's own id and its kf units.
        run("6", "0.7", "examples/model_two.xml");

        Model model = SBMLReader.read(merged).getModel();
        assertEquals("model_two", model.getId());
        assertEquals("inv_sec", model.getParameter("kf").getUnits());
    }

    @Test
    public void printsErrorWhenTheOutputCannotBeWritten() {
        // A directory at the output path makes the write fail.
        assertTrue(merged.mkdir());

        String printed = run("6", "0.7", "examples/model_one.xml", "examples/model_two.xml");

        assertTrue(printed.endsWith("Error" + System.lineSeparator()));
    }

}
