package oco.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.Error;

/**
 * La classe Mutex represente la balise Mutex. Cette balise permet de verifier que l'un ou l'autre
 * des elements de ses fils soit present.
 */

public class Mutex extends ElementCompose
{

  /** Liste des elements associes au Mutex. */
  List<ElementStructure> donnees = null;

  /** Ce champs permet d'indiquer le type d'element qui composent notre mutex, ce champs est initialise
   * lors de la creation de l'element Mutex. */
  String typeElem = null;

  /**
   * Constructeur de la classe Mutex.
   *
   * @param pType le type d'element utilise dans le mutex
   */
  public Mutex(String pType)
  {
    // The type is expected to be "TYPE", "DIMENSION" or "VARIABLE"; the error codes in trouver and
    // mutexPresent depend on it.
    typeElem = pType;
  }

  /**
   * Fonction decrivant l'objet.
   *
   * @return Le type d'element du mutex.
   */
  @Override
  public String toString()
  {
    return typeElem;
  }

  /**
   * Ajoute une donnee au Mutex.
   *
   * @param elem l'element qui doit être ajoute comme donnees
   */
  public void ajouterElement(ElementStructure elem)
  {
    // The list is created lazily, so getDonnees returns null until the first element has been
    // added.
    if (this.donnees == null)
    {
      this.donnees = new ArrayList<ElementStructure>();
    }
    this.donnees.add(elem);
  }

  /**
   * Implementation de la strategie de recherche d'erreur des Mutex.
   *
   * @param netcdfList liste des elements netcdf
   * @param ruleLevel le niveau de la regle parente
   * @return la liste des erreurs retrouvees.
   */
  @Override
  public List<Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel)
  {

    // Initialisation de la liste des nom qui permettront d'initialiser l'erreur.
    List<ElementStructure> lstNom = new ArrayList<ElementStructure>();
    List<ElementStructure> lstMutex = new ArrayList<ElementStructure>();

    List<Error> lstErreur = new ArrayList<Error>();
    // A null rule level counts as mandatory.
    boolean parentIsOptionnal = ruleLevel != null ? ruleLevel.equals("OPTIONAL") : false;

    // Construction d'un iterateur sur la liste des regles
    Iterator<ElementStructure> iterRegles = donnees.iterator();

    // Pour chaque regle on note son nom et on verifie si elle est presente
    while (iterRegles.hasNext())
    {

      ElementStructure elemRegle = iterRegles.next();

      // Pour les besoin de l'erreur on construit une liste de nom.
      if (elemRegle.getName() != null)
      {
        // Only elements with a non-null name are kept for error messages.
        lstNom.add(elemRegle);
      }
      // On verifie si la donnee existe.
      if (elemRegle.isComposed())
      {
        CoVariable var = (CoVariable) elemRegle;
        if (var.variableExiste(netcdfList))
        {
          lstMutex.add(var);
        }
      }
      else if (elemRegle instanceof CoDimension)
      {
        CoDimension dim = (CoDimension) elemRegle;
        if (netcdfList.contains(dim))
        {
          lstMutex.add(elemRegle);
        }
      }
      else if (elemRegle.trouver(netcdfList, ruleLevel).isEmpty())
      {
        lstMutex.add(elemRegle);
      }
    }

    // Si plus d'un element du mutex est present on signale l'erreur
    if (lstMutex.size() > 1)
    {
      mutexPresent(lstMutex, lstErreur);
    }

    // Si aucun element du mutex n'est present et que le Mutex est "obligatoire" on signale
    // l'erreur.
    if (lstMutex.isEmpty() && (!parentIsOptionnal))
    {
      int codeErreur = 0;
      if (typeElem.equals("DIMENSION"))
      {
        codeErreur = 18;
      }
      if (typeElem.equals("VARIABLE"))
      {
        codeErreur = 19;
      }
      if (typeElem.equals("TYPE"))
      {
        codeErreur = 20;
      }

      Error erreur = new Error(codeErreur, recupElemList(lstNom), getElementErrorLevel());
      lstErreur.add(erreur);
    }

    // On effectue la verification que si on a trouvé un seul élément du mutex.
    if (lstMutex.size() == 1)
    {
      Object elemMutex = lstMutex.get(0);
      if (elemMutex instanceof CoVariable)
      {
        lstErreur.addAll(((CoVariable) elemMutex).verifierVariable());
      }
    }
    return lstErreur;
  }

  /**
   * Ajoute l'erreur signalant que plusieurs elements du mutex sont presents.
   *
   * @param elem les elements du mutex presents
   * @param lstErreur la liste des erreurs a completer
   */
  private void mutexPresent(List<ElementStructure> elem, List<Error> lstErreur)
  {
    int codeErreur = 0;
    if (typeElem.equals("DIMENSION"))
    {
      codeErreur = 4;
    }
    if (typeElem.equals("VARIABLE"))
    {
      codeErreur = 13;
    }
    if (typeElem.equals("TYPE"))
    {
      codeErreur = 2;
    }

    Error erreur = new Error(codeErreur, recupElemList(elem), getElementErrorLevel());
    lstErreur.add(erreur);
  }

  /**
   * Construit une chaine de caractere representant la liste des nom de la liste en parametre.
   *
   * @param lst la liste
   * @return une chaine de caractere representant la liste des nom.
   */
  private String recupElemList(List<ElementStructure> lst)
  {
    // For example, names a and b give "a||b". An unnamed element still adds its separator, so [a,
    // null, c] gives "a||||c".
    StringBuffer lstNom = new StringBuffer();

    Iterator<ElementStructure> iter = lst.iterator();
    while (iter.hasNext())
    {
      ElementStructure elem = iter.next();
      if (elem.getName() != null)
      {
        lstNom.append(elem.getName());
      }
      if (iter.hasNext())
      {
        lstNom.append("||");
      }
    }
    return lstNom.toString();
  }

  /**
   * Permet d'effectuer la verification des NO_OTHER.
   *
   * @return Une liste vide.
   */
  @Override
  public List<Error> CheckNoOther(List<ElementStructure> p_authorizedElements,
      List<? extends ElementStructure> netcdfList)
  {
    List<Error> lstErreur = new ArrayList<Error>();
    // Pas d'implementation : un mutex ne fait pas partie de la liste des autorisations, on
    // retourne une liste vide.
    return lstErreur;
  }

  /**
   * Retourne la liste des donnees du Mutex.
   *
   * @return La liste des regles.
   */
  public List<ElementStructure> getDonnees()
  {
    return donnees;
  }

  /**
   * Retourne le type d'element correspondant à la liste.
   *
   * @return Le type d'element correspondant à la liste.
   */
  public String getTypeElem()
  {
    return typeElem;
  }
}
