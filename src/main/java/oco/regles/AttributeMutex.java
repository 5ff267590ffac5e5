package oco.regles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oco.erreur.MessageErrorManager;
import oco.structure.CoAttribute;
import oco.structure.CoVariable;
import oco.structure.ElementStructure;
import oco.structure.Mutex;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

/************************************************************************************************************
 * <p>
 * La classe AttributeMutex
 * </p>
 * 
 * <p>
 * Recois le nom des variables d'un mutex et des attributs a verifier, afin de verifier que chaque
 * attribut est porte par une seule de ces variables, et toujours la meme.
 * </p>
 * 
 *
 * 
 ************************************************************************************************************/
public class AttributeMutex extends Regle {

  String name;
  /** construit une nouvelle instance de cette classe */
  public AttributeMutex(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("VARIABLE", netcdfFile.retournerVariables());
  }
  
  /**
   * Takes the variables from datas.get(0), so the first list must hold variables.
   */
  public AttributeMutex(CoNetcdfFile p_file, List<List<? extends ElementStructure>> datas, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("VARIABLE", datas.get(0));
  }
  /**
   * 
   * Effectue le controle ATTRIBUTE_MUTEX pour les attributs des variables d'un mutex. 
   * Seul le niveau d'erreur de la regle est utilise.
   *
   * 
   * see also checkMutexAttribute()
   * 
   */
  @Override
  public void executerRegles(){
  	List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
  	List<CoVariable> netcdfVariables = new ArrayList<CoVariable>();
  	List<CoVariable> xmlVariables = new ArrayList<CoVariable>();
  	List<CoAttribute> xmlAttributes = new ArrayList<CoAttribute>();
  	
  	// Les variables du fichier netcdf
    List<? extends ElementStructure> netcdfList=netcdfDatas.get("VARIABLE");
    Iterator<ElementStructure> iterElem = ruleElements.iterator();
    while (iterElem.hasNext()){
    	ElementStructure elemRegle = iterElem.next();
    	elemRegle.elementBlocLevel=ruleBlocLevel;
    	// Variables come from Mutex elements and attributes from the rule's top-level elements,
    	// and all of them go into one flat set.
    	if(elemRegle instanceof Mutex){
    		Mutex mutex = (Mutex)elemRegle;
    		Iterator<ElementStructure> iterRegles = mutex.getDonnees().iterator();
    		while (iterRegles.hasNext()){
    			ElementStructure structure = iterRegles.next();
    			if (structure instanceof CoVariable){
    				CoVariable xmlVar = (CoVariable) structure;
    				xmlVariables.add(xmlVar);
    				String ruleVarName = xmlVar.getName();
    				// For each name, only the first file variable with that name is kept, so
    				// duplicates in the file count once.
    				for (Object oNetcdfVar : netcdfList){
    					CoVariable netcdfVar = (CoVariable) oNetcdfVar;
    					if (ruleVarName.equals(netcdfVar.getName())){
    						netcdfVariables.add(netcdfVar);
    						break;
    					}
    				}
    			}
    		}
    	} else if(elemRegle instanceof CoAttribute){
    		CoAttribute xmlAtt = (CoAttribute)elemRegle;
    		xmlAttributes.add(xmlAtt);
    	}
    }
    // Test des mutex et creation de la liste d'erreurs
    checkMutexAttribute(lstErreur, netcdfVariables, xmlVariables, xmlAttributes);
    //Gestion de la liste d'erreurs
    manageErrorMessages(lstErreur,ruleErrorLevel);
  }

  /**
   * Compare les variables du fichier netcdf a celles de l'element de la regle.
   * Une erreur est ajoutee si aucune variable de l'element n'est trouvee, si un attribut
   * n'est porte par aucune variable, s'il est porte par plusieurs variables, ou si les
   * attributs ne sont pas portes par la meme variable.
   * 
   * @param lstErreur liste des erreurs a afficher,
   * @param netcdfVariables variables de l'element trouvees dans le fichier netcdf,
   * @param xmlVariables variables de l'element,
   * @param xmlAttributes attributs de la regle
   *
   */
  private void checkMutexAttribute(List<oco.erreur.Error> lstErreur, List<CoVariable> netcdfVariables, List<CoVariable> xmlVariables, List<CoAttribute> xmlAttributes){
    // A duplicate attribute name in the configuration replaces the earlier entry, so it is checked
    // only once.
    Map<String, List<String>> foundMap = new HashMap<String, List<String>>(xmlAttributes.size());
    // Noms de toutes les variables contenues dans l'element, pour l'affichage
    List<String> xmlVar = new ArrayList<String>();
    for(CoVariable var : xmlVariables){
    	xmlVar.add(var.getName());
    }
    
    // Si aucun variable de l'element n'a ete trouve dans le fichier netcdf, declenche l'erreur 32
    if (netcdfVariables.size() == 0){
    	List<String> labels = new ArrayList<>();
    	labels.add(buildStrFromStrList(xmlVar));
    	oco.erreur.Error erreur = new oco.erreur.Error(32, labels, null);
    	lstErreur.add(erreur);
    }
    
    // Pour chaque attribut de la regle, liste les variables
    // du fichier netcdf qui le portent.
    for (CoAttribute att : xmlAttributes){
      ArrayList<String> foundList = new ArrayList<String>();
      foundMap.put(att.getName(), foundList);
      for (CoVariable var : netcdfVariables){
        CoAttribute netcdfAtt = null;
        for (ElementStructure elementStructure : var.getAttributes()){
          netcdfAtt = (CoAttribute) elementStructure;
          if (att.getName().equals(netcdfAtt.getName())){
            // A variable is added once for each matching attribute it holds, so a repeated
            // attribute name on one variable also gives size greater than 1 and error 30.
            foundList.add(var.getName());
          }
        }
      }
    }
    
    // This tracks the single carrier of the last attribute seen, so attributes can be compared
    // with each other.
    String oldVar = null;
    // Execute des derniers verifications + remplir la liste d'erreurs
    // selon ce qui a ete detecte
    for (Map.Entry<String, List<String>> entry : foundMap.entrySet()){
    	List<String> tmpVars = entry.getValue();
    	String xmlAtt = entry.getKey();
    	if  (tmpVars.size() == 0){
    		List<String> labels = new ArrayList<String>();
    		labels.add(xmlAtt);
    		labels.add(buildStrFromStrList(xmlVar));
    		oco.erreur.Error erreur = new oco.erreur.Error(33, labels, null);
    		lstErreur.add(erreur);
    	} else if (tmpVars.size() > 1){
    		List<String> labels = new ArrayList<String>();
    		labels.add(xmlAtt);
    		labels.add(buildStrFromStrList(tmpVars));
    		oco.erreur.Error erreur = new oco.erreur.Error(30, labels, null);
    		lstErreur.add(erreur);
    	} else {
    		String var = tmpVars.get(0);
    		if (oldVar != null){
    			// Example: if att1 is on v1 and att2 is on v2, error 31 lists all attribute names
    			// and then v2.
    			if (!var.equals(oldVar)){
    				List<String> lbls = new ArrayList<String>();
    				lbls.add(buildStrFromStrList(new ArrayList<String>(foundMap.keySet())));
    				lbls.add(buildStrFromStrList(tmpVars));
    				oco.erreur.Error err = new oco.erreur.Error(31, lbls, null);
    				lstErreur.add(err);
    			}
    		}
    		// Only attributes with exactly one carrier update oldVar, so attributes that hit error
    		// 30 or 33 are skipped in the comparison.
    		oldVar = var; 
    	}
    }
  }
  
  /**
   * Quotes and comma-joins the names. Example: [a, b] gives "\"a\", \"b\"", and an empty list
   * gives "".
   */
  private String buildStrFromStrList(List<String> varNames){
    StringBuilder sb = new StringBuilder(); // String a retourner
    boolean first = true; // Indique si c'est le premier element dans la liste de stringBuilder
    for (String var : varNames){
    	if (!first) sb.append(", ");
    	sb.append('"'+var+'"');
    	first = false;
    }
		return sb.toString();
	}

  //Recupere le message propriete selon le code erreur
  @Override
  protected String recupererMessageErreur(int codeErreur){
    String messProperties = null;
    switch(codeErreur)
    {
      case(30):
        messProperties = ConstantesProperties.attributeMutex1;
        break;
      case(31):
        messProperties = ConstantesProperties.attributeMutex2;
        break;
      case(32):
        messProperties = ConstantesProperties.attributeMutex3;
        break;
      case(33):
        messProperties = ConstantesProperties.attributeMutex4;
        break;
    }
    return messProperties;
  }

}
