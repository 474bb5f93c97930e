/*
 * Builds test SBML documents by wrapping a model body in an sbml and model envelope, either Level
 * 2 Version 4 or Level 3 Version 1 core, and parsing it with JSBML's SBMLReader. The math and
 * reaction helpers produce XML fragments to place inside that body, and printed captures what an
 * action writes to standard output.
 */
package lorrario;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.sbml.jsbml.SBMLDocument;
import org.sbml.jsbml.SBMLReader;

/**
 * Builds the tests' SBML documents from short XML text.
 */
final class Models {

    private Models() {
    }

    static SBMLDocument l2(String modelBody) {
        return read("<sbml xmlns='http://www.sbml.org/sbml/level2/version4' level='2' version='4'><model>"
                + modelBody + "</model></sbml>");
    }

    static SBMLDocument l3(String modelBody) {
        return read("<sbml xmlns='http://www.sbml.org/sbml/level3/version1/core' level='3' version='1'><model>"
                + modelBody + "</model></sbml>");
    }

    static String math(String content) {
        return "<math xmlns='http://www.w3.org/1998/Math/MathML'>" + content + "</math>";
    }

    /**
     * A reaction of one reactant with a kinetic law of one parameter times that reactant.
     */
    static String reaction(String id, String reactant, String parameter) {
        // The reactant serves as both the single species reference and the second factor, so
        // reaction("r1", "A", "k") gives the kinetic law k times A; the identifiers inside each ci
        // are padded with spaces.
        return "<reaction id='" + id + "' reversible='false'><listOfReactants><speciesReference species='" + reactant
                + "'/></listOfReactants><kineticLaw>" + math("<apply><times/><ci> " + parameter + " </ci><ci> "
                + reactant + " </ci></apply>") + "</kineticLaw></reaction>";
    }

    /**
     * What the action prints to System.out.
     */
    static String printed(Runnable action) {
        // The current stream is kept so it can be put back afterwards.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer as soon as it is written.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            // Restoring in finally keeps later tests printing to the real console even when the
            // action throws.
            System.setOut(out);
        }
        // The bytes are decoded with the platform's default charset.
        return printed.toString();
    }

    static SBMLDocument read(String xml) {
        try {
            return new SBMLReader().readSBMLFromString(xml);
        } catch (Exception e) {
            // Wrapping the checked parse failure lets callers build documents without declaring
            // exceptions.
            throw new IllegalArgumentException(e);
        }
    }

}
