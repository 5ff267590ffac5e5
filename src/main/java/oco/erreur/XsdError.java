package oco.erreur;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Recueille les erreurs de validation du fichier des regles, une ligne par erreur : ligne,
 * colonne et message du parseur. Les avertissements sont ignores.
 */
public class XsdError implements ErrorHandler {
	private final List<String> messages = new ArrayList<String>();

	/**
	 * Warnings are dropped, so they never make a rules file invalid.
	 */
	@Override
	public void warning(SAXParseException e) {
	}

	@Override
	public void error(SAXParseException e) {
		messages.add("line " + e.getLineNumber() + " column " + e.getColumnNumber() + " : " + e.getMessage());
	}

	@Override
	public void fatalError(SAXParseException e) {
		// Fatal errors are recorded like errors, so a malformed file also gives a message.
		error(e);
	}

	public boolean hasErrorMessage() {
		return !messages.isEmpty();
	}

	public String getMessage() {
		// One error per line; the result is empty when there is no error.
		return String.join("\n", messages);
	}
}
