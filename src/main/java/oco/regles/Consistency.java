package oco.regles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.MessageErrorManager;
import oco.structure.CoAttribute;
import oco.structure.ElementStructure;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

/************************************************************************************************************
 * <p>
 * La classe Consistency
 * </p>
 * 
 * <p>
 * Recois le nom des attributs globaux à verifier et controle que leurs valeurs
 * dans le fichier netcdf sont coherentes entre elles.
 * </p>
 * 
 *
 * 
 ************************************************************************************************************/
public class Consistency extends Regle {

  String name;
  /** construit une nouvelle instance de cette classe */
  public Consistency(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("GLOBAL_ATTRIBUTE", netcdfFile.retournerGlobalAttributes());
  }
  
  public Consistency(CoNetcdfFile p_file, List<List<? extends ElementStructure>> datas, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    // Takes the global attributes from datas.get(0), so the first list must hold attributes.
    netcdfDatas.put("GLOBAL_ATTRIBUTE", datas.get(0));
  }
  
  /**
   * Effectue le controle CONSISTENCY sur l'ensemble des attributs decrits dans la configuration. 
   * Seul le niveau d'erreur de la regle est utilise.
   *
   * Le processus ce deroule comme suit:
   * 
   * 1) boucle sur les elements de la configuration et garde les attributs presents dans le fichier netcdf
   * 2) si au moins deux attributs sont trouves, verifie qu'ils ont le meme nombre de valeurs
   *    puis controle la consistance de leurs valeurs
   * 
   * see also checkConsistency
       * 
   */
  @Override
  public void executerRegles(){
  	List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
  	List<CoAttribute> netcdfAttributes = new ArrayList<CoAttribute>();
  	List<CoAttribute> xmlAttributes = new ArrayList<CoAttribute>();
  	// Attributs globaux du fichier netcdf
    List<? extends ElementStructure> netcdfList=netcdfDatas.get("GLOBAL_ATTRIBUTE");
    List<Integer> listSize = new ArrayList<Integer>();
    // Attributes are kept in configuration order, and only when they are in the file.
    // netcdfAttributes, xmlAttributes and listSize stay the same length and are matched by
    // position.
    Iterator<ElementStructure> iterElem = ruleElements.iterator();
    while (iterElem.hasNext()){
    	ElementStructure elemRegle = iterElem.next();
    	elemRegle.elementBlocLevel=ruleBlocLevel;
    	if (elemRegle instanceof CoAttribute){
    		CoAttribute xmlAtt = (CoAttribute) elemRegle;
    		String ruleAttName = xmlAtt.getName();
    		for(Object oNetcdfAtt : netcdfList){
    			CoAttribute netcdfAtt = (CoAttribute) oNetcdfAtt;
    			if (ruleAttName.equals(netcdfAtt.getName())){
    				netcdfAttributes.add(netcdfAtt);
    				xmlAttributes.add(xmlAtt);
    				// This stores the expected number of values from the configuration, not
    				// anything read from the file.
    				listSize.add(xmlAtt.getNbValues());
    				// Only the first file attribute with a given name is matched.
    				break;
    			}
    		}
    	}
    }
    // Si les listes contiennent 1 element ou moins,
    // le controle de consistance n'est pas possible
    if(listSize.size()>=2){
    	// All configured value lists must be the same length, so one index can pick one matching
    	// row across every attribute.
    	if(checkListsSize(listSize)){
    		// Cherche l'indice, dans la liste des valeurs de l'element, de la valeur
    		// du premier attribut netcdf qui y figure. Si aucune valeur trouvee, affiche l'erreur
    		Integer valueListIndex = findValueListIndex(netcdfAttributes, xmlAttributes);
    		// Effectue le controle de consistence 
    		if (valueListIndex != null){
    			checkConsistency(lstErreur, netcdfAttributes, xmlAttributes, valueListIndex);
    		} else {
    			String names = buildAttNameList(netcdfAttributes);
    			oco.erreur.Error erreur = new oco.erreur.Error(28, names, null);
    			lstErreur.add(erreur);
    		}
    	} else {
    		String names = buildAttNameList(xmlAttributes);
    		oco.erreur.Error erreur = new oco.erreur.Error(29, names, null);
    		lstErreur.add(erreur);
    	}
    }
    manageErrorMessages(lstErreur,ruleErrorLevel);
  }

  /**
   * Returns the first index where the file value of the first matching attribute is found in its
   * expected value list, or null if none is found. The side effect is that name ends up holding
   * the last attribute checked, which is the one that gave the index when one was found.
   */
  private Integer findValueListIndex(List<CoAttribute> netcdfAttributes,
			List<CoAttribute> xmlAttributes) {
	  Integer index = null;
	  boolean valueFound = false;
	  for (CoAttribute netcdfAttribute : netcdfAttributes){
          if (!valueFound){
        	name = netcdfAttribute.getName();
        	String value = netcdfAttribute.getValue();
		    for (CoAttribute xmlAttribute : xmlAttributes){
		      // If one name appears twice in the configuration, the later one can still override
		      // the index, because only the outer loop is guarded by valueFound.
		      if (xmlAttribute.getName().equals(name)){
		    	for (int i = 0; i < xmlAttribute.getNbValues(); i++){
		    	  if (xmlAttribute.getValue(i).equals(value)){
		        	index = i;
		        	valueFound = true;
                    break;
                  }
                }
              }
            }
          }
        }
		return index;
	}

  // Compare la valeur de chaque attribut netcdf a la valeur attendue a l'indice trouve
	private void checkConsistency(List<oco.erreur.Error> lstErreur,
			List<CoAttribute> netcdfAttributes, List<CoAttribute> xmlAttributes, Integer valueListIndex) {
		// i follows xmlAttributes, which relies on both lists being filled together in
		// executerRegles.
		int i = 0;
		for (CoAttribute xmlAttribute : xmlAttributes){
	      String xmlValue = xmlAttribute.getValue(valueListIndex.intValue());
	      CoAttribute netcdfAtt = netcdfAttributes.get(i);
	      String netcdfValue = netcdfAtt.getValue();
	      if(!netcdfValue.equals(xmlValue)){
	        List<String> labels = new ArrayList<String>();
	        // The first label is the attribute that set the reference index.
	        labels.add(name);
	        labels.add(netcdfAtt.getName());
	        oco.erreur.Error erreur = new oco.erreur.Error(27, labels, null);
	        lstErreur.add(erreur);
	      }
	      i++;
        }
	}

	private String buildAttNameList(List<CoAttribute> attributes){
    StringBuilder names = new StringBuilder();
    boolean first = true;
    for(CoAttribute netcdfAttribute : attributes){
      if(!first){
        names.append(", ");
      }
      names.append('"'+netcdfAttribute.getName()+'"');
      first = false;
    }
    return names.toString();
  }

	/**
	 * The list holds at least two items, so get(0) always exists. An empty list would throw.
	 */
	private boolean checkListsSize(List<Integer> listSize) {
		boolean sameSize = true;
		Integer first = listSize.get(0);
		for (Integer s : listSize){
			if (!s.equals(first)){
				sameSize = false;
				break;
			}
		}
		return sameSize;
	}

	//Recupere le message propriete selon le code erreur
  @Override
  protected String recupererMessageErreur(int codeErreur){
    String messProperties = null;
    switch(codeErreur)
    {
      case(27):
        messProperties = ConstantesProperties.noconsistency1;
        break;
      case(28):
        messProperties = ConstantesProperties.noconsistency2;
        break;
      case(29):
    	messProperties = ConstantesProperties.noconsistency3;
    	break;
    }
    return messProperties;
  }

}
