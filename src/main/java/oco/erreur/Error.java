package oco.erreur;

import java.util.ArrayList;
import java.util.List;

/**
 * Une erreur trouvee par une regle : son code, ses libelles ({0}, {1}, ... du message) et son
 * niveau propre, null quand c'est celui de la regle qui s'applique.
 */
public class Error {
	private int erreurRegles;
	private final List<String> labels;
	private final String errorLevel;

	public Error(int p_code, String p_label, String p_errorLevel) {
		// The single label goes into a new list; it is added after the delegation because labels
		// is only assigned there.
		this(p_code, new ArrayList<String>(), p_errorLevel);
		labels.add(p_label);
	}

	public Error(int p_code, List<String> p_labels, String p_errorLevel) {
		erreurRegles = p_code;
		// The list is kept as given, not copied, so later changes to it show through getLabels.
		labels = p_labels;
		errorLevel = p_errorLevel;
	}

	public int getErreurRegles() {
		return erreurRegles;
	}

	public void setErreurRegles(int p_code) {
		erreurRegles = p_code;
	}

	public List<String> getLabels() {
		return labels;
	}

	public String getErrorLevel() {
		return errorLevel;
	}
}
