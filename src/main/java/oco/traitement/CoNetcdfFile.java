package oco.traitement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oco.FormatControl;
import oco.erreur.MessageErrorManager;
import oco.erreur.RessourceException;
import oco.structure.CoAttribute;
import oco.structure.CoDimension;
import oco.structure.CoVariable;
import oco.structure.Critere;

import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Wraps an open NetcdfFile and exposes its dimensions, global attributes and variables as Co*
 * structures, all tagged with the NETCDFSRC source so they can be matched against rules read from
 * XML.
 */
public class CoNetcdfFile {
	protected NetcdfFile ucarFile = null;
	List<CoDimension> dimensionList = null ;
	List<CoAttribute> globalAttributeList = null ;
	List<CoVariable> variableList = null ;
	
	public CoNetcdfFile (NetcdfFile p_file) {
		ucarFile = p_file ;
		dimensionList = new ArrayList<CoDimension>() ;
		globalAttributeList = new ArrayList<CoAttribute>() ;
		variableList = new ArrayList<CoVariable>() ;
	}
	
	/**
	 * Retourne les dimensions d'un objet CoNetcdfFile.
	 * La liste des dimensions est construite la premiere fois.
	 * Les fois suivantes, la liste des dimensions sera retournee directement sans chercher dans le fichier Netcdf.
	 * @return List<CoDimension>
	 */
	public List<CoDimension> retournerDimensions() {
		// The cache test is emptiness, so a file with no dimensions is scanned again on every
		// call; the result is the same, only the work is repeated.
		if (dimensionList.isEmpty()) {
			List<Dimension> dimensions = ucarFile.getDimensions();
			for (Dimension ucarDimension : dimensions) {
				CoDimension coDimension = new CoDimension();
				coDimension.setSource(ConstantesXml.NETCDFSRC);
				coDimension.setName(ucarDimension.getShortName());
				if (ucarDimension.isUnlimited()) {
					// An unlimited dimension is reported with the value "0" rather than its
					// current length, so rules compare against 0 for it.
					coDimension.setValue("0");
				} else {
					coDimension.setValue(String.valueOf(ucarDimension.getLength()));
				}
				dimensionList.add(coDimension);
			}
		}
		return dimensionList;		
	}
	/**
	 * Retourne les attributs globaux d'un objet CoNetcdfFile.
	 * La liste des attributes globaux est construite la premiere fois.
	 * Les fois suivantes, la liste des attributes globaux sera retournee directement sans chercher dans le fichier Netcdf.
	 * @return List<CoAttribute>
	 */
	public List<CoAttribute> retournerGlobalAttributes() {
		if (globalAttributeList.isEmpty()) {
			List<Attribute> attributes = ucarFile.getGlobalAttributes() ;
			for (Attribute ucarAttribute : attributes) {
				CoAttribute coGlobalAttribute = new CoAttribute();
				coGlobalAttribute.setSource(ConstantesXml.NETCDFSRC);
				coGlobalAttribute.setName(ucarAttribute.getShortName());
				String attValue = null ;
				// Any non-STRING attribute keeps only its first numeric value; an attribute
				// holding several numbers is reduced to element 0 here.
				if (! ucarAttribute.getDataType().equals(DataType.STRING))
					attValue = ucarAttribute.getNumericValue().toString() ;
				else
					attValue = ucarAttribute.getStringValue() ;
				coGlobalAttribute.setValue(attValue);
				globalAttributeList.add(coGlobalAttribute);
			}
		}
		return globalAttributeList ;
	}
	
	/**
	 * Retourne les variables d'un objet CoNetcdfFile.
	 * La liste des variables est construite la premiere fois.
	 * Les fois suivantes, la liste des variables sera retournee directement sans chercher dans le fichier Netcdf.
	 * @return List<CoVariable>
	 */
	public List<CoVariable> retournerVariables() {
		if (variableList.isEmpty()) {
			List<Variable> variables = ucarFile.getVariables() ;
			for ( Variable ucarVariable  : variables) {
				CoVariable coVariable = new CoVariable();
				coVariable.setSource(ConstantesXml.NETCDFSRC);
				Critere critereIdentify = new Critere();
				critereIdentify.setSource(ConstantesXml.NETCDFSRC) ;
				coVariable.setName(ucarVariable.getFullName()) ;
				coVariable.setType(ucarVariable.getDataType().toString());
				critereIdentify.setName(ucarVariable.getFullName()) ;
				List<Attribute> attributes = ucarVariable.getAttributes();
				for ( Attribute ucarAttribute : attributes ) {
					CoAttribute coAttribute = new CoAttribute() ;
					coAttribute.setSource(ConstantesXml.NETCDFSRC);
					// Each element of the attribute is stored at its own index; a numeric reading
					// wins and the string reading is used only when it is null.
					for (int i=0; i< ucarAttribute.getLength() ; i++) {
						Number valueAsNumber = ucarAttribute.getNumericValue(i) ;
						String valueAsString = ucarAttribute.getStringValue(i) ;
						if (valueAsNumber != null)
							coAttribute.setValue(i, valueAsNumber.toString());
						else
							coAttribute.setValue(i, valueAsString);
					}
					coAttribute.setName(ucarAttribute.getShortName()) ;
					coVariable.getAttributes().add(coAttribute);
				}
				List<Dimension> dimensions = ucarVariable.getDimensions() ;
				for ( Dimension ucarDimension : dimensions ) {
					CoDimension coDimension = new CoDimension();
					// Ranks start at 1 and follow the variable's dimension order, e.g. (time, lat,
					// lon) gives ranks 1, 2, 3; a repeated dimension gets the rank of each position.
					int dimRankNetcdf = coVariable.getDimensions().size() + 1;// recuperation du rang de la dimension (a partir de 1)
					coDimension.setRank(String.valueOf(dimRankNetcdf));
					coDimension.setSource(ConstantesXml.NETCDFSRC);
					coDimension.setName(ucarDimension.getShortName());
					coVariable.getDimensions().add(coDimension);
					critereIdentify.ajouterDimension(coDimension);
				}
				// Stored as text so it compares as a string with DIMENSION_COUNT values from the
				// rules.
				critereIdentify.setDimensionCount(String.valueOf(dimensions.size()));
			
				coVariable.setCritereSelection(critereIdentify);
				variableList.add(coVariable);
			}
		}
		return variableList ;
	}
	
	
	/**
	 * Retourne la valeur d'une variable de type char de la classe CoNetcdfFile.
	 * @param 
	 * p_name est le nom de la variable
	 * @return
	 * String retourne la valeur de la variable de type char
	 * @throws
	 * RessourceException est declenchee si la lecture de la variable echoue (error13)
	 */
	public String retournerValeurVariableChar(String p_name) throws RessourceException {
		// The read result is cast to ArrayChar, so the named variable must be of char type;
		// error13 is reported only for a read IOException.
		Variable ucarVariable = ucarFile.findVariable(p_name) ;
		ArrayChar dataArray = null;
    	try {
    		dataArray = (ArrayChar) ucarVariable.read();
    	}catch (IOException e) {
    		FormatControl.report.addAppError(ConstantesProperties.error13) ;
    		throw new RessourceException();
    	}
    	return dataArray == null ? null : dataArray.getString() ;		
	}
	
	/**
	 * Cette methode verifie si les valeurs des variables d'un objet CoNetcdfFile respectent les bornes min-max.
	 * @param p_report permet d'ajouter les erreurs appropriees
	 */
	public void checkMinMaxForFillValue(MessageErrorManager p_report) {
		// Walks only the cached list, so retournerVariables must have run first or nothing is
		// checked.
		for (CoVariable var : variableList) {
			var.checkMinMaxForFillValue(p_report) ;
		}
	}
	

}
