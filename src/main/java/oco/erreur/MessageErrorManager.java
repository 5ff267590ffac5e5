package oco.erreur;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oco.traitement.ConstantesProperties;
import oco.traitement.ConstantesXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Le rapport du controle : les valeurs retenues (fichier des regles, conditions d'application...)
 * puis les erreurs et avertissements, dans l'ordre ou ils sont ajoutes. Les messages viennent des
 * fichiers de messages ; tant qu'un fichier n'est pas charge, le message est le code lui-meme.
 */
public class MessageErrorManager {
	/** Couples (balise, valeur) du rapport. */
	private final List<String[]> values = new ArrayList<String[]>();
	/** Couples (niveau, message) du rapport. */
	private final List<String[]> messages = new ArrayList<String[]>();
	/**
	 * null until set: appMessage then returns the code itself.
	 */
	private Properties appMessages = null;
	private Properties fileMessages = null;

	public void setAppMessages(Properties p_messages) {
		appMessages = p_messages;
	}

	public void setFileMessages(Properties p_messages) {
		fileMessages = p_messages;
	}

	public void addValue(String p_tag, String p_value) {
		values.add(new String[] {p_tag, p_value});
	}

	/** Erreur de l'application, sans parametre. */
	public void addAppError(String p_code) {
		messages.add(new String[] {"error", appMessage(p_code)});
	}

	/** Erreur de l'application, {0} remplace par p_arg. */
	public void addAppError(String p_code, String p_arg) {
		// Only {0} is replaced, and a null argument is printed as "null".
		messages.add(new String[] {"error", appMessage(p_code).replace("{0}", String.valueOf(p_arg))});
	}

	/** Erreur du fichier des regles, {0} remplace par p_arg. */
	public void addRuleError(String p_code, String p_arg) {
		// Rule errors use the application messages and always have the "error" level.
		addAppError(p_code, p_arg);
	}

	/**
	 * Erreur du fichier controle : chaque cle de p_data ({0}, {1}...) est remplacee par sa valeur.
	 * Une cle nulle ou absente du fichier des messages prend le message noMessage ; un libelle nul
	 * est vide.
	 */
	public void addFileError(String p_key, Map<String, String> p_data, String p_level) {
		String text = String.valueOf(p_key);
		if (fileMessages != null) {
			// A null key is not looked up, because Properties.getProperty throws on a null key.
			String pattern = p_key == null ? null : fileMessages.getProperty(p_key);
			// The message falls back to noMessage, and to the key text when noMessage is missing
			// too.
			text = pattern != null ? pattern : fileMessages.getProperty(ConstantesProperties.noMessage, text);
		}
		for (Map.Entry<String, String> entry : p_data.entrySet()) {
			// Plain text replacement, not a regex. Keys are replaced in map order, so a value that
			// contains another key may be replaced again.
			text = text.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		// Any level other than WARNING, null included, is written as an error.
		messages.add(new String[] {ConstantesXml.WARNING.equals(p_level) ? "warning" : "error", text});
	}

	private String appMessage(String p_code) {
		return appMessages == null ? p_code : appMessages.getProperty(p_code, p_code);
	}

	/** Ecrit le rapport en XML : racine format_control, les valeurs, puis les messages. */
	public void print(PrintStream p_out) {
		try {
			Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("format_control");
			doc.appendChild(root);
			// Values always come before messages, whatever the order of the calls.
			List<String[]> entries = new ArrayList<String[]>(values);
			entries.addAll(messages);
			for (String[] entry : entries) {
				Element element = doc.createElement(entry[0]);
				element.setTextContent(entry[1]);
				root.appendChild(element);
			}
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// The declaration is written by hand as the first line, and the transformer's own is
			// omitted so it does not appear twice.
			p_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transformer.transform(new DOMSource(doc), new StreamResult(p_out));
		} catch (ParserConfigurationException | TransformerException e) {
			// A configuration failure is unchecked, and nothing is printed.
			throw new IllegalStateException(e);
		}
	}
}
