package oco.erreur;

/** Une ressource (fichier, repertoire, fichier des regles) manque ou ne peut pas etre lue ou appliquee. */
public class RessourceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * No message: the caller puts the text in the report before throwing.
	 */
	public RessourceException() {
		super();
	}
}
