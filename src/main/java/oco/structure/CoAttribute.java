package oco.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oco.erreur.Error;

/** This class stands for a netcdf attribute. It extand the class ElementSimple.
 */
public class CoAttribute extends ElementSimple {

	/*** Value */
	private final List<String> values = new ArrayList<String>();

	public String getValue() {
		return getValues();
	}

	public void setValue(String value) {
		// Inserts at the front and shifts earlier values right instead of replacing value 0.
		values.add(0, value);
	}

	public String getValue(int index) {
		if (values.size() > index) {
			return values.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Joins all values with "||": values x and y give "x||y"; no values give "".
	 */
	public String getValues() {
		String result = "";
		for (int i = 0; i < getNbValues(); i++) {
			result += getValue(i) + "||";
		}
		if (!"".equals(result)) {
			result = result.substring(0, result.length() - "||".length());
		}
		return result;
	}

	public void setValue(int index, String value) {
		values.add(index, value);
	}

	/**
	 * An attribute whose first value is the empty string counts as having no values, even if more
	 * values follow.
	 */
	public int getNbValues() {
		if (this.values != null && !"".equals(this.getValue(0))) {
			return values.size();
		} else {
			return 0;
		}
	}

	public void clearValues() {
		this.values.clear();
	}

	/**
	 * Compare deux instances de Attribut. Le nom de l'attribut doit avoir la meme casse.
	 * Si la regle a un pattern, chaque valeur du fichier doit le respecter.
	 * Sinon les valeurs sont comparees rang par rang: comme des reels et comme des chaines de caracteres.
	 * Si ces 2 comparaisons sont negatives, une erreur est ajoutee a lstErreur.
	 * @param object l'objet a comparer.
	 * @param lstErreur liste recevant les erreurs de valeur.
	 * @return true si les noms sont egaux.
	 */
	public boolean egaliteAvec(Object object, List<Error> lstErreur) {
		// Status reports only a name match; value mismatches are reported through lstErreur with
		// code 7.
		boolean status = false;
		boolean equals = false;
		String rulesValueAsString = null;
		String rulesValueAsPattern  = null;
		String netcdfValueAsString = null;
		Double rulesValueAsNumber = null;
		Double netcdfValueAsNumber = null;

		if (object instanceof CoAttribute) {
			CoAttribute netcdfAttribute = (CoAttribute) object;
			if (getName() != null) {
				if (getName().equals(netcdfAttribute.getName())) {
					status = true;
					rulesValueAsPattern = getPattern();
					if (rulesValueAsPattern != null) {
						// A pattern rule fails with code 7 when the file attribute has no value.
						if (netcdfAttribute.getNbValues() == 0) {
							List<String> labels = new ArrayList<String>();
							labels.add(rulesValueAsPattern);
							labels.add(getName());
							Error erreur = new Error(7,labels,getElementErrorLevel());
							lstErreur.add(erreur);
						}
						for (int i = 0; i < netcdfAttribute.getNbValues(); i++) {
							netcdfValueAsString = netcdfAttribute.getValue(i);
							if (null == netcdfValueAsString) {
								List<String> labels = new ArrayList<String>();
								labels.add(rulesValueAsPattern);
								labels.add(getName());
								Error erreur = new Error(7,labels,getElementErrorLevel());
								lstErreur.add(erreur);
							}else{
								// Each file value must match the whole pattern, not just part of
								// it.
								Pattern pattern = Pattern.compile(rulesValueAsPattern);
								Matcher match = pattern.matcher(netcdfValueAsString);
								if (!match.matches()) {
									List<String> labels = new ArrayList<String>();
									labels.add(rulesValueAsPattern);
									labels.add(getName());
									Error erreur = new Error(7,labels,getElementErrorLevel());
									lstErreur.add(erreur);
								}
							}
						}
					} else {
						// With no pattern and no expected values, only the name is checked.
						if (getNbValues() > 0) {
							for (int i = 0; i < netcdfAttribute.getNbValues(); i++) {
								equals = false;
								// When the file holds a single value, it is compared with all rule
								// values joined by "||", so a multi-value rule can match one flat
								// string from the global attribute reader.
								if(netcdfAttribute.getNbValues() == 1){
									rulesValueAsString = this.getValues(); // Special case for GLOBAL ATTRIBUTE parser reader
								}else{
									rulesValueAsString = this.getValue(i);
								}
								netcdfValueAsString = netcdfAttribute.getValue(i);
								if (null == netcdfValueAsString) {
									List<String> labels = new ArrayList<String>();
									labels.add(getValues());
									labels.add(getName());
									Error erreur = new Error(7,labels,getElementErrorLevel());
									lstErreur.add(erreur);
								}else{
									if(null!=rulesValueAsString) {
										rulesValueAsString = rulesValueAsString.trim();
										netcdfValueAsString = netcdfValueAsString.trim();
										try{
											// The numeric forms are parsed from the untrimmed
											// values; an unparsable value only disables the
											// numeric comparison.
											rulesValueAsNumber = Double.parseDouble(this.getValue(i));
										}catch(Exception e){
											rulesValueAsNumber=null;
										}
										try{
											netcdfValueAsNumber =Double.parseDouble(netcdfAttribute.getValue(i));
										}catch(Exception e){
											netcdfValueAsNumber=null;
										}
										// si la valeur du fichier netcdf est egal a la valeur attendue
										// ou si la valeur du fichier netcdf est egal (en double) a la valeur attendue
										if(rulesValueAsString.equals(netcdfValueAsString)){
											equals=true;
										}
										// Values match as text after trimming or as equal doubles,
										// so "1.0" matches "1".
										if((rulesValueAsNumber != null) && (netcdfValueAsNumber != null)){
											if(rulesValueAsNumber.equals(netcdfValueAsNumber)){
												equals=true;
											}
										}
									}
									if(!equals){
										List<String> labels = new ArrayList<String>();
										labels.add(getValues());
										labels.add(getName());
										Error erreur = new Error(7,labels,getElementErrorLevel());
										lstErreur.add(erreur);
									}
								}
							}
						}
					}
				}
			}
		}
		return status;
	}

	@Override
	/** Looks for this attribute in the netcdf list and checks its values. */
	public List<Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel) {
		List<Error> lstErreur = new ArrayList<Error>();
		boolean exists = false;
		Iterator<? extends ElementStructure> iterLst = netcdfList.iterator();
		// Stops at the first name match; value errors from that match are kept.
		while (iterLst.hasNext() && !exists) {
			CoAttribute attribute = (CoAttribute) iterLst.next();
			if (egaliteAvec(attribute, lstErreur)) {
				exists = true;
			}
		}

		// A missing attribute gives code 5 only outside OPTIONAL and only when no value error was
		// already recorded.
		if (!exists && !"OPTIONAL".equals(ruleLevel)) {
			if (lstErreur.isEmpty()) {
				List<String> labels = new ArrayList<String>();
				labels.add(getName());
				Error erreur = new Error(5,labels,getElementErrorLevel());
				lstErreur.add(erreur);
			}
		}
		return lstErreur;
	}

	@Override
	/** This method check that all attributes present in the Netcdf file are present in the rules.
	 * this method return an error for each netcdf attribute which is not present in the rules. */
	public List<Error> CheckNoOther(List<ElementStructure> p_authorizedGlobalAttributs, List<? extends ElementStructure> netcdfList) {
		List<Error> lstErreur = new ArrayList<Error>();
		CoAttribute netcdfAttribute = null;
		boolean authorized = false;
		// parcour des attributes globaux du fichier netcdf
		Iterator<? extends ElementStructure> iterNetcdfElem = netcdfList.iterator();
		while (iterNetcdfElem.hasNext()) {
			netcdfAttribute = (CoAttribute) iterNetcdfElem.next();

			authorized = false;
			// recherche de l'attribut parmi ceux autorises
			Iterator<ElementStructure> iterAuthorizedElem = p_authorizedGlobalAttributs.iterator();
			while (iterAuthorizedElem.hasNext()) {
				CoAttribute authorizedAttribute = (CoAttribute) iterAuthorizedElem.next();
				if (authorizedAttribute.getName().equals(netcdfAttribute.getName())) {
					authorized = true;
				}
			}
			if (!authorized) {
				Error erreur = new Error(24,netcdfAttribute.getName(),getElementErrorLevel());
				lstErreur.add(erreur);
			}
		}
		return lstErreur;
	}
}
