package oco.structure;

import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * La classe FactoryElementStructurel est une implementation du patron de
 * conception factory. Elle a pour objectif de construire les objets ElementStructure utilisé dans les
 * contraintes a partir des noeuds XML des regles.
 **/
public class FactoryElementStructurel
{

  /**
   * Creer un element structurel a partir d'un noeud XML.
   *
   * @param donneesRegles le noeud XML des regles.
   * @return l'objet ElementStructure pouvant être une dimension, un attribut, une variable ou un mutex,
   *         sinon null.
   */
  public static ElementStructure createElementStructurel(Object donneesRegles)
  {
    ElementStructure elem = null;
    // The cast throws ClassCastException if the caller passes anything other than a DOM Node.
    Node noeudDonneesRacine = (Node) donneesRegles;

    // The checks are independent ifs, not else-ifs. A node name matches at most one of them, so an
    // unknown name leaves elem null. Both GLOBAL_ATTRIBUTE and ATTRIBUTE are built by
    // recupererAttribut.
    if (noeudDonneesRacine.getNodeName().equals("DIMENSION"))
    {
      elem = recupererDimension(noeudDonneesRacine);
    }
    if (noeudDonneesRacine.getNodeName().equals("GLOBAL_ATTRIBUTE"))
    {
      elem = recupererAttribut(noeudDonneesRacine);
    }
    if (noeudDonneesRacine.getNodeName().equals("VARIABLE"))
    {
      elem = recupererVariable(noeudDonneesRacine);
    }
    if (noeudDonneesRacine.getNodeName().equals("MUTEX"))
    {
      elem = recupererMutex(noeudDonneesRacine);
    }
    if (noeudDonneesRacine.getNodeName().equals("ATTRIBUTE"))
    {
      elem = recupererAttribut(noeudDonneesRacine);
    }
    return elem;
  }


  /**
   * Construit une variable de type char a une dimension a partir des attributs NAME et VALUE du noeud.
   *
   * @param donneesRegles le noeud XML des regles.
   * @return la variable construite
   */
  public static CoVariable createSpecialVariable(Object donneesRegles)
  {

    Node noeudDonneesRacine = (Node) donneesRegles;
    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    CoVariable var = new CoVariable();
    var.setSource("XMLSRC");
    Critere identificateur = new Critere();
    identificateur.setSource("XMLSRC");
    // Attributes are read in whatever order the NamedNodeMap gives. NAME and VALUE are handled
    // independently, so neither depends on the other being read first.
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("NAME"))
      {
        identificateur.setName(attribut.getNodeValue());
        // Cette variable ne comporte aucun critere de verification
        identificateur.setDimensionCount("1");
        identificateur.setType("char");
        var.setName(identificateur.getName());
      }
      if (attribut.getNodeName().equals("VALUE"))
      {
        var.setCharValue(attribut.getNodeValue());
      }
    }
    // The criterion is attached after the loop, so it still holds the forced count and type even
    // when NAME is absent; in that case the name stays unset.
    var.setCritereSelection(identificateur);
    return var;
  }

  /**
   * Fonction permettant de construire et retourner un objet de type CoDimension.
   *
   * @param noeudRacine le noeud depuis lequel on effectue notre recherche
   * @return l'objet CoDimension recupere
   */
  private static CoDimension recupererDimension(Node noeudRacine)
  {

    CoDimension dim = new CoDimension();
    dim.setSource("XMLSRC");

    NamedNodeMap lstAttribut = noeudRacine.getAttributes();
    // If an attribute is missing, its setter is never called and the CoDimension keeps its default
    // value for that field.
    for (int k = 0; k < lstAttribut.getLength(); k++)
    {
      Node attribut = lstAttribut.item(k);
      if (attribut.getNodeName().equals("NAME"))
      {
        dim.setName(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("VALUE"))
      {
        dim.setValue(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("RANK"))
      {
        dim.setRank(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        dim.setElementErrorLevel(attribut.getNodeValue());
      }
    }

    return dim;
  }

  /**
   * Fonction permettant de construire et retourner un objet de type CoAttribute.
   *
   * @param noeudDonneesRacine le noeud depuis lequel on effectue notre recherche
   * @return l'objet CoAttribute recupere
   */
  public static CoAttribute recupererAttribut(Node noeudDonneesRacine)
  {

    CoAttribute att = new CoAttribute();
    att.setSource("XMLSRC");

    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("NAME"))
      {
        att.setName(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("VALUE"))
      {
        att.setValue(attribut.getNodeValue());
      }
      // For example, VALUE_LIST="a||b||c" becomes setValue(0,"a"), setValue(1,"b") and
      // setValue(2,"c"). Pattern.quote is needed because "|" is a regex metacharacter: unquoted,
      // "||" would match the empty string and split between every character.
      if (attribut.getNodeName().equals("VALUE_LIST"))
      {
        String nodeValue = attribut.getNodeValue();
        // A null value skips the list entirely and no indexed value is set.
        if (null != nodeValue)
        {
          String[] values = nodeValue.split(Pattern.quote("||"));
          int index = 0;
          for (String value : values)
          {
            att.setValue(index, value);
            index++;
          }
        }

      }
      if (attribut.getNodeName().equals("PATTERN"))
      {
        att.setPattern(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        att.setElementErrorLevel(attribut.getNodeValue());
      }
    }
    return att;
  }

  /**
   * Fonction permettant de construire et retourner un objet de type CoAttribute.
   *
   * @param noeudDonneesRacine le noeud depuis lequel on execute notre recherche
   * @return l'objet CoAttribute recupere
   */
  public static CoAttribute recupererNoAttribute(Node noeudDonneesRacine)
  {

    CoAttribute noAttribute = new CoAttribute();
    noAttribute.setSource("XMLSRC");

    // Only NAME and ERROR_LEVEL are read for NO_ATTRIBUTE. VALUE and PATTERN on this node are
    // ignored.
    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("NAME"))
      {
        noAttribute.setName(attribut.getNodeValue());
      }
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        noAttribute.setElementErrorLevel(attribut.getNodeValue());
      }
    }
    return noAttribute;
  }

  /**
   * Fonction permettant de récupérer la valeur de l'attribut ERROR_LEVEL du noeud NO_OTHER_ATTRIBUTE.
   *
   * @param noeudDonneesRacine le noeud depuis lequel on effectue notre recherche
   * @return le niveau d'erreur s'il en existe un sinon "ERROR"
   */
  public static String recupererNoOtherAttributeErrorLevel(Node noeudDonneesRacine)
  {

    // If the node has no ERROR_LEVEL attribute, "ERROR" is returned. An explicit ERROR_LEVEL
    // replaces it, even with an empty value.
    String errorLevel = "ERROR";

    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        errorLevel = attribut.getNodeValue();
      }
    }
    return errorLevel;
  }



  /**
   * Fonction permettant de construire et retourner un objet de type CoVariable.
   *
   * @param noeudDonneesRacine le noeud depuis lequel on effectue notre recherche
   * @return l'objet CoVariable recupere
   */
  private static CoVariable recupererVariable(Node noeudDonneesRacine)
  {
    CoVariable variable = new CoVariable();
    variable.setSource("XMLSRC");
    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        variable.setElementErrorLevel(attribut.getNodeValue());
      }
    }
    // Only element children are considered, so whitespace and text nodes between tags are skipped.
    // IDENTIFY fills the selection criterion and MUST_VERIFY fills the verification criterion. If
    // either block repeats, the last one read replaces the earlier one.
    if (noeudDonneesRacine.hasChildNodes())
    {
      NodeList listEnfant = noeudDonneesRacine.getChildNodes();
      for (int i = 0; i < listEnfant.getLength(); i++)
      {
        Node noeudEnfant = listEnfant.item(i);

        if (noeudEnfant.getNodeType() == Node.ELEMENT_NODE)
        {

          if (noeudEnfant.getNodeName().equals("IDENTIFY"))
          {
            Critere critereIdentify = new Critere();
            critereIdentify.setSource("XMLSRC");

            NodeList listIdentify = noeudEnfant.getChildNodes();
            for (int j = 0; j < listIdentify.getLength(); j++)
            {
              Node identifiant = listIdentify.item(j);
              if (identifiant.getNodeType() == Node.ELEMENT_NODE)
              {
                if (identifiant.getNodeName().equals("NAME"))
                {
                  // A VALUE attribute takes precedence and sets the exact name. If there is no
                  // VALUE, PATTERN is used instead, which may also be null when neither attribute
                  // is present.
                  String valueOrPattern = recupererNom(identifiant);
                  if (valueOrPattern != null)
                  {
                    critereIdentify.setName(valueOrPattern);
                    variable.setName(valueOrPattern);
                  }
                  else
                  {
                    valueOrPattern = recupererPattern(identifiant);
                    critereIdentify.setPattern(valueOrPattern);
                    variable.setPattern(valueOrPattern);
                  }
                }
                if (identifiant.getNodeName().equals("DIMENSION"))
                {
                  // Nested DIMENSION and MUTEX elements reuse the same builders as the top-level
                  // ones. recupererMutex can in turn call recupererVariable, so variables can nest
                  // inside mutexes.
                  critereIdentify.ajouterDimension(recupererDimension(identifiant));
                }
                if (identifiant.getNodeName().equals("MUTEX"))
                {
                  critereIdentify.ajouterMutex(recupererMutex(identifiant));
                }

                if (identifiant.getNodeName().equals("DIMENSION_COUNT"))
                {
                  critereIdentify.setDimensionCount(recupererNbDimension(identifiant));
                }
              }
            }
            variable.setCritereSelection(critereIdentify);
          }
          if (noeudEnfant.getNodeName().equals("MUST_VERIFY"))
          {
            Critere verificateur = new Critere();
            verificateur.setSource("XMLSRC");
            NodeList listVerify = noeudEnfant.getChildNodes();
            for (int j = 0; j < listVerify.getLength(); j++)
            {
              Node verify = listVerify.item(j);
              if (verify.getNodeType() == Node.ELEMENT_NODE)
              {

                if (verify.getNodeName().equals("TYPE"))
                {
                  // The TYPE child only passes its VALUE through as a string name; no Type object
                  // is kept.
                  verificateur.setType(recupererType(verify).getName());
                }

                if (verify.getNodeName().equals("DIMENSION"))
                {
                  verificateur.ajouterDimension(recupererDimension(verify));
                }

                if (verify.getNodeName().equals("ATTRIBUTE"))
                {
                  verificateur.ajouterAttribut(recupererAttribut(verify));
                }

                if (verify.getNodeName().equals("OPTIONAL_ATTRIBUTE"))
                {
                  verificateur.ajouterOptionnalAttribut(recupererAttribut(verify));
                }

                if (verify.getNodeName().equals("NO_ATTRIBUTE"))
                {
                  verificateur.setNoAttribut(recupererNoAttribute(verify));
                }

                // NO_OTHER_ATTRIBUTE enables the flag. Its error level defaults to "ERROR" when
                // the attribute is absent.
                if (verify.getNodeName().equals("NO_OTHER_ATTRIBUTE"))
                {
                  verificateur.setNoOtherAttribut(true);

                  String noOtherAttributeErrorLevel = recupererNoOtherAttributeErrorLevel(verify);
                  verificateur.setNoOtherAttributErrorLevel(noOtherAttributeErrorLevel);
                }

                if (verify.getNodeName().equals("MUTEX"))
                {
                  verificateur.ajouterMutex(recupererMutex(verify));
                }

                if (verify.getNodeName().equals("DIMENSION_COUNT"))
                {
                  verificateur.setDimensionCount(recupererNbDimension(verify));
                }
              }
            }
            variable.setCritereVerification(verificateur);
          }
        }
      }
    }
    return variable;
  }

  /**
   * Fonction permettant de construire et retourner un objet de type Mutex.
   *
   * @param noeudDonneesRacine le noeud depuis lequel on effectue notre recherche
   * @return l'objet Mutex recupere
   */
  private static Mutex recupererMutex(Node noeudDonneesRacine)
  {
    // The first recognized child (TYPE, DIMENSION or VARIABLE) decides the mutex kind. Later
    // children of another kind are still added to that same mutex.
    Mutex mutex = null;
    String errorLevel = null;
    NamedNodeMap lstAttribut = noeudDonneesRacine.getAttributes();
    for (int i = 0; i < lstAttribut.getLength(); i++)
    {
      Node attribut = lstAttribut.item(i);
      if (attribut.getNodeName().equals("ERROR_LEVEL"))
      {
        errorLevel = attribut.getNodeValue();
      }
    }

    if (noeudDonneesRacine.hasChildNodes())
    {
      NodeList listEnfant = noeudDonneesRacine.getChildNodes();
      for (int i = 0; i < listEnfant.getLength(); i++)
      {
        Node noeudEnfant = listEnfant.item(i);
        if (noeudEnfant.getNodeType() == Node.ELEMENT_NODE)
        {

          if (noeudEnfant.getNodeName().equals("TYPE"))
          {
            if (mutex == null)
            {
              mutex = new Mutex("TYPE");
            }
            mutex.ajouterElement(recupererType(noeudEnfant));
          }

          if (noeudEnfant.getNodeName().equals("DIMENSION"))
          {
            if (mutex == null)
            {
              mutex = new Mutex("DIMENSION");
            }
            mutex.ajouterElement(recupererDimension(noeudEnfant));
          }

          if (noeudEnfant.getNodeName().equals("VARIABLE"))
          {
            if (mutex == null)
            {
              mutex = new Mutex("VARIABLE");
            }
            mutex.ajouterElement(recupererVariable(noeudEnfant));
          }
        }
      }
    }
    // mutex stays null when the node has no TYPE, DIMENSION or VARIABLE element child, and in that
    // case this call throws NullPointerException.
    mutex.setSource("XMLSRC");
    mutex.setElementErrorLevel(errorLevel);
    return mutex;
  }

  /**
   * Fonction permettant d'extraire la valeur de l'attribut VALUE du noeud nom.
   *
   * @param noeud le noeud dont on souhaite recuperer la valeur
   * @return La valeur de l'attribut VALUE
   */
  private static String recupererNom(Node noeud)
  {
    // If VALUE appears more than once, the last occurrence wins. The result is null when VALUE is
    // absent, which the caller uses to fall back to PATTERN.
    String nom = null;
    NamedNodeMap lstAttribut = noeud.getAttributes();
    for (int k = 0; k < lstAttribut.getLength(); k++)
    {
      Node attribut = lstAttribut.item(k);
      if (attribut.getNodeName().equals("VALUE"))
      {
        nom = attribut.getNodeValue();
      }
    }
    return nom;
  }

  /**
   * Fonction permettant d'extraire la valeur de l'attribut PATTERN du noeud nom.
   *
   * @param noeud le noeud dont on souhaite recuperer la valeur
   * @return La valeur de l'attribut PATTERN
   */
  private static String recupererPattern(Node noeud)
  {
    String string = null;
    NamedNodeMap lstAttribut = noeud.getAttributes();
    for (int k = 0; k < lstAttribut.getLength(); k++)
    {
      Node attribut = lstAttribut.item(k);
      if (attribut.getNodeName().equals("PATTERN"))
      {
        string = attribut.getNodeValue();
      }
    }
    return string;
  }

  /**
   * Fonction permettant de construire et retourner un objet de type Type.
   *
   * @param noeud le noeud depuis lequel on effectue notre recherche
   * @return l'objet Type recupere
   */
  private static Type recupererType(Node noeud)
  {
    Type type = new Type();
    NamedNodeMap lst = noeud.getAttributes();
    for (int k = 0; k < lst.getLength(); k++)
    {
      Node attribut = lst.item(k);
      if (attribut.getNodeName().equals("VALUE"))
      {
        type.setName(attribut.getNodeValue());
      }
    }
    return type;
  }

  /**
   * Fonction permettant d'extraire la valeur du nombre de dimension du noeud correspondant.
   *
   * @param noeud le noeud dont on souhaite récupérer la valeur
   * @return la valeur de l'attribut VALUE correspond au nombre de dimension
   */
  private static String recupererNbDimension(Node noeud)
  {
    // The count is returned as a string, unparsed. It is null when the VALUE attribute is absent.
    String nbDimension = null;
    NamedNodeMap lst = noeud.getAttributes();
    for (int k = 0; k < lst.getLength(); k++)
    {
      Node attribut = lst.item(k);
      if (attribut.getNodeName().equals("VALUE"))
      {
        nbDimension = attribut.getNodeValue();
      }
    }
    return nbDimension;
  }

}
