/*
 * Names the tags and fixed strings used to read the rules XML. Among them is NETCDFSRC, which
 * CoNetcdfFile sets as the source of every dimension, attribute and variable it builds from the
 * NetCDF file.
 */
package oco.traitement;

public interface ConstantesXml {
	/** Constantes pour analyse du fichier des règles. */
	String CO = "CO";
	String APPLICABLE_IF = "APPLICABLE_IF";
	String MANDATORY = "MANDATORY" ;
	String OPTIONAL = "OPTIONAL";
	String AT_LEAST = "AT_LEAST";
	String NO_OTHER = "NO_OTHER";
	String CONSISTENCY = "CONSISTENCY";
	String ATTRIBUTE_MUTEX = "ATTRIBUTE_MUTEX" ;

	String DIMENSION = "DIMENSION" ;
	String GLOBAL_ATTRIBUTE = "GLOBAL_ATTRIBUTE" ;
	String VARIABLE = "VARIABLE" ;
	String ATTRIBUTE = "ATTRIBUTE" ;
	String OPTIONAL_ATTRIBUTE = "OPTIONAL_ATTRIBUTE" ;
	String IDENTIFY = "IDENTIFY" ;
	String MUST_VERIFY = "MUST_VERIFY" ;
	String NO_ATTRIBUTE = "NO_ATTRIBUTE" ;
	String NO_OTHER_ATTRIBUTE = "NO_OTHER_ATTRIBUTE" ;
	String MUTEX = "MUTEX";
	

	String DIMENSION_COUNT = "DIMENSION_COUNT" ;
	String NAME = "NAME" ;
	String PATTERN = "PATTERN";
	String VALUE = "VALUE" ;
	String VALUE_LIST = "VALUE_LIST";
	String TYPE = "TYPE";
	String RANK = "RANK";

	String NETCDFSRC = "NETCDFSRC";
	String XMLSRC = "XMLSRC";
	String ERROR_LEVEL = "ERROR_LEVEL";
	String ERROR = "ERROR";
	String WARNING = "WARNING";
	/**
	 * XmlManager.verifierApplicabilite evaluates this path and reads only the first match, so
	 * APPLICABLE_IF must sit directly under the RULES root.
	 */
	String XPATH_QUERY = "/RULES/APPLICABLE_IF";

}
