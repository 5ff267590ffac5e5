/*
 * Optional is a rule that checks a parsed netcdf file's dimensions, global attributes, variables
 * and mutex groups against the rule elements added to it. The constructor fills netcdfDatas with
 * the file's lists under the keys "DIMENSION", "GLOBAL_ATTRIBUTE" and "VARIABLE". executerRegles
 * then checks each element according to its type and passes the errors to manageErrorMessages.
 * That method turns each error code into a message format through recupererMessageErreur.
 */
package oco.regles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.Error;
import oco.erreur.MessageErrorManager;
import oco.structure.CoAttribute;
import oco.structure.CoDimension;
import oco.structure.CoVariable;
import oco.structure.ElementStructure;
import oco.structure.Mutex;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

public class Optional extends Regle {
	public Optional(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
		super(p_file, p_report, p_errorLevel);
		netcdfDatas.put("DIMENSION", netcdfFile.retournerDimensions());
		netcdfDatas.put("GLOBAL_ATTRIBUTE",	netcdfFile.retournerGlobalAttributes());
		netcdfDatas.put("VARIABLE", netcdfFile.retournerVariables());
	}

	public void executerRegles() {
		List<Error> lstErreur = new ArrayList<Error>();
		Iterator<ElementStructure> iterElem = ruleElements.iterator();
		while (iterElem.hasNext()) {
			ElementStructure elemRegle = iterElem.next();
			
			/** We inherit the bloclevel from rules */
			elemRegle.elementBlocLevel = ruleBlocLevel;
			
			/** If there is an errorLevel on this element, we use it.
			 * Else we take the one of the rule */
			String errorLevel = null;
			// Errors can still override this level, since manageErrorMessages prefers an error's
			// own level when it has one.
			if (null!=elemRegle.elementErrorLevel) {
				errorLevel = elemRegle.elementErrorLevel;
			}else if (ruleErrorLevel != null) {
				errorLevel = ruleErrorLevel;
			}

			if (elemRegle instanceof CoDimension) {
				CoDimension ruleDimension = (CoDimension) elemRegle;
				// The list is looked up by the element's toString(), so that string must equal one
				// of the keys put in the constructor.
				List<? extends ElementStructure> netcdfList = netcdfDatas.get(elemRegle.toString());
				// With ruleBlocLevel "OPTIONAL", a missing dimension gives no error 3. A found
				// dimension whose value differs from the rule still gives error 22.
				lstErreur = ruleDimension.trouver(netcdfList, ruleBlocLevel);
				manageErrorMessages(lstErreur, errorLevel);
			}
			if (elemRegle instanceof CoAttribute) {
				CoAttribute ruleAttribute = (CoAttribute) elemRegle;
				// Attributes are always matched against the global attribute list, whatever the
				// element's toString() returns.
				List<? extends ElementStructure> netcdfList = netcdfDatas.get("GLOBAL_ATTRIBUTE");
				lstErreur = ruleAttribute.trouver(netcdfList,ruleBlocLevel);
				manageErrorMessages(lstErreur, errorLevel);
			}
			if (elemRegle instanceof CoVariable) {
				CoVariable ruleVariable = (CoVariable) elemRegle;
				List<? extends ElementStructure> netcdfList = netcdfDatas.get(elemRegle.toString());
				// A variable absent from the file produces no error here; only a present one has
				// its content checked.
				boolean variableExist = ruleVariable.variableExiste(netcdfList);
				if (variableExist) {
					lstErreur = ruleVariable.verifierVariable();
					manageErrorMessages(lstErreur, errorLevel);
				}
			}
			if (elemRegle instanceof Mutex) {
				Mutex ruleMutex = (Mutex) elemRegle;
				List<? extends ElementStructure> netcdfList = netcdfDatas.get(elemRegle.toString());
				lstErreur = ruleMutex.trouver(netcdfList, ruleBlocLevel);
				manageErrorMessages(lstErreur, errorLevel);
			}
		}
	}

	protected String recupererMessageErreur(int codeErreur) {
		String messProperties = null;
		// Codes without a case, such as 3, 5, 23 or 24, fall to the default noMessage format. For
		// example, a CoDimension value mismatch (code 22) maps to optionalRule10.
		switch (codeErreur) {
		case 4:
			messProperties = ConstantesProperties.optionalRule13;
			break;
		case 7:
			messProperties = ConstantesProperties.optionalRule14;
			break;
		case 10:
			messProperties = ConstantesProperties.optionalRule1;
			break;
		case 11:
			messProperties = ConstantesProperties.optionalRule2;
			break;
		case 12:
			messProperties = ConstantesProperties.optionalRule3;
			break;
		case 13:
			messProperties = ConstantesProperties.optionalRule12;
			break;
		case 14:
			messProperties = ConstantesProperties.optionalRule4;
			break;
		case 15:
			messProperties = ConstantesProperties.optionalRule5;
			break;
		case 16:
			messProperties = ConstantesProperties.optionalRule6;
			break;
		case 17:
			messProperties = ConstantesProperties.optionalRule7;
			break;
		case 20:
			messProperties = ConstantesProperties.optionalRule9;
			break;
		case 21:
			messProperties = ConstantesProperties.optionalRule8;
			break;
		case 22:
			messProperties = ConstantesProperties.optionalRule10;
			break;
		case 26:
			messProperties = ConstantesProperties.optionalRule11;
			break;
		default:
			messProperties = ConstantesProperties.noMessage;
			break;
		}
		return messProperties;
	}
}
