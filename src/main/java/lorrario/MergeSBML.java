/*
 * Reads SBML files through FileCtrl, merges them with Merge.MergeDocument using this object's
 * thresholds, and writes the result back to a file. The no-argument constructor leaves both
 * thresholds at zero.
 */
package lorrario;

import com.thoughtworks.xstream.XStream;

import org.sbml.jsbml.SBMLDocument;

import sbmlcompare.FileCtrl;

public class MergeSBML {

    FileCtrl sbmlfile = new FileCtrl();
    String filenameOne;
    String filenameTwo;
    Merge merge = new Merge();
    int thresholdDistance;
    double thresholdRatio;
    
    public MergeSBML() {
        
    }
    
    
    public MergeSBML(String filenameOne,String filenameTwo,int thresholdDistance,double thresholdRatio ) {
       this.thresholdDistance=thresholdDistance;
       this.thresholdRatio=thresholdRatio;
       this.filenameOne=filenameOne;
       this.filenameTwo=filenameTwo;
        
    }
    
    public MergeSBML(int thresholdDistance,double thresholdRatio ) {
       this.thresholdDistance=thresholdDistance;
       this.thresholdRatio=thresholdRatio;
        
    }
    
    /**
     * Merges the two files named by the parameters, not by the fields of the same name, writes the
     * result to name, and returns the document as XStream XML tagged sbmlDoc.
     */
    public String MergeXml(String name,String filenameOne,String filenameTwo) 
    {

       SBMLDocument doc =  merge.MergeDocument(sbmlfile.read(filenameOne),
                sbmlfile.read(filenameTwo),"","",thresholdDistance, thresholdRatio);
        sbmlfile.write(doc,name);
        XStream xstream;
        xstream = new XStream();
        xstream.alias("sbmlDoc", SBMLDocument.class) ;
  
       return xstream.toXML(doc);
      
    }
    
    /**
     * Folds the files from left to right, merging each next file into the running result. At least
     * one name is needed, and a single name is written back as read. Returns FileCtrl's write
     * result.
     */
    public boolean MergeXmlList(String name,String filenames[]) 
    {
    
       SBMLDocument doc =  sbmlfile.read(filenames[0]);
      
       for (int i = 1; i < filenames.length; i++) {
           doc = merge.MergeDocument(doc,
                   sbmlfile.read(filenames[i]),"","", thresholdDistance, thresholdRatio);
       
       }
       return sbmlfile.write(doc, name);

       
      
    }

    public void MergeFile(String filenameOne,String filenameTwo) 
    {
    
      
      
    }
    
}
