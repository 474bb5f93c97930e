/*
 * Merges two SBML models, given directly or inside two documents, into one new model. The document
 * path clones both documents and puts the model with the higher level (or, at equal level, the
 * higher version) in modelOne. It then converts the other model to that level and version and
 * wraps the result in a new document. The model path orders the pair the same way but converts
 * nothing. Next, a chain of per-element passes in synchronize edits both models in place,
 * MergeElements builds the merged model and its duplicate counts are kept, and organize renumbers
 * the merged model's metaids.
 */
package lorrario;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.sbml.jsbml.Annotation;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.KineticLaw;
import org.sbml.jsbml.LocalParameter;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.ModifierSpeciesReference;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SBMLDocument;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.SpeciesReference;
import org.sbml.jsbml.UnitDefinition;

/**
 * Class to merge two models of two different source sbml documents together
 * The argument list for the method specifies models or documents to be merged together.  
 */
public class Merge {
    /**
     * docOne and docTwo are the inputs to the document path. docMerged holds the last result of
     * the six-argument MergeDocument and is null before one has run.
     */
    SBMLDocument docOne, docTwo, docMerged;
    /**
     * original points at docOne's own model, not a clone, so changes made through it reach the
     * caller's document.
     */
    Model modelOne, modelTwo, modelMerged, original;
    String bml1,bml2;
    /**
     * Filled by merge2Models with the duplicate counts per element kind, at indices 0 to 8 in this
     * order: compartments, species, parameters, reactions, unit definitions, initial assignments,
     * function definitions, rules, events. The entries stay null when synchronize fails.
     */
    Integer[] dups = new Integer[10];
  
    /**
     * Handed to the species, initial assignment, rule, reaction and compartment passes. Only the
     * six-argument MergeDocument sets them, so a MergeModel call without one first uses 0 and 0.0.
     */
    int thresholdDistance;
    double thresholdRatio;

    public Merge() {
        docOne = new SBMLDocument();
        docTwo = new SBMLDocument();
    }

    public Merge(SBMLDocument docOne, SBMLDocument docTwo) {
        this.docOne = docOne;
        this.docTwo = docTwo;
    }

    /**
     * Leaves both documents null, so only MergeModel can be used with an instance built this way.
     */
    public Merge(Model modelOne, Model modelTwo) {
        this.modelOne = modelOne;
        this.modelTwo = modelTwo;
    }

    public void setModels(Model modelOne, Model modelTwo) {
        this.modelOne = modelOne;
        this.modelTwo = modelTwo;
    }

    /**
     * Reads the first two entries; an array with fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setModels(Model[] models) {
        this.modelOne = models[0];
        this.modelTwo = models[1];
    }
    
    /**
     * After a merge this returns the models in swapped order whenever swap ran, so index 0 is the
     * one with the higher level and version.
     */
    public Model[]getModels(){
        Model[] models = new Model[2];
        models[0]  = modelOne;
        models[1]  = modelTwo;
        return models;
    }

    public void setDocuments(SBMLDocument docOne, SBMLDocument docTwo) {
        this.docOne = docOne;
        this.docTwo = docTwo;
    }

    public void setDocuments(SBMLDocument[] docs) {
        this.docOne = docs[0];
        this.docTwo = docs[1];
    }
    
    public SBMLDocument[] getDocuments(){
        SBMLDocument[] docs = new SBMLDocument[2];
        docs[0] = docOne;
        docs[1] = docTwo;
        return docs;
    }

    public void setMergedDocument(SBMLDocument docMerged) {
        this.docMerged = docMerged;
    }

    public SBMLDocument getMergedDocument() {
        return docMerged;
    }

    public void setMergedModel(Model modelMerged) {
        this.modelMerged = modelMerged;
    }

    public Model getMergedModel() {
        return modelMerged;
    }

    /**
     * Returns the last merged document without merging, which is null if no merge has run.
     */
    public SBMLDocument MergeDocument() {
        return docMerged;
    }

    /**
     * Stores the thresholds and names first, because synchronize reads them during the merge that
     * follows.
     */
    public SBMLDocument MergeDocument(SBMLDocument docOne, SBMLDocument docTwo, String bm1, String bm2,int thresholdDistance,double thresholdRatio) {
        this.thresholdDistance = thresholdDistance;
        this.thresholdRatio = thresholdRatio;
        bml1 = bm1;
        bml2 = bm2;
        // Later steps reorder, convert and refactor what they get, so they work on clones of the
        // caller's documents.
        this.docOne = docOne.clone();
        this.docTwo = docTwo.clone();
        setMergedDocument(merge2Documents());
        return docMerged;
    }

    /**
     * Needs modelOne and modelTwo to be set. If synchronize fails, the result is an empty model at
     * the chosen level and version, and organize then has nothing to renumber.
     */
    public Model MergeModel() {
        setMergedModel(merge2Models());
        organize();
        return modelMerged;
    }

    /**
     * Exchanges the two model fields so that the callers can keep the higher level and version in
     * modelOne.
     */
    private void swap() {
        Model temp = modelOne;
        modelOne = modelTwo;
        modelTwo = temp;
    }

    private SBMLDocument merge2Documents() {
        modelOne = docOne.getModel().clone();
        modelTwo = docTwo.getModel().clone();
        original = docOne.getModel();
        // For example, with L2V4 and L3V1 the level check swaps them, making L3V1 first; with L3V1
        // and L3V2 the levels tie and the version check swaps them.
        if (modelOne.getLevel() < modelTwo.getLevel()) {
            swap();
        } else if (modelOne.getLevel() == modelTwo.getLevel()) {
            if (modelOne.getVersion() < modelTwo.getVersion()) {
                swap();
            }
        } 

        int level = modelOne.getLevel();
        int version = modelOne.getVersion();
        // The other model is brought to that level and version first, in a document of its own,
        // so that its elements can go under the merged model. modelOne keeps precedence.
        if (modelTwo.getLevel() != level || modelTwo.getVersion() != version) {
            // Wrapping modelTwo in a document of its own is what lets getSBMLDocument on the next
            // line return a document for setLevelAndVersion to act on.
            new SBMLDocument(modelTwo.getLevel(), modelTwo.getVersion()).setModel(modelTwo);
            modelTwo.getSBMLDocument().setLevelAndVersion(level, version, false);
        }

        // Holds the result at the level and version chosen above.
        SBMLDocument temp = new SBMLDocument(level, version);

        System.out.println("d1 V:"+docOne.getVersion());
        System.out.println("d2 V:"+docTwo.getVersion());
        System.out.println("d1 l:"+docOne.getLevel());
        System.out.println("d2 l:"+docTwo.getLevel());
        // Both models now share level and version, so the ordering check in merge2Models does not
        // swap them a second time.
        temp.setModel(MergeModel());

        return temp;
    }

    private Model merge2Models() {
        
        // On the model-only path this is the only ordering step, and modelTwo keeps its own level
        // and version even when they differ from modelOne's.
        if (modelOne.getLevel() < modelTwo.getLevel()) {
            swap();
        } else if (modelOne.getLevel() == modelTwo.getLevel()) {
            if (modelOne.getVersion() < modelTwo.getVersion()) {
                swap();
            }
        }

        int level = modelOne.getLevel();
        int version = modelOne.getVersion();

        // This empty model is returned unchanged if synchronize reports a failure.
        Model temp = new Model(level, version);

        // synchronize edits modelOne and modelTwo in place before MergeElements reads them.
        if (synchronize(level, version)) {
            MergeElements mergeEle = new MergeElements(temp, modelOne, modelTwo);
            // mergeAll hands over parts of modelTwo's elements, such as their math, units and event
            // parts, that stay children of modelTwo; the clone gives the merged model its own copies
            // of all that it holds.
            temp = mergeEle.mergeAll().clone();
            dups[0] = mergeEle.getDuplicatesCompartment().size();
            dups[1] = mergeEle.getDuplicatesSpecies().size();
            dups[2] = mergeEle.getDuplicatesParameters().size();
            dups[3] = mergeEle.getDuplicatesReactions().size();
            dups[4] = mergeEle.getDuplicatesUD().size();
            dups[5] = mergeEle.getDuplicatesInsAssign().size();
            dups[6] = mergeEle.getDuplicatesFD().size();
            dups[7] = mergeEle.getDuplicatesRules().size();
            dups[8] = mergeEle.getDuplicatesEvent().size();
        }
        System.out.println("m1 V:"+modelOne.getVersion());
        System.out.println("m2 V:"+modelTwo.getVersion());
        System.out.println("temp V:"+temp.getVersion());
        System.out.println("temp L:"+temp.getLevel());
        return temp;

    }

    /**
     * Runs each pass only when both models have that list, in order: unit definitions, parameters,
     * species, initial assignments, rules, function definitions, constraints, events, reactions,
     * compartments. The first pass that returns false stops the chain and skips the passes after
     * it. Returns true when every pass that ran succeeded, including the case where none ran.
     */
    private boolean synchronize(int level, int version) {
        //UnitDefinition
        if (modelOne.isSetListOfUnitDefinitions() && modelTwo.isSetListOfUnitDefinitions()) {
            MergeUnitDefinition mergeUnitDefinition = new MergeUnitDefinition(level, version);
            if (!mergeUnitDefinition.refactorUnitDefinition(modelOne, modelTwo)) {
                return false;
            }
        }
        //Parameter
        if (modelOne.isSetListOfParameters() && modelTwo.isSetListOfParameters()) {
            MergeParameter mergeParameter = new MergeParameter();
            if (!mergeParameter.refactorParameter(modelOne, modelTwo)) {
                return false;
            }
        }
        //Species
        if (modelOne.isSetListOfSpecies() && modelTwo.isSetListOfSpecies()) {
            MergeSpecies mergeSpecies = new MergeSpecies(thresholdDistance,thresholdRatio);
            if (!mergeSpecies.refactorSpecies(modelOne, modelTwo)) {
                return false;
            }
        }
        //InitialAssignment
        if (modelOne.isSetListOfInitialAssignments() && modelTwo.isSetListOfInitialAssignments()) {
            MergeInitialAssignment mergeInitialAssignment = new MergeInitialAssignment(thresholdDistance,thresholdRatio);
            if (!mergeInitialAssignment.refactorInitialAssignment(modelOne, modelTwo)) {
                return false;
            }
        }
        //Rule
        if (modelOne.isSetListOfRules() && modelTwo.isSetListOfRules()) {
            MergeRule mergeRule = new MergeRule(thresholdDistance,thresholdRatio);
            if (!mergeRule.refactorRule(modelOne, modelTwo)) {
                return false;
            }
        }
        //FunctionDefinition
        if (modelOne.isSetListOfFunctionDefinitions() && modelTwo.isSetListOfFunctionDefinitions()) {
            MergeFunctionDefinition mergeFunctionDefinition = new MergeFunctionDefinition();
            if (!mergeFunctionDefinition.refactorFunctionDefinition(modelOne, modelTwo)) {
                return false;
            }
        }
        //Constraint

        if (modelOne.isSetListOfConstraints() && modelTwo.isSetListOfConstraints()) {
            MergeConstraint mergeConstraint = new MergeConstraint();
            if (!mergeConstraint.refactorConstraint(modelOne, modelTwo)) {
                return false;
            }
        }
        
        //Event
        if (modelOne.isSetListOfEvents() && modelTwo.isSetListOfEvents()) {
            MergeEvent mergeEvent = new MergeEvent();
            if (!mergeEvent.refactorEvent(modelOne, modelTwo)) {
                return false;
            }
        }
        //Reaction
        if (modelOne.isSetListOfReactions() && modelTwo.isSetListOfReactions()) {
            MergeReaction mergeReaction = new MergeReaction(thresholdDistance,thresholdRatio);
            if (!mergeReaction.refactorReaction(modelOne, modelTwo)) {
                return false;
            }
        }
        //Compartment
        if (modelOne.isSetListOfCompartments() && modelTwo.isSetListOfCompartments()) {
            MergeCompartment mergeCompartment = new MergeCompartment(thresholdDistance,thresholdRatio);
            if (!mergeCompartment.refactorCompartment(modelOne, modelTwo)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends each value followed by six tabs to row, then writes the line. For example, row "x"
     * with [1, 2] prints "x1" plus six tabs, then "2" plus six tabs. An empty list prints row
     * alone.
     */
    public void printLine(ArrayList<Integer> statsList, PrintWriter line, String row) {
        for (int i = 0; i < statsList.size(); i++) {
            row = row + statsList.get(i)+"\t\t\t\t\t\t";
        }
        line.println(row);
    }

    /**
     * Prints each value followed by a tab on standard output, then a newline.
     */
    public void printList(ArrayList<Integer> statsList) {
        for (int i = 0; i < statsList.size(); i++) {
            System.out.print(statsList.get(i)+"\t");
        }
        System.out.println();
    }
    
    /**
     * Gives every listed element in the merged model a metaid from one counter starting at
     * metaid_1, including elements that had none before. The order is unit definitions,
     * parameters, compartments, species, then for each reaction the reaction, products, reactants,
     * modifiers, kinetic law and local parameters. For example, two unit definitions and one
     * parameter get metaid_1, metaid_2 and metaid_3.
     */
    private void organize (){
        int metaIdInt = 1;
        String oldMetaId="";
        if(modelMerged.isSetListOfUnitDefinitions()){
            for(UnitDefinition ud: modelMerged.getListOfUnitDefinitions()){
                // Resetting here makes the annotation rewrite below run only for an element that
                // had a metaid of its own.
                oldMetaId = "";
                if(ud.isSetMetaId()){
                   oldMetaId = ud.getMetaId();
                }
                String newMetaId = "metaid_"+(metaIdInt++);
                ud.setMetaId(newMetaId);
                if(ud.isSetAnnotation() && !oldMetaId.isEmpty()){
                    // Only unit definitions and parameters have their annotation text rewritten to
                    // the new metaid, and only where they had a metaid of their own; the other
                    // elements keep their annotations as they are.
                    try {
                        // Replaces each occurrence of the old metaid in the annotation text. For
                        // example, a reference to "#old" becomes "#metaid_1". If building the new
                        // annotation throws, the exception is swallowed and the old annotation
                        // stays.
                        ud.setAnnotation(new Annotation(ud.getAnnotationString().replace(oldMetaId , newMetaId)));
                    } catch (Exception e) {
                    }
                }
            }
        }
        if(modelMerged.isSetListOfParameters()){
            for(Parameter param: modelMerged.getListOfParameters()){
                oldMetaId = "";
                if(param.isSetMetaId()){
                    oldMetaId =param.getMetaId();
                }
                String newMetaId = "metaid_"+(metaIdInt++);
                param.setMetaId(newMetaId);
                if(param.isSetAnnotation() && !oldMetaId.isEmpty()){
                    try {
                        param.setAnnotation(new Annotation(param.getAnnotationString().replace(oldMetaId , newMetaId)));
                    } catch (Exception e) {
                    }
                }
            }
            
        }
        if(modelMerged.isSetListOfCompartments()){
            for(Compartment comp: modelMerged.getListOfCompartments()){
                if(comp.isSetMetaId()){
                    oldMetaId=comp.getMetaId();
                   
                }
                String newMetaId = "metaid_"+(metaIdInt++);
                comp.setMetaId(newMetaId);
                
            }
            
        }
        if(modelMerged.isSetListOfSpecies()){
            for(Species species: modelMerged.getListOfSpecies()){
                if(species.isSetMetaId()){
                    oldMetaId = species.getMetaId();
                }
                String newMetaId = "metaid_"+(metaIdInt++);
                species.setMetaId(newMetaId);
            }
            
        }
        if(modelMerged.isSetListOfReactions()){
            for(Reaction react : modelMerged.getListOfReactions()){
                if(react.isSetMetaId()){
                    oldMetaId = react.getMetaId();
                }
                String newMetaId = "metaid_"+(metaIdInt++);
                react.setMetaId(newMetaId);
               
                // The counter runs on through nested elements. For example, a reaction numbered n
                // with one product, two reactants, no modifiers and a kinetic law holding one
                // local parameter gives n+1 to the product, n+2 and n+3 to the reactants, n+4 to
                // the law and n+5 to the parameter.
                for(SpeciesReference spref : react.getListOfProducts()){
                    if(spref.isSetMetaId()){
                        oldMetaId = spref.getMetaId();
                    }
                    newMetaId = "metaid_"+(metaIdInt++);
                    spref.setMetaId(newMetaId);
               }
                for(SpeciesReference spref : react.getListOfReactants()){
                    if(spref.isSetMetaId()){
                        oldMetaId = spref.getMetaId();
                    }
                    newMetaId = "metaid_"+(metaIdInt++);
                    spref.setMetaId(newMetaId);
                }
                for(ModifierSpeciesReference mspref : react.getListOfModifiers()){
                    if(mspref.isSetMetaId()){
                        oldMetaId = mspref.getMetaId();
                    }
                    newMetaId = "metaid_"+(metaIdInt++);
                    mspref.setMetaId(newMetaId);
                }
                if(react.isSetKineticLaw()){
                    KineticLaw klaw = react.getKineticLaw();
                    if(klaw.isSetMetaId()){
                        oldMetaId= klaw.getMetaId();
                    }
                    newMetaId = "metaid_"+(metaIdInt++);
                    klaw.setMetaId(newMetaId);
                    for(LocalParameter lparam : klaw.getListOfLocalParameters()){
                        if(lparam.isSetMetaId()){
                            oldMetaId = lparam.getMetaId();
                        }
                        newMetaId = "metaid_"+(metaIdInt++);
                        lparam.setMetaId(newMetaId);
                    }
                    
                }
                
                
               
            }
        }
    }
}
