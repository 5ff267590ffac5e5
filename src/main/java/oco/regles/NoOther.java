package oco.regles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.MessageErrorManager;
import oco.structure.ElementStructure;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

/************************************************************************************************************
 * <p>
 * La classe NoOther
 * </p>
 * 
 * <p>
 * Recois le nom des elements à verifier et signale ceux du fichier netcdf qui ne sont pas 
 * cites explicitement. 
 * </p>
 * 
 *
 *
 ************************************************************************************************************/
public class NoOther extends Regle{

  /** construit une nouvelle instance de cette classe */
  public NoOther(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("DIMENSION", netcdfFile.retournerDimensions());
    netcdfDatas.put("VARIABLE", netcdfFile.retournerVariables());
    netcdfDatas.put("ATTRIBUTE", netcdfFile.retournerGlobalAttributes());
  }
  
  /**
   * datas must be ordered dimensions, global attributes, then variables.
   */
  public NoOther(CoNetcdfFile p_file, List<List<? extends ElementStructure>> datas, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("DIMENSION", datas.get(0));
    netcdfDatas.put("ATTRIBUTE", datas.get(1));
    netcdfDatas.put("VARIABLE", datas.get(2));
  }
  
  /**
   * Effectue le controle NO_OTHER sur l'ensemble des elements de la configuration.
   * Les options d'erreur peuvent etre definies au niveau de l'element ou au
   * niveau de la regle, l'option d'erreur de l'element prime sur le niveau de la regle.
   *
   * Le processus ce deroule comme suit:
   * 
   * 1) boucle sur les elements de la configuration 
   * 2) selon le type de l'element (dimension, attribut ou variable), CheckNoOther compare
   *    les elements autorises a ceux du fichier netcdf
   * 3) manageErrorMessages est executee avec le niveau d'erreur retenu
   * 
   * see also CheckNoOther
       * 
   */
  @Override
  public void executerRegles(){
    // Each element replaces lstErreur. An element of another type keeps the previous list, which
    // is then reported again.
    List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
    Iterator<ElementStructure> iterElem = ruleElements.iterator();
    while (iterElem.hasNext()){
      ElementStructure elemRegle = iterElem.next();
      elemRegle.elementBlocLevel=ruleBlocLevel;
      List<? extends ElementStructure> netcdfList=netcdfDatas.get(elemRegle.toString());
      // The type match ignores case, but the netcdfDatas lookup above does not.
      if(elemRegle.toString().equalsIgnoreCase("DIMENSION"))
      {
        // The authorized lists come from the Regle base class and are compared with what is in the
        // file.
        lstErreur = elemRegle.CheckNoOther(authorizedDimensions,  netcdfList);
      }
      
      if(elemRegle.toString().equalsIgnoreCase("ATTRIBUTE"))
      {
        lstErreur = elemRegle.CheckNoOther(authorizedGlobalAttributes, netcdfList);
      }
      
      if(elemRegle.toString().equalsIgnoreCase("VARIABLE"))
      {
        lstErreur = elemRegle.CheckNoOther(authorizedVariables, netcdfList);
      }
      
      
      
     String errorLevel=null;
      if(elemRegle.elementErrorLevel!=null)
      {
        errorLevel=elemRegle.elementErrorLevel;
      }
      else if(ruleErrorLevel!=null)
      {
        errorLevel=ruleErrorLevel;
      }
      
      manageErrorMessages(lstErreur,errorLevel);
    }
  }


  //Recupere le message propriete selon le code erreur
  @Override
  protected String recupererMessageErreur(int codeErreur){
    String messProperties = null;
    switch(codeErreur)
    {
      case(23):
        messProperties = ConstantesProperties.nootherRule1;
        break;
      case(24):
        messProperties = ConstantesProperties.nootherRule2;
        break;
      case(25):
        messProperties = ConstantesProperties.nootherRule3;
        break;
    }
    return messProperties;
  }

}
