/*
 * Checks that MergeXml writes the merged example models to the given path and also returns XML
 * text whose root element is sbmlDoc and which holds the id glc.
 */
package lorrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sbml.jsbml.SBMLReader;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MergeSBMLTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mergeXmlWritesTheMergedModelAndReturnsItAsXStreamXml() throws Exception {
        File out = new File(folder.getRoot(), "merged.xml");

        // The constructor takes the distance and ratio thresholds, 6 and 0.7, which the other
        // tests pass to MergeDocument.
        String xml = new MergeSBML(6, 0.7).MergeXml(out.getPath(), "examples/model_one.xml", "examples/model_two.xml");

        assertEquals(3, SBMLReader.read(out).getModel().getNumSpecies());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertEquals("sbmlDoc", root.getNodeName());
        assertTrue(xml.contains("<id>glc</id>"));
    }

}
