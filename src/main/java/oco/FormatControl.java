package oco;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oco.erreur.InvalidXmlException;
import oco.erreur.MessageErrorManager;
import oco.erreur.RessourceException;
import oco.regles.FactoryRules;
import oco.regles.NoOther;
import oco.regles.Regle;
import oco.structure.ElementStructure;
import oco.structure.FactoryElementStructurel;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;
import oco.traitement.ConstantesXml;
import oco.traitement.OperationFichier;
import oco.traitement.XmlManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ucar.nc2.NetcdfFile;

/**
 * Le programme : controle un fichier NetCDF avec le premier fichier des regles qui lui est
 * applicable, puis ecrit le rapport sur la sortie standard.
 */
public class FormatControl {
	/** Le rapport du controle en cours. */
	public static MessageErrorManager report = null;

	/** Blocs dont les elements sont autorises par NO_OTHER. */
	private static final List<String> BLOCS_DECLARANTS = Arrays.asList(ConstantesXml.MANDATORY, ConstantesXml.OPTIONAL, ConstantesXml.AT_LEAST);

	/**
	 * @param args args[0] est le fichier NetCDF a controler
	 */
	public static void main(String[] args) {
		// A new report for each run, so that runs calling main one after another in the same
		// process do not share values or messages.
		report = new MessageErrorManager();
		NetcdfFile ncFile = null;
		try {
			Properties properties = OperationFichier.chargerFichierProperties(ConstantesProperties.applicationProperties);
			// The version is the first value added, so it opens the report whatever happens next.
			report.addValue(ConstantesProperties.applicationVersion, properties.getProperty(ConstantesProperties.applicationVersion));
			// Both message files are loaded before any error is added, so every error text is
			// looked up; a missing file leaves the codes as the messages.
			report.setAppMessages(chargerMessages(properties.getProperty(ConstantesProperties.appErrorProperties)));
			report.setFileMessages(chargerMessages(properties.getProperty(ConstantesProperties.fileErrorProperties)));
			// Without an argument only the error is reported; the report is still printed below.
			if (args.length == 0) {
				report.addAppError(ConstantesProperties.error1);
			} else {
				try {
					ncFile = NetcdfFile.open(args[0]);
				} catch (IOException e) {
					report.addAppError(ConstantesProperties.error2, args[0]);
					// The open error is already in the report; the exception only skips the
					// control.
					throw new RessourceException();
				}
				controler(new CoNetcdfFile(ncFile), args[0], properties);
			}
		} catch (RessourceException e) {
			// L'erreur est deja dans le rapport.
		} finally {
			// ncFile stays null when no argument was given or the open failed.
			if (ncFile != null) {
				try {
					ncFile.close();
				} catch (IOException e) {
					// Le rapport est complet, la fermeture n'y change rien.
				}
			}
		}
		// Printed in every case that reaches here, including after a RessourceException; any other
		// exception leaves main before printing.
		report.print(System.out);
	}

	/** Charge un fichier de messages ; s'il manque, error11 est au rapport et les messages restent les codes. */
	private static Properties chargerMessages(String fileName) {
		try {
			return OperationFichier.chargerFichierProperties(fileName);
		} catch (RessourceException e) {
			// With null the manager keeps returning the code itself as the message.
			return null;
		}
	}

	/**
	 * Choisit le premier fichier des regles valide et applicable, puis execute ses regles et le
	 * controle des _FillValue.
	 */
	private static void controler(CoNetcdfFile netcdfFile, String netcdfName, Properties properties) throws RessourceException {
		String directory = properties.getProperty(ConstantesProperties.rulesDirectory);
		List<File> rulesFiles = OperationFichier.recupererDesFichiers(directory, ".xml");
		String xsdName = properties.getProperty(ConstantesProperties.xsdFile);
		File xsd = OperationFichier.recupererUnFichier(directory, xsdName);
		// Without the schema no rules file can be validated, so none is tried.
		if (xsd == null) {
			report.addAppError(ConstantesProperties.error11, xsdName);
			throw new RessourceException();
		}
		XmlManager rules = null;
		// The first file that is readable, valid and applicable wins; the files are taken in the
		// order recupererDesFichiers returns them.
		for (File rulesFile : rulesFiles) {
			try {
				XmlManager candidate = new XmlManager(rulesFile, report);
				candidate.verifierFichierRegle(xsd);
				candidate.verifierApplicabilite(netcdfFile);
				// The files after the chosen one are never read, so only the files before it can
				// add errors to the report.
				rules = candidate;
				break;
			} catch (RessourceException | InvalidXmlException e) {
				// Fichier illisible, non valide ou non applicable : on passe au suivant.
			}
		}
		if (rules == null) {
			report.addAppError(ConstantesProperties.error3, netcdfName);
			throw new RessourceException();
		}
		// The rules run before retournerVariables, which only covers the variables that have
		// already been read.
		executerRegles(rules.getDoc(), netcdfFile);
		// Le controle des _FillValue ne parcourt que les variables deja lues.
		netcdfFile.retournerVariables();
		netcdfFile.checkMinMaxForFillValue(report);
	}

	/**
	 * Construit les regles des blocs du fichier des regles, donne a NO_OTHER les elements declares
	 * par MANDATORY, OPTIONAL et AT_LEAST, puis execute les regles dans l'ordre du document.
	 */
	private static void executerRegles(Document doc, CoNetcdfFile netcdfFile) {
		List<Regle> regles = new ArrayList<Regle>();
		Map<String, List<ElementStructure>> autorises = new HashMap<String, List<ElementStructure>>();
		autorises.put(ConstantesXml.DIMENSION, new ArrayList<ElementStructure>());
		autorises.put(ConstantesXml.ATTRIBUTE, new ArrayList<ElementStructure>());
		autorises.put(ConstantesXml.VARIABLE, new ArrayList<ElementStructure>());
		for (Node bloc = doc.getDocumentElement().getFirstChild(); bloc != null; bloc = bloc.getNextSibling()) {
			// Text and comment nodes between blocks are skipped. APPLICABLE_IF only served to
			// choose the file and is not a rule.
			if (bloc.getNodeType() != Node.ELEMENT_NODE || bloc.getNodeName().equals(ConstantesXml.APPLICABLE_IF)) {
				continue;
			}
			Regle regle = FactoryRules.createRule(bloc, report, doc, netcdfFile);
			for (Node noeud = bloc.getFirstChild(); noeud != null; noeud = noeud.getNextSibling()) {
				if (noeud.getNodeType() == Node.ELEMENT_NODE) {
					ElementStructure element = FactoryElementStructurel.createElementStructurel(noeud);
					regle.add(element);
					// Only children whose toString is one of the three keys are collected, and
					// only from MANDATORY, OPTIONAL and AT_LEAST.
					if (BLOCS_DECLARANTS.contains(bloc.getNodeName()) && autorises.containsKey(element.toString())) {
						autorises.get(element.toString()).add(element);
					}
				}
			}
			regles.add(regle);
		}
		// NO_OTHER gets the lists only after every block is built, so a NO_OTHER written before
		// MANDATORY still sees the elements declared after it.
		for (Regle regle : regles) {
			if (regle instanceof NoOther) {
				regle.setAuthorizedDimensions(autorises.get(ConstantesXml.DIMENSION));
				regle.setAuthorizedGlobalAttributs(autorises.get(ConstantesXml.ATTRIBUTE));
				regle.setAuthorizedVariables(autorises.get(ConstantesXml.VARIABLE));
			}
		}
		// The rules run in document order once every rule is complete, so the report follows the
		// order of the blocks.
		for (Regle regle : regles) {
			regle.executerRegles();
		}
	}
}
