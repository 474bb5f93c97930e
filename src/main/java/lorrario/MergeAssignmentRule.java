/*
 * Compares assignment rules from two models. It holds thresholds that are passed on to
 * MergeSpecies. isMatchID counts two rules as a match only when they assign the same variable with
 * equal math. When the variable is the same but the math differs, it has MergeSpecies or
 * MergeParameter remove the conflict in modelTwo, depending on what the variable names in both
 * models, and reports no match.
 */
package lorrario;

import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Rule;

public class MergeAssignmentRule {
    
    
    int thresholdDistance = 6;//could get provided as an argument
    double thresholdRatio = 0.7;//could get provided as an argument
    
    public MergeAssignmentRule(int thresholdDistance,double thresholdRatio){
        this.thresholdDistance = thresholdDistance;
        this.thresholdRatio = thresholdRatio;
    }
     /**
      * Keeps the field defaults of 6 and 0.7.
      */
     public MergeAssignmentRule(){
         
     }
   
    private boolean isMatchID(Model modelOne, Model modelTwo, AssignmentRule ruleOne, AssignmentRule ruleTwo) {
        if (!ruleOne.getVariable().equals(ruleTwo.getVariable())) {
            return false;
        }
        if (ruleOne.getMath().equals(ruleTwo.getMath())) {
            return true;
        } else { 
            // The species case is checked first, so a variable that is a species in both models
            // never reaches the parameter branch. If it is neither kind in both models, nothing is
            // removed and false is still returned.
            if(modelOne.getSpecies(ruleOne.getVariable())!=null && modelTwo.getSpecies(ruleTwo.getVariable())!=null){
                //remove conflicting assignment rule between rule one and two. 
                new MergeSpecies(thresholdDistance,thresholdRatio).removeConflict(modelTwo,modelOne.getListOfSpecies(),modelTwo.getListOfSpecies(),modelTwo.getSpecies(ruleTwo.getVariable()));
            }else if(modelOne.getParameter(ruleOne.getVariable())!=null && modelTwo.getParameter(ruleTwo.getVariable())!=null){
                //remove conflicting assignment rule between rule one and two. 
                new MergeParameter().removeConflict(modelTwo,modelOne.getListOfParameters(),modelTwo.getListOfParameters(),modelTwo.getParameter(ruleTwo.getVariable()));
            }
            return false;
        }
    }

    private boolean isBothAssignment(Rule ruleOne, Rule ruleTwo) {
        
        return (ruleOne.isAssignment() && ruleTwo.isAssignment());
    }

    
}
