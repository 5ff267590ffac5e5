package oco.regles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oco.erreur.Error;
import oco.erreur.MessageErrorManager;
import oco.structure.ElementStructure;
import oco.traitement.CoNetcdfFile;

/** Base class of the rules checking a parsed netcdf file. */
public abstract class Regle {
	/** Liste des elements a traiter */
	protected List<ElementStructure> ruleElements = null;

	/** Map contenant les donnees a verifier */
	protected Map<String,List<? extends ElementStructure>> netcdfDatas = null;
	
	/** Reference to the parsed netcdf file*/
	protected CoNetcdfFile netcdfFile = null;

	/** Reference to the report */
	protected MessageErrorManager report  = null;
	
	/** Current bloc level of the rule*/
	protected String ruleBlocLevel = null;
	
	/** Current level to use for error message*/
	protected String ruleErrorLevel = "ERROR";
	
	/** List of authorized dimension within optional*/
	protected List<ElementStructure> authorizedDimensions = new ArrayList<ElementStructure>();
	
	/** List of authorized gloabal attributes within optional*/
	protected List<ElementStructure> authorizedGlobalAttributes = new ArrayList<ElementStructure>();
	
	/** List of authorized variables within OPTIONAL*/
	protected List<ElementStructure> authorizedVariables = new ArrayList<ElementStructure>();
		
	/**
	 * @param authorizedDimensions the authorizedDimensions to set
	 */
	public void setAuthorizedDimensions(List<ElementStructure> authorizedDimensions) {
		// The list is stored as given, not copied, so later changes by the caller are seen by the
		// rule.
		this.authorizedDimensions = authorizedDimensions;
	}

	/**
	 * @param authorizedGlobalAttributs the authorizedGlobalAttributes to set
	 */
	public void setAuthorizedGlobalAttributs(List<ElementStructure> authorizedGlobalAttributs) {
		this.authorizedGlobalAttributes = authorizedGlobalAttributs;
	}

	/**
	 * @param authorizedVariables the authorizedVariables to set
	 */
	public void setAuthorizedVariables(List<ElementStructure> authorizedVariables) {
		this.authorizedVariables = authorizedVariables;
	}

	/** Constructeur de la classe. Toutes les classes etendent cette classe. Elles doivent donc appeller le constructeur de la super classe. */
	public Regle(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
		// Every subclass relies on these collections being created here before its own constructor
		// fills netcdfDatas.
		ruleElements = new ArrayList<ElementStructure>();
		netcdfDatas = new HashMap<String, List<? extends ElementStructure>>();
		netcdfFile = p_file;
		report = p_report;
		// A null level keeps the default ERROR.
		if (p_errorLevel != null) {
			ruleErrorLevel = p_errorLevel;
		}
	}

	/** Add an ElementStructure to check.
	 * @param p_element an ElementStructure child
	 */
	public void add(ElementStructure p_element) {
		ruleElements.add(p_element);
	}

	/**
	 * Adds each given error to the report, using the error's own level when it has one.
	 */
	protected void manageErrorMessages(List<Error> p_errors, String p_errorLevel) {
		String l_errorLevel = p_errorLevel;
		// A null or empty list adds nothing to the report.
		if (p_errors != null) {
			if (!p_errors.isEmpty()) {
				for (Error erreur : p_errors) {

					// On recupere le code de l'erreur
					int errorCode = erreur.getErreurRegles();

					// If the error has an error level we use it, else the level passed in.
					if (erreur.getErrorLevel() != null) {
						l_errorLevel = erreur.getErrorLevel();
					} else {
						l_errorLevel = p_errorLevel;
					}
					
					// We recovers the printing formatter
					String property = recupererMessageErreur(errorCode);
					
					//We recover label which construct dynamic message and build a table of label for manage error
					Map<String, String> messageHM = generateErrorMessage(erreur.getLabels());

					// On l'ajoute dans le rapport d'erreur
					report.addFileError(property, messageHM, l_errorLevel);
				}
			}
		}
	}

	/**
	 * Turns labels into placeholders by position: labels [a, b] give {0}=a and {1}=b, which the
	 * message formatter fills in.
	 */
	protected Map<String, String> generateErrorMessage(List<String> p_labelTable) {
		Map<String, String> datasHM = new HashMap<String, String>();
		int i = 0;
		for (String label : p_labelTable) {
			datasHM.put("{" + i + "}", label);
			i = i + 1;
		}

		return datasHM;
	}

	/** This method must be implemented by all rules. It is for doing all check in the relative rules. */
	public abstract void executerRegles();

	/** This method must be implemented by all rules. It return the formatter print message*/
	protected abstract String recupererMessageErreur(int codeErreur);
}
