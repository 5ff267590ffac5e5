/*
 * Holds the string keys the program looks up in its properties files: application settings,
 * message keys for each rule family, and numbered error keys. As interface fields they are
 * implicitly public, static and final, so callers use them directly, as in
 * ConstantesProperties.error13. Each value is the key to look up, not the message text.
 */
package oco.traitement;

public interface ConstantesProperties {
	/** Propriétés. */
	String applicationProperties = "application.properties";
	/**
	 * These keys are read from the application properties file named above, so any change to a
	 * string here must be matched in that file.
	 */
	String applicationVersion = "application.version";
	String xsdFile = "file.xsd";  
	String rulesDirectory = "rules.directory";
	String fileErrorProperties = "error.file";
	String appErrorProperties = "error";
	/**
	 * Rule message keys are grouped by prefix, in parallel with the MANDATORY, OPTIONAL, AT_LEAST,
	 * NO_OTHER, CONSISTENCY and ATTRIBUTE_MUTEX tags of ConstantesXml. The families differ in
	 * length: mandatory runs to 18, optional to 14 and atleast to 10.
	 */
	String mandatoryRule1 = "mandatory.rule1";
	String mandatoryRule2 = "mandatory.rule2";
	String mandatoryRule3 = "mandatory.rule3";
	String mandatoryRule4 = "mandatory.rule4";
	String mandatoryRule5 = "mandatory.rule5";
	String mandatoryRule6 = "mandatory.rule6";
	String mandatoryRule7 = "mandatory.rule7";
	String mandatoryRule8 = "mandatory.rule8";
	String mandatoryRule9 = "mandatory.rule9";
	String mandatoryRule10 = "mandatory.rule10";
	String mandatoryRule11 = "mandatory.rule11";
	String mandatoryRule12 = "mandatory.rule12";
	String mandatoryRule13 = "mandatory.rule13";
	String mandatoryRule14 = "mandatory.rule14";
	String mandatoryRule15 = "mandatory.rule15";
	String mandatoryRule16 = "mandatory.rule16";
	String mandatoryRule17 = "mandatory.rule17";
	String mandatoryRule18 = "mandatory.rule18";
	
	String optionalRule1 = "optional.rule1";
	String optionalRule2 = "optional.rule2";
	String optionalRule3 = "optional.rule3";
	String optionalRule4 = "optional.rule4";
	String optionalRule5 = "optional.rule5";
	String optionalRule6 = "optional.rule6";
	String optionalRule7 = "optional.rule7";
	String optionalRule8 = "optional.rule8";
	String optionalRule9 = "optional.rule9";
	String optionalRule10 = "optional.rule10";
	String optionalRule11 = "optional.rule11";
	String optionalRule12 = "optional.rule12";
	String optionalRule13 = "optional.rule13";
	String optionalRule14 = "optional.rule14";
	
	
	
	String atLeastRule1 = "atleast.rule1";
	String atLeastRule2 = "atleast.rule2";
	String atLeastRule3 = "atleast.rule3";
	String atLeastRule4 = "atleast.rule4";
	String atLeastRule5 = "atleast.rule5";
	String atLeastRule6 = "atleast.rule6";
	String atLeastRule7 = "atleast.rule7";
	String atLeastRule8 = "atleast.rule8";
	String atLeastRule9 = "atleast.rule9";
	String atLeastRule10 = "atleast.rule10";
	
	String nootherRule1 = "noother.rule1";
	String nootherRule2 = "noother.rule2";
	String nootherRule3 = "noother.rule3";
	String nootherRule4 = "noother.rule4";
	/**
	 * Unlike the dotted rule keys, checkFillValue1, checkFillValue2 and noMessage have no prefix,
	 * so the properties file must hold them under exactly these names.
	 */
	String checkFillValue1 = "checkFillValue1";
	String checkFillValue2 = "checkFillValue2";
	String noMessage = "noMessage";
	String noconsistency1 = "noconsistency.rule1";
	String noconsistency2 = "noconsistency.rule2";
	String noconsistency3 = "noconsistency.rule3";
	String attributeMutex1 = "attributeMutex.rule1";
	String attributeMutex2 = "attributeMutex.rule2";
	String attributeMutex3 = "attributeMutex.rule3";
	String attributeMutex4 = "attributeMutex.rule4";
	/**
	 * Error keys are passed to addAppError or addRuleError. Here error11 marks a file that cannot
	 * be loaded, error12 a missing directory, and error13 a char variable that cannot be read.
	 * XmlManager reports error21 to error25 while building, parsing and validating the rules file.
	 */
	String error0 = "error0" ;
	String error1 = "error1" ;
	String error2 = "error2" ;
	String error3 = "error3" ;
	String error4 = "error4" ;
	String error5 = "error5" ;
	String error6 = "error6" ;
	String error7 = "error7" ;
	String error8 = "error8" ;
	String error9 = "error9" ;
	String error10 = "error10" ;
	String error11 = "error11" ;
	String error12 = "error12" ;
	String error13 = "error13" ;
	String error14 = "error14" ;
	String error15 = "error15" ;
	String error16 = "error16" ;
	String error17 = "error17" ;
	String error18 = "error18" ;
	String error19 = "error19" ;
	String error20 = "error20";
	String error21 = "error21" ;
	String error22 = "error22";
	String error23 = "error23" ;
	String error24 = "error24";
	String error25 = "error25";
	String error26 = "error26";
	String error27 = "error27" ;
	String error28 = "error28" ;
	String error29 = "error29" ;
}
