package lorrario;

/**
 *
 * Main class for the merging process.
 *
 */
public class LorraRio {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        LorraRio lorraRio = new LorraRio();
        // args[0] is the distance threshold and args[1] the ratio threshold. All remaining
        // arguments are model files.
        int dt = Integer.parseInt(args[0]);
        double rt = Double.parseDouble(args[1]);
        MergeSBML mergeSBML = new MergeSBML(dt, rt);
        String[] files = lorraRio.getFiles(args);
        // The output file name is fixed, not taken from the arguments.
        if (mergeSBML.MergeXmlList("mergedmodel.xml", files)) {
            System.out.println("merge has been done");
        } else {
            System.out.println("Error");
        }
    }

    /**
     * Method for getting models for merge.
     */
    private String[] getFiles(String[] arg) {
        // With exactly two arguments the file array is empty.
        String[] files = new String[arg.length - 2];
        for (int i = 2; i < arg.length; i++) {
            files[i - 2] = arg[i];
        }
        return files;
    }

}
