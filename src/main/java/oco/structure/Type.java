package oco.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.Error;

/**
 * Element simple representant un type.
 */
public class Type extends ElementSimple
{

  /**
   * Constructeur par defaut.
   */
  public Type()
  {
    super();
  }

  /**
   * Constructeur par valeur.
   *
   * @param nomType le nom du type correspondant
   */
  public Type(String nomType)
  {
    super(nomType);
  }

  /**
   * Verifie qu'un Type existe dans le schemas.
   *
   * @param netcdfList la liste des elements du fichier NetCDF.
   * @return La liste des erreurs trouvee.
   */
  @Override
  public List<Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel)
  {
    List<Error> lstErreur = new ArrayList<Error>();
    boolean exists = false;
    // Every element of netcdfList is cast to Type, so the list must contain only Type instances or
    // a ClassCastException is thrown. The search stops at the first match.
    Iterator<? extends ElementStructure> iterLst = netcdfList.iterator();
    // tant que l'on n'a pas trouvé le type et que l'on n'a pas parcouru toute la liste
    while (iterLst.hasNext() && !exists)
    {
      Type type = (Type) iterLst.next();
      if (this.equals(type))
      {
        exists = true;
      }
    }
    // aucun type trouvé dans le fichier CDF
    if (!exists)
    {
      // Error code 1 is reported when no type with this name is found. An empty list always
      // produces it.
      Error erreur = new Error(1, getName(), getElementErrorLevel());
      lstErreur.add(erreur);
    }
    return lstErreur;
  }

  /**
   * Permet de comparer 2 objet. Ici la comparaison s'effectue uniquement sur le nom de l'objet.
   *
   * @param ob L'objet dont on souhaite evaluer l'equivalence.
   * @return True si les deux objets ont le meme nom sinon false.
   */
  @Override
  public boolean equals(Object ob)
  {
    boolean retour = false;

    // Equality compares names only. A null name on the other object throws NullPointerException.
    // hashCode is not overridden here, so equal Types may hash differently.
    if (ob instanceof Type)
    {
      Type tmp = (Type) ob;
      if (tmp.getName().equals((this.getName())))
      {
        retour = true;
      }
    }
    return retour;
  }

  /**
   * Implementation de la strategie de verification des NO_OTHER.
   *
   * @return Une liste vide
   */
  @Override
  public List<Error> CheckNoOther(List<ElementStructure> p_authorizedElements,
      List<? extends ElementStructure> netcdfList)
  {
    // A type never produces a NO_OTHER error.
    List<Error> lstErreur = new ArrayList<Error>();
    return lstErreur;
  }
}
