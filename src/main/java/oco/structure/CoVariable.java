package oco.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oco.erreur.MessageErrorManager;
import oco.traitement.ConstantesProperties;

/**
 * Classe regroupant les attributs d'une variable de la configuration
 */
public class CoVariable extends ElementCompose
{
  protected Critere selection = null;
  protected Critere verification = null;
  protected List<CoAttribute> authorizedAttributes = new ArrayList<CoAttribute>();
  protected Critere noOtherAttribut = null;
  
  public String charValue = null;

  /**
  * Constructeur par défaut
  */
  public CoVariable()
  {
    // These three keys must exist, since the getters return elementList.get of them directly.
    elementList.put("DIMENSION", new ArrayList<ElementStructure>());
    elementList.put("ATTRIBUTE", new ArrayList<ElementStructure>());
    elementList.put("OPTIONAL_ATTRIBUTE", new ArrayList<ElementStructure>());
  }

  /**
  * Retourne la liste des dimensions
  * @return dimensions
  */
  public List<ElementStructure> getDimensions()
  {
    return elementList.get("DIMENSION");
  }

  /**
  * Retourne la liste des attributs
  * @return attributs
  */
  public List<ElementStructure> getAttributes()
  {
    return elementList.get("ATTRIBUTE");
  }

  /**
  * Retourne la liste des attributs optionnels
  * @return attributs optionnels
  */
  public List<ElementStructure> getOptionnalAttributes()
  {
    return elementList.get("OPTIONAL_ATTRIBUTE");
  }

  /**
  * Retourne le type de la variable
  * @return type
  */
  public String getType()
  {
    return type;
  }

  /**
  * Définit le type de la variable
  */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
  * Retourne la valeur caractère de la variable
  */
  public String getCharValue()
  {
    return charValue;
  }

  /**
  * Définit la valeur caractère de la variable
  */
  public void setCharValue(String charValue)
  {
    this.charValue = charValue;
  }
  
  /**
   * Each set criterion is appended to identifyBy, separated by commas, for example "name temp,
   * dimension_count 2, dimension time rank 0". Calling this again appends to the existing text
   * instead of replacing it.
   */
  public void setCritereSelection(Critere critereIdentify)
  {
     selection = critereIdentify;
     if (critereIdentify.getName()!=null)
     {
       if (identifyBy!="") identifyBy = identifyBy + ", ";
       identifyBy = identifyBy + "name " + critereIdentify.getName();
     }
     if (critereIdentify.getPattern()!=null)
     {
       if (identifyBy!="") identifyBy = identifyBy + ", ";
       identifyBy = identifyBy + "pattern " + critereIdentify.getPattern();
     }
     if (critereIdentify.dimensionCount!=null)
     {
       if (identifyBy!="") identifyBy = identifyBy + ", ";
       identifyBy = identifyBy + "dimension_count " + critereIdentify.dimensionCount.toString();
     }
     if (critereIdentify.getDimensions()!=null)
     {
       for (Iterator iter = critereIdentify.getDimensions().iterator(); iter.hasNext(); )
       {
          // Every element of the criterion's dimension list must be a CoDimension, or the cast
          // throws.
          CoDimension dimension = (CoDimension)iter.next();
          if (identifyBy!="") identifyBy = identifyBy + ", ";
          identifyBy = identifyBy + "dimension " + dimension.getName();
          if (dimension.getRank()!=null)
          {
            identifyBy = identifyBy + " rank " + dimension.getRank().toString();
          }
       }
     }
  }
  
  public void setCritereVerification(Critere critVerification)
  {
    verification = critVerification;
  }
  
  /**
   * Recherche la variable dans la liste et vérifie ses critères
   */
  @Override
  public List<oco.erreur.Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel)
  {
    List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
    String name = "";
    oco.erreur.Error erreur = null;
    // An empty error list from the selection criterion means the variable was found.
    if (selection.trouver(netcdfList, ruleLevel).isEmpty())
    {
      // The level is copied only after the search, so the search itself runs with the criterion's
      // previous level.
      selection.elementBlocLevel = this.elementBlocLevel;
      if (this.getName()==null)
      {
        // The name is taken from the match only when exactly one named variable was found.
        // Otherwise the variable is named with an empty string.
        if ( (selection.getFoundVariables().size()==1) && (selection.getFoundVariables().get(0).getName()!=null) )
        {
          name = selection.getFoundVariables().get(0).getName();
        }
        this.setName(name);
      }
      if (verification!=null)
      {
        verification.elementBlocLevel = this.elementBlocLevel;
        verification.checkFoundVariables(lstErreur, selection.getFoundVariables());
      }
    }
    else
    {
      // Error 8 reports the text built in identifyBy by setCritereSelection.
      erreur = new oco.erreur.Error(8, this.identifyBy, this.getElementErrorLevel());
      lstErreur.add(erreur);
    }
    return lstErreur;
  }
  
  /**
   * Indique si la variable est trouvée dans la liste
   */
  public boolean variableExiste(List<? extends ElementStructure> lst)
  {
    String ruleLevel = null;
    // The search runs with a null rule level. It refreshes the selection's found variables, which
    // verifierVariable later reads.
    return (selection.trouver(lst, ruleLevel).isEmpty());
  }

  /**
   * Vérifie les variables trouvées selon le critère de vérification
   */
  public List<oco.erreur.Error> verifierVariable()
  {
    List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
    if (verification!=null)
    {
      // This checks the variables found by the most recent trouver or variableExiste call on the
      // selection.
      verification.checkFoundVariables(lstErreur, selection.getFoundVariables());
    }
    return lstErreur;
  }
  
  /**
   * Check _FillValue and valid_min/_max
   */
  public void checkMinMaxForFillValue(MessageErrorManager p_report)
  {
    String fillValueName = "_FillValue";
    String validMinName = "valid_min";
    String validMaxName = "valid_max";
    String fillValue = null;
    String validMin = null;
    String validMax = null;
    boolean allFound = false;
    for (ElementStructure s : this.getAttributes())
    {
      if (s.getName().equals(fillValueName))
      {
        fillValue = s.getValue();
      }
      else if (s.getName().equals(validMinName))
      {
        validMin = s.getValue();
      }
      else if (s.getName().equals(validMaxName))
      {
        validMax = s.getValue();
      }
      // The loop stops as soon as all three attributes have been seen. Until then, a later
      // attribute with the same name overwrites the earlier value.
      allFound = (fillValue != null) && (validMax != null) && (validMin != null);
      if (allFound)
      {
        break;
      }
    }
    // If any of the three attributes is absent, no check and no warning is made.
    if (allFound)
    {
      Map<String, String> data = new HashMap<String, String>();
      // The same map is reused for every warning. Each NaN warning overwrites "{1}" before it is
      // reported.
      data.put("{0}", this.getName());
      Double value = Double.NaN;
      try
      {
        // parseDouble is reached only when allFound is true, so fillValue, validMin and validMax
        // are all non-null here.
        value = Double.parseDouble(fillValue);
      }
      catch (NumberFormatException e0)
      {
        // NOOP; NaN value is used when NumberFormatException occured
      }
      Double min = Double.NaN;
      try
      {
        min = Double.parseDouble(validMin);
      }
      catch (NumberFormatException e0)
      {
        // NOOP; NaN value is used when NumberFormatException occured
      }
      Double max = Double.NaN;
      try
      {
        max = Double.parseDouble(validMax);
      }
      catch (NumberFormatException e0)
      {
        // NOOP; NaN value is used when NumberFormatException occured
      }
      // Double.equals compares bit patterns, so NaN equals NaN here, unlike ==. A true result
      // means the parse above failed and left the NaN default.
      if (value.equals(Double.NaN))
      {
        data.put("{1}", fillValueName);
        p_report.addFileError(ConstantesProperties.checkFillValue2, data, "WARNING");
      }
      if (min.equals(Double.NaN))
      {
        data.put("{1}", validMinName);
        p_report.addFileError(ConstantesProperties.checkFillValue2, data, "WARNING");
      }
      if (max.equals(Double.NaN))
      {
        data.put("{1}", validMaxName);
        p_report.addFileError(ConstantesProperties.checkFillValue2, data, "WARNING");
      }
      // The range test runs only when all three values parsed. Bounds are inclusive: with
      // valid_min 0 and valid_max 100, a _FillValue of 0 or 100 warns, while -999 does not.
      if (!(value.equals(Double.NaN) || min.equals(Double.NaN) || max.equals(Double.NaN)))
      {
        // _FillValue should lie outside the valid range
        if (value >= min && value <= max)
        {
          p_report.addFileError(ConstantesProperties.checkFillValue1, data, "WARNING");        
        }
      }
    }
  }
  
  /**
   * Signale les variables du netcdf qui ne sont pas autorisées
   */
  @Override
  public List<oco.erreur.Error> CheckNoOther(List<ElementStructure> p_authorizedVariables, List<? extends ElementStructure> netcdfList)
  {
    List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
    CoVariable authorizedElem;
    CoVariable netcdfVariable = null;
    Mutex mutexElem;
    boolean authorized = false;

    // Boucle sur les variables présentes dans le netcdf
    Iterator<? extends ElementStructure> netcdfListIterator = netcdfList.iterator();
    while (netcdfListIterator.hasNext())
    {
      // Every element of netcdfList must be a CoVariable, or the cast throws ClassCastException.
      netcdfVariable = (CoVariable)netcdfListIterator.next();
      authorized = false;
      // On boucle sur la liste des variables autorisées pour cette catégorie pour voir
      // si la variable courante est dans une des sous-listes
      Iterator<ElementStructure> authorizedListIterator = p_authorizedVariables.iterator();
      while (authorizedListIterator.hasNext())
      {
        Object o = authorizedListIterator.next();
        if (o instanceof CoVariable) // On trouve une variable
        {
          authorizedElem = (CoVariable)o;
          // Authorization compares selection criteria, not names. The loop keeps running after a
          // match, so every entry is still visited.
          if (authorizedElem.selection.equals(netcdfVariable.selection))
          {
            authorized = true;
          }
        }
        else if (o instanceof Mutex) // On a trouvé un Mutex, on parcourt toutes ses variables
        {
          mutexElem = (Mutex)o;
          // Mutexes of any other element type are skipped and authorize nothing.
          if (mutexElem.typeElem.equals("VARIABLE"))
          {
            for (Iterator<ElementStructure> it = mutexElem.donnees.iterator(); it.hasNext(); )
            {
              // Every element of a VARIABLE mutex must be a CoVariable.
              authorizedElem = (CoVariable)it.next();
              if (authorizedElem.selection.equals(netcdfVariable.selection))
              {
                authorized = true;
              }
            }
          }
        }
        else // Ce cas n'est pas censé arriver
        {
          try
          {
            // An unexpected entry type is only printed to the error stream. It authorizes nothing
            // and adds no error to the list.
            throw new Exception("Ce cas est impossible : CoVariable comparaison avec autre que CoVariable et Mutex : " + o.getClass());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      if (!authorized)
      {
        // Error 25 is raised once for each netcdf variable that matches no authorized entry.
        oco.erreur.Error erreur = new oco.erreur.Error(25, netcdfVariable.getName(), this.getElementErrorLevel());
        lstErreur.add(erreur);
      }
    }
    return lstErreur;
  }

  /**
   * Retourne la liste des attributs autorisés
   * @return attributs autorisés
   */
  public List<CoAttribute> getAuthorizedAttributes()
  {
    return this.authorizedAttributes;
  }
  
  /**
   * Ajoute un attribut autorisé
   * @param attribute
   */
  public void addAuthorizedAttribute(CoAttribute attribute)
  {
    authorizedAttributes.add(attribute);
  }
}
