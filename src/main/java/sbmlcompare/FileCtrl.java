package sbmlcompare;

import java.io.File;

import org.sbml.jsbml.SBMLDocument;
import org.sbml.jsbml.SBMLReader;
import org.sbml.jsbml.SBMLWriter;

/**
 * Reads and writes SBML files with JSBML.
 */
public class FileCtrl {

    /**
     * Parses the file; a file that can't be read or parsed ends the run with an exception that
     * names it.
     */
    public SBMLDocument read(String fileName) {
        try {
            return SBMLReader.read(new File(fileName));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read SBML file " + fileName, e);
        }
    }

    /**
     * Writes doc to fileName; returns false when the file can't be written.
     */
    public boolean write(SBMLDocument doc, String fileName) {
        try {
            SBMLWriter.write(doc, fileName, "lorrario", "1.0");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
