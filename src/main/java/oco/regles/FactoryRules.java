package oco.regles;

import oco.erreur.MessageErrorManager;
import oco.traitement.CoNetcdfFile;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/************************************************************************************************************
 * <p>
 * La classe FactoryRules
 * </p>
 * 
 * <p>
 * Cette classe prend le relais a partir du parsage de la configuration.
 * </p>
 *
 * 
 ************************************************************************************************************/
public class FactoryRules {
  
  /**
   * Cree la regle correspondant au nom du noeud de la configuration.
   * 
   * Le processus ce deroule comme suit:
   * 
   * 1) extraie le niveau d'erreur si la regle en contient un
   * 2) dans le cas d'une regle connue, declare un nouvel objet du type de la regle en lui transmettant
   *    le fichier netcdf, le gestionnaire d'erreurs et le niveau d'erreur, puis renseigne son bloc.
   *
   * @param xmlRule 			le noeud de la regle dans la configuration,
   * @param p_report    	voir MessageErrorManager,
   * @param p_rulesDocument le document de la configuration,
   * @param p_file 			instance de la class comportant les methodes d'access au donnees du fichier netcdf.
   * 
   * @return retourne une instance de la classe concerne selon la regle utilisee, ou null si la regle est inconnue
   */
  public static Regle createRule(Node xmlRule, MessageErrorManager p_report,Document p_rulesDocument, CoNetcdfFile p_file){
    // Names are matched exactly and are case sensitive, and an unknown name returns null.
    // p_rulesDocument is not read here.
    Regle rule = null;
    String ruleName = xmlRule.getNodeName();
    String errorLevel=getNiveauErreur(xmlRule);

    if(ruleName.equals("MANDATORY")){
      rule = new Mandatory(p_file, p_report, errorLevel);
      // ruleBlocLevel is set after construction, so constructors must not depend on it.
      rule.ruleBlocLevel="MANDATORY";
    }
    if(ruleName.equals("OPTIONAL")){
      rule = new Optional(p_file, p_report, errorLevel);
      rule.ruleBlocLevel="OPTIONAL";
    }
    if(ruleName.equals("AT_LEAST")){
      rule = new AtLeast(p_file, p_report, errorLevel);
      rule.ruleBlocLevel="AT_LEAST";
    }
    if(ruleName.equals("NO_OTHER")){
      rule = new NoOther(p_file, p_report, errorLevel);
      rule.ruleBlocLevel="NO_OTHER";
    }
    if(ruleName.equals("CONSISTENCY")){
      rule = new Consistency(p_file, p_report, errorLevel);
      rule.ruleBlocLevel="CONSISTENCY";
    }
    if(ruleName.equals("ATTRIBUTE_MUTEX")){
      rule = new AttributeMutex(p_file, p_report, errorLevel);
      rule.ruleBlocLevel="ATTRIBUTE_MUTEX";
    }
    return rule;
  }

  
  /**
   * Returns the ERROR_LEVEL attribute of the node, or null when it is missing.
   */
  private static String getNiveauErreur(Node xmlRule) {
    String errorLevel=null;
    NamedNodeMap niveauAttr = xmlRule.getAttributes();
    // If the same attribute name appears twice, the last one read wins.
    for (int i = 0; i < niveauAttr.getLength(); i++)
    {
      Node attribut = niveauAttr.item(i);

      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        errorLevel = attribut.getNodeValue();
      }
    }
    return errorLevel;
  }

  

}
