package oco.structure;

import java.util.List;

/**
 * Cette classe abstraite représente la structure de base de laquelle
 * tous les éléments structuré doit implanté.
 */
public abstract class ElementStructure {
    /**
     * Un indicateur qui nous indique si l'élément est composé ou non
     * par des sous éléments structuré.
     */
    private boolean isComposed = false;
    /**
     * Le nom de L'élément structure.
     */
    private String name = null;
    /**
     * Valeur de l'élément structure.
     */
    private String value = null;
    /**
     * Non de patron pour trouvé un groupe de variable.
     */
    private String pattern = null;
    /**
     * Identifie la source, le fichier ou bien le xml géré par le module xml.
     */
    private String source = null;
    /**
     * Texte utilisé pour identifier l'élément dans le cas d'une erreur.
     */
    public String identifyBy = "";
    /**
     * Le niveau d'erreur du bloc de l'élément structure.
     */
    public String  elementBlocLevel = null;
    /**
     * Le niveau d'erreur directement associé à l'élément structure.
     */
    public String  elementErrorLevel = null;

    /**
     * Fonction de gestion du nom de l'élément structure.
     * @return retourne le nom.
     */
    public String getName() {
        // May be null; a null name in a criterion means no name check is made.
        return name;
    }
    public void setName(String p_name) {
        name = p_name;
    }
    /**
     * Fonction de gestion de la valeur de l'élément structure.
     * @return retourne la valeur.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Fonction de gestion du patron de l'élément structure.(Regex)
     * @return retourne le patron.
     */
    public String getPattern() {
        return pattern;
    }
    public void setPattern(String p_pattern) {
        pattern = p_pattern;
    }
    /**
     * Fonction de gestion de l'identifiant "composé" de l'élément structure.
     */
    public void setCompose(boolean p_isComposed) {
        isComposed = p_isComposed;
    }

    public boolean isComposed() {
        return isComposed;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getElementErrorLevel() {
        return elementErrorLevel;
    }

    public void setElementErrorLevel(String p_errorLevel) {
        elementErrorLevel = p_errorLevel;
    }

    /**
     * Fonction qui nous retourne le nom de la classe de l'élément structure.
     * @return retourne le nom de la classe.
     */
    @Override
    public String toString() {
        String string = getClass().getSimpleName().toUpperCase();
        // The "CO" prefix is removed so that, for example, CoDimension reads "DIMENSION"; this
        // text is used as a kind key when mutexes are checked.
        if (string.startsWith("CO"))
            string = string.replaceFirst("CO","");
        return string;
    }

    /**
     * Fonction abstraite qui sera utilisé par l'élément structure spécifique
     * pour trouver un élément qui lui a été demandé.
     * @param netcdfList La liste d'éléments qui servira à vérifier l'existence de
     *                   l'élément.
     * @param ruleLevel Le niveau d'erreur du bloc.
     * @return Retourne une liste d'erreur d'analyse.
     */
    public abstract List<oco.erreur.Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel);

    /**
     * Fonction abstraite qui sera utilisée par tous les élements structures composés
     * pour savoir comment évaluer une erreur lorsque le fichier de règles indique (no_other)
     * pour justifier l'égalité de la liste d'autorisation et de la liste analysée.
     *
     * @param p_authorizedElements Les éléments d'autorisation qui ont été trouvé dans le fichier de règle.
     * @param netcdfList La liste des éléments à analysée qui a été trouvé dans le fichier de
     *                   données que l'on valide.
     * @return Retourne une liste d'erreur.
     */
    public abstract List<oco.erreur.Error> CheckNoOther(List<ElementStructure> p_authorizedElements, List<? extends ElementStructure> netcdfList);

}
