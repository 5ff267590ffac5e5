package oco.erreur;

/** Le fichier des regles est mal forme ou non conforme au schema. */
public class InvalidXmlException extends Exception {
	/**
	 * Fixed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidXmlException() {
		super();
	}
}
