/*
 * Loads a rules XML file, checks it against an XSD, and decides whether a NetCDF file falls under
 * these rules. The constructor parses the file once into a DOM. verifierFichierRegle reads the
 * same file again with a validating SAX reader. verifierApplicabilite queries the DOM for
 * APPLICABLE_IF conditions and tests each one against a CoNetcdfFile. Errors go either to the
 * global FormatControl.report or to the report passed in, and are then signalled by
 * RessourceException or InvalidXmlException.
 */
package oco.traitement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oco.FormatControl;
import oco.erreur.InvalidXmlException;
import oco.erreur.MessageErrorManager;
import oco.erreur.RessourceException;
import oco.erreur.XsdError;
import oco.structure.CoAttribute;
import oco.structure.CoVariable;
import oco.structure.ElementStructure;
import oco.structure.FactoryElementStructurel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlManager {

	/**
	 * The DOM parsed by the constructor, which verifierApplicabilite queries and getDoc returns.
	 */
	Document doc = null ;
	/**
	 * The file's name prefixes the error messages, and verifierFichierRegle opens the file again
	 * for validation.
	 */
	File rulesFile = null ;
	/**
	 * This report receives only the schema messages and the values recorded by
	 * verifierApplicabilite; every other error here goes to FormatControl.report.
	 */
	MessageErrorManager report = null ;

	/**
	 * Constructor - initialise un objet XmlManager avec le fichier des regles
	 * @param xmlFile
	 * @param errorManager
	 * @throws RessourceException
	 * @throws InvalidXmlException
	 */
	public XmlManager (File xmlFile, MessageErrorManager errorManager) throws RessourceException, InvalidXmlException {
		rulesFile = xmlFile ;
		report = errorManager ;
		DocumentBuilder documentBuilder = null;
		// This sets a JVM-wide system property, so every later DocumentBuilderFactory.newInstance
		// in the process also selects the Xerces implementation.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// If the factory rejects either entity feature, the resulting ParserConfigurationException
		// is reported as error21.
		try {
			// pas de resolution des entites externes
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();   
		} catch  (ParserConfigurationException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error21, rulesFile.getName());
			throw new RessourceException() ;
		}
		try {
			doc = documentBuilder.parse(rulesFile);
		} catch (SAXParseException e) {
		    String message = rulesFile.getName() ;
		    message += " : line " + e.getLineNumber() + " column " + e.getColumnNumber() ;
			message += " : " + e.getMessage() ;
			FormatControl.report.addRuleError(ConstantesProperties.error22, message);
			throw new InvalidXmlException() ;
		} catch (SAXException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error23, rulesFile.getName());
			throw new RessourceException() ;
		} catch (IOException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error24, rulesFile.getName());
			throw new RessourceException() ;
		}
	}

	/**
	 * The name is resolved through File, so a relative name is taken against the working
	 * directory.
	 */
	public XmlManager(String xmlFileName, MessageErrorManager errorManager) throws RessourceException, InvalidXmlException {
		this (new File(xmlFileName), errorManager) ;
	}
	
	/**
	 * Verifie le fichier des regles selon le schema specifie
	 * @param xsdFile
	 * @throws RessourceException
	 * @throws InvalidXmlException
	 * <ul>
	 * <li> error22 si le fichier des regles ne se trouve pas
	 * <li> error23 si erreur SAX
	 * <li> error24 si erreur de lecture du fichier des regles
	 * <li> error25 si le fichier des regles n'est pas valide
	 * </ul>
	 */
	public void verifierFichierRegle(File xsdFile) throws RessourceException, InvalidXmlException {
		XMLReader reader = null;
		// Any failure while creating or configuring the reader throws RessourceException and adds
		// nothing to a report.
		try {
			reader = XMLReaderFactory.createXMLReader();
		} catch (SAXException e2) {
			throw new RessourceException();
		}
		try {
			reader.setFeature("http://xml.org/sax/features/validation", true);
		} catch (SAXNotRecognizedException e1) {
			throw new RessourceException();
		} catch (SAXNotSupportedException e1) {
			throw new RessourceException();
		}

		try {
			// Schema validation, together with the validation feature above, makes the reader
			// check content against the schema bound below.
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
		} catch (SAXNotRecognizedException e) {
			throw new RessourceException();
		} catch (SAXNotSupportedException e) {
			throw new RessourceException();
		}

		// pas de resolution des entites externes
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException e) {
			throw new RessourceException();
		} catch (SAXNotSupportedException e) {
			throw new RessourceException();
		}

		// This property binds xsdFile to documents without a namespace, so the rules file is
		// checked against it even if the file names no schema itself.
		String id = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation" ;
		Object value = xsdFile.getAbsolutePath();
		try {
			reader.setProperty(id, value);
		} catch (SAXNotRecognizedException e) {
			throw new RessourceException();
		} catch (SAXNotSupportedException e) {
			throw new RessourceException();
		}
		
		// The handler collects validation messages during the parse; they are examined only after
		// parse returns.
		XsdError handler = new XsdError() ;
		reader.setErrorHandler(handler);

		InputSource source = null;
		try {
			source = new InputSource( new FileInputStream(rulesFile));
		} catch (FileNotFoundException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error22, rulesFile.getName());
			throw new RessourceException() ;
		}
		try {
			reader.parse(source);
		} catch (IOException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error24, rulesFile.getName());
			throw new RessourceException() ;
		} catch (SAXException e) {
			FormatControl.report.addRuleError(ConstantesProperties.error23, rulesFile.getName());
			throw new RessourceException() ;
		}
		
	
		// Each line of the handler's text becomes its own error25 entry prefixed with both file
		// names, e.g. "rules.xml : rules.xsd : message". Any message at all makes the rules file
		// invalid.
		if (handler.hasErrorMessage()) {
			String message ; 
			String[] messages = handler.getMessage().split("\n");
			for (int i=0; i< messages.length ; i++) {
				message = messages[i] ;
				message = rulesFile.getName() + " : " + xsdFile.getName() + " : " + message ;
				report.addRuleError(ConstantesProperties.error25, message) ;
			}
			throw new InvalidXmlException();
		}
	}
	
	/**
	 * Cette méthode verifie si le fichier NetcdfFile est applicable aux fichier des règles
	 * @param netcdfFile
	 * @throws RessourceException
	 */
	public void verifierApplicabilite(CoNetcdfFile netcdfFile)  throws RessourceException {
		String expression = ConstantesXml.XPATH_QUERY ;
		NodeList conditionApplication = null ;
		CoAttribute attribut = null ;
		CoVariable variable = null ;
		String valeurRegle = null ;
		String valeurNetcdf = null ;
		 
        try {
            XPathFactory fabrique = XPathFactory.newInstance();
            XPath xpath = fabrique.newXPath(); 
            XPathExpression exp = xpath.compile(expression);
            conditionApplication = (NodeList) exp.evaluate(doc, XPathConstants.NODESET);
            // Only the first APPLICABLE_IF node is read, and the code needs at least one to exist.
            Node noeudApplicableIf = conditionApplication.item(0);
            if (noeudApplicableIf.hasChildNodes()) {
	        	NodeList listeConditions = noeudApplicableIf.getChildNodes();
	        	// In this first pass each element child is a condition, and the first one the
	        	// NetCDF file fails ends the check by throwing RessourceException without any
	        	// report entry. Text and comment nodes are skipped.
	        	for (int i=0; i< listeConditions.getLength(); i++) {
	       			if (listeConditions.item(i).getNodeType() == Node.ELEMENT_NODE) {
	    				Node noeudCondition = listeConditions.item(i) ;
	    				ElementStructure elemStruct = FactoryElementStructurel.createElementStructurel(noeudCondition) ;
	    				// For an ATTRIBUTE condition, a non-empty result from trouver on the
	    				// global attributes, checked as MANDATORY, makes the file not applicable.
	    				if ((elemStruct.toString().equals(ConstantesXml.ATTRIBUTE)) && (! (elemStruct.trouver(netcdfFile.retournerGlobalAttributes(), ConstantesXml.MANDATORY).isEmpty()))) {
	    			        throw new RessourceException();
		        		}
	    				
	    				if (elemStruct.toString().equals(ConstantesXml.VARIABLE)) {
	    					variable = FactoryElementStructurel.createSpecialVariable(noeudCondition) ;
	    					if (! variable.trouver(netcdfFile.retournerVariables(), ConstantesXml.MANDATORY).isEmpty()) {
    					        throw new RessourceException();
		        			}
	    					// The char variable read in full from the file must equal the rule's
	    					// string exactly, case included; a null read value fails the match. If
	    					// the read itself fails, error13 is reported and a RessourceException
	    					// is thrown.
	    					valeurRegle = variable.getCharValue() ;
	    					valeurNetcdf = netcdfFile.retournerValeurVariableChar(variable.getName()) ;
	    					if (! valeurRegle.equals(valeurNetcdf)) {
    					        throw new RessourceException();
		        			}

	    				}
	    			}
	        	}
	        	String tag = null ;
	        	String value = null ;
	        	// On stocke le nom du fichier des regles utilisees
	        	report.addValue("rules_file", rulesFile.getName()) ;
	        	
	        	// This second pass runs only once every condition has held. It records in report
	        	// the rules file name, then each condition's lowercased name with its expected
	        	// value.
	        	for (int i=0; i< listeConditions.getLength(); i++) {
	       			if (listeConditions.item(i).getNodeType() == Node.ELEMENT_NODE) {
	    				Node noeudCondition = listeConditions.item(i) ;
	    				ElementStructure elemStruct = FactoryElementStructurel.createElementStructurel(noeudCondition) ;
	    				if (elemStruct.toString().equals(ConstantesXml.ATTRIBUTE)) {
    						attribut = FactoryElementStructurel.recupererAttribut(noeudCondition) ;
    						tag = attribut.getName().toLowerCase() ;
    						// The value recorded is the attribute's first value, or its pattern
    						// when it has no values, else nothing.
    						value = null ;
    						if (attribut.getNbValues() > 0) {
    							value = attribut.getValue(0).trim() ;
        					} else if (attribut.getPattern() != null) {
        						value = attribut.getPattern().trim() ;
        					}
    						report.addValue(tag, value) ;
    					}
	    				if (elemStruct.toString().equals(ConstantesXml.VARIABLE)) {
    						variable = FactoryElementStructurel.createSpecialVariable(noeudCondition) ;
	    					tag = variable.getName().toLowerCase() ;
	    					// A variable condition is recorded by its lowercased name, with its
	    					// char value trimmed.
	    					value = variable.getCharValue().trim() ; 
	    					report.addValue(tag, value) ;
    					}
	    			}
	        	}

       	        // Reaching this point means the file is applicable. With no child nodes the method
       	        // also returns normally and records nothing, so an empty APPLICABLE_IF accepts any
       	        // file.
       	        return ;
            }
        } catch (XPathExpressionException xpee){
           // An XPath failure is only printed, and the method returns as if the file were
           // applicable; the path is the fixed XPATH_QUERY.
           xpee.printStackTrace();
        }
	}

	/**
	 * Returns the field itself, the DOM built by the constructor.
	 */
	public Document getDoc() {
		return doc;
	}
	
}
