package oco.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.Error;

/** This class stands for a netcdf dimension in a netcdf file. It extand the class ElementSimple. */
public class CoDimension extends ElementSimple {
	// Rang de la dimension; null si la dimension est identifiee par son nom uniquement
	Integer rank = null;

	public CoDimension() {
	}

	public CoDimension(String p_name) {
		super(p_name);
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(String rank) {
		// The rank must be a decimal integer string; anything else makes the Integer constructor
		// throw NumberFormatException.
		this.rank = new Integer(rank);
	}

	/** Two dimensions are equal when they have the same name and, when both have one, the same rank. */
	public boolean equals(Object ob) {
		boolean retour = false;
		if (ob instanceof CoDimension) {
			CoDimension dim = (CoDimension) ob;
			if (dim.getName().equals(getName())) {
				// A dimension without a rank is identified by its name only, whatever the other's rank.
				if (dim.rank == null || rank == null) {
					retour = true;
				} else {
					retour = dim.rank.equals(rank);
				}
			}
		}
		return retour;
	}

	// Permet de verifier l'integrite d'un element declare dans la table des regles.
	public List<Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel) {
		List<Error> lstErreur = new ArrayList<Error>();
		CoDimension netcdfDimension = null;
		boolean exists = false;

		// With no rank the dimension may be anywhere; with a rank it must be at that 1-based
		// position, so rank 1 reads index 0.
		if (rank == null) { // recherche de la dimension parmi toutes celles du fichier
			Iterator<? extends ElementStructure> iterLst = netcdfList.iterator();
			while (iterLst.hasNext() && !exists) {
				CoDimension dim = (CoDimension) iterLst.next();
				if (equals(dim)) {
					exists = true;
					netcdfDimension = dim;
				}
			}
		} else { // la dimension du fichier a ce rang doit correspondre
			try {
				CoDimension dim = (CoDimension) netcdfList.get(rank - 1);
				if (equals(dim)) {
					exists = true;
					netcdfDimension = dim;
				}
			} catch (IndexOutOfBoundsException exception) {
				exists = false;
			}
		}

		// Gestion de l'erreur 3
		if (!exists && !"OPTIONAL".equals(ruleLevel)) {
			Error erreur = new Error(3,getName(),getElementErrorLevel());
			lstErreur.add(erreur);
		}

		// Verification de la valeur donnee au dimension classic, c'est a dire celle specifiee par la regle.
		if (exists && getValue() != null) {
			if (!getValue().equals(netcdfDimension.getValue())) {
				List<String> labels = new ArrayList<String>();
				labels.add(this.getName());
				labels.add(this.getValue());
				Error erreur = new Error(22,labels,getElementErrorLevel());
				lstErreur.add(erreur);
			}
		}
		return lstErreur;
	}

	// Ceci signale chaque dimension du fichier netcdf qui ne fait pas partie des dimensions autorisees
	public List<Error> CheckNoOther(List<ElementStructure> p_authorizedDimensions,	List<? extends ElementStructure> netcdfList) {
		List<Error> lstErreur = new ArrayList<Error>();
		CoDimension netcdfDimension = null;
		boolean authorized = false;
		// parcour des dimensions globaux du fichier netcdf
		Iterator<? extends ElementStructure> iterNetcdfElem = netcdfList.iterator();
		while (iterNetcdfElem.hasNext()) {
			netcdfDimension = (CoDimension) iterNetcdfElem.next();

			authorized = false;
			// recherche de la dimension parmi celles autorisees
			Iterator<ElementStructure> iterAuthorizedElem = p_authorizedDimensions.iterator();
			while (iterAuthorizedElem.hasNext()) {
				Object o = iterAuthorizedElem.next();
				if (o instanceof CoDimension) {
					CoDimension authorizedDimension = (CoDimension) o;
						if (authorizedDimension.getName().equals(netcdfDimension.getName())) {
							authorized = true;
						}
				} else if (o instanceof Mutex) {
					Mutex authorizedDimension = (Mutex) o;
					if (authorizedDimension.typeElem.equals("DIMENSION")) {
						for (ElementStructure eltStr : authorizedDimension.donnees) {
							CoDimension var = (CoDimension) eltStr;
							if (var.getName().equals(netcdfDimension.getName())) {
								authorized = true;
							}
						}
					}
				} else {
					try {
						throw new Exception("Ce cas est impossible : CoDimension doit etre comparer avec une autre CoDimension "
								+ "ou un  Mutex de CoDimension: " + o.getClass());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!authorized) {
				Error erreur = new Error(23,netcdfDimension.getName(),getElementErrorLevel());
				lstErreur.add(erreur);
			}
		}
		return lstErreur;
	}
}
