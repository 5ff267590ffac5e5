package oco.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cette classe implante la notion de critère, elle peut être d'un groupe de variable ou une
 * critère d'une variable.
 */
public class Critere extends ElementCompose {
    private List<CoVariable> foundVariables = null;
    protected Integer dimensionCount = null;
    protected boolean noOtherAttribut = false;
    protected String noOtherAttributErrorLevel = "ERROR";

    /**
     * Le constructer
     */
    public Critere() {
        foundVariables = new ArrayList<>();
    }

    /**
     * Getter de la liste des variables trouvées lors de lancement du fichier de consistence
     */
    public List<CoVariable> getFoundVariables() {
        return foundVariables;
    }

    /**
     * Getter et setter du type de variable
     */
    public String getType() {
        return this.type;
    }

    public void setType(String p_type) {
        this.type = p_type;
    }

    /**
     * Setter du nombre de dimensions
     */
    public void setDimensionCount(String p_dimensionCount) {
        dimensionCount = new Integer(p_dimensionCount);
    }

    /**
     * Getter des différends types de critères
     */
    public List<ElementStructure> getDimensions() {
        return elementList.get("DIMENSION");
    }

    public List<ElementStructure> getAttributs() {
        return elementList.get("ATTRIBUTE");
    }

    public List<ElementStructure> getOptionnalAttributs() {
        return elementList.get("OPTIONAL_ATTRIBUTE");
    }

    public List<ElementStructure> getNoAttributs() {
        return elementList.get("NO_ATTRIBUTE");
    }

    public List<ElementStructure> getMutex() {
        return elementList.get("MUTEX");
    }

    public boolean getNoOtherAttribut() {
        return noOtherAttribut;
    }

    public void setNoOtherAttribut(boolean noOtherAttribut) {
        this.noOtherAttribut = noOtherAttribut;
    }

    public String getNoOtherAttributErrorLevel() {
        return noOtherAttributErrorLevel;
    }

    public void setNoOtherAttributErrorLevel(String noOtherAttributErrorLevel) {
        this.noOtherAttributErrorLevel = noOtherAttributErrorLevel;
    }

    /**
     * Ajouter un critère de dimension
     *
     * @param dim le critère
     */
    public void ajouterDimension(CoDimension dim) {
        List<ElementStructure> list = elementList.get("DIMENSION");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(dim);
        elementList.put("DIMENSION", list);
    }

    /**
     * Ajouter un attribut obligatoire
     *
     * @param attribute le critère
     */
    public void ajouterAttribut(CoAttribute attribute) {
        List<ElementStructure> list = elementList.get("ATTRIBUTE");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(attribute);
        elementList.put("ATTRIBUTE", list);
    }

    /**
     * Ajouter un attribut optionnel
     *
     * @param attribute le critère
     */
    public void ajouterOptionnalAttribut(CoAttribute attribute) {
        List<ElementStructure> list = elementList.get("OPTIONAL_ATTRIBUTE");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(attribute);
        elementList.put("OPTIONAL_ATTRIBUTE", list);
    }

    /**
     * Ajouter un attribut qui ne doit pas être présent dans la variable
     *
     * @param attribute le critère
     */
    public void setNoAttribut(CoAttribute attribute) {
        List<ElementStructure> list = elementList.get("NO_ATTRIBUTE");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(attribute);
        elementList.put("NO_ATTRIBUTE", list);
    }

    /**
     * Ajouter un critère d'exclusivité mutuelle.
     *
     * @param mutex le critère
     */
    public void ajouterMutex(Mutex mutex) {
        List<ElementStructure> list = elementList.get("MUTEX");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(mutex);
        elementList.put("MUTEX", list);
    }

    /**
     * Cette fonction de trouver les variables d'un groupe ou d'une variable
     * @param netcdfList la liste des variables ou des attributs d'une variable dans  le lesquelle
     *                   sera trouver le critère
     * @param ruleLevel le niveau d'erreur attribué au critère
     */
    @Override
    public List<oco.erreur.Error> trouver(List<? extends ElementStructure> netcdfList, String ruleLevel) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        CoVariable variable = null;
        boolean exists = false;
        // Every variable of the list is tested, so several variables can match the same criterion;
        // each match is kept in foundVariables, which is never cleared here, so calling trouver
        // twice on the same list records the variables twice.
        for (Iterator<? extends ElementStructure> iterVar  = netcdfList.iterator(); iterVar.hasNext();) {
            // The cast assumes the list holds only CoVariable elements; any other ElementStructure
            // throws a ClassCastException.
            variable = (CoVariable) iterVar.next();
            // A variable counts as found only when every check returns no error; the && chain
            // stops at the first check that reports an error, so later checks do not run for that
            // variable.
            if ((trouverNom(variable).isEmpty()) &&
                (trouverPattern(variable).isEmpty()) &&
                (trouverDimensions(variable).isEmpty()) &&
                (trouverAttribut(variable).isEmpty()) &&
                (trouverMutex(variable).isEmpty()) &&
                (trouverNbDimension(variable).isEmpty()) &&
                (trouverType(variable).isEmpty())){
                exists = true;
                foundVariables.add(variable);
            }
        }
        // An empty list, or a list where no variable passes every check, yields exactly one error
        // of rule 8 identified by identifyBy.
        if (!exists) {
            oco.erreur.Error erreur = new oco.erreur.Error(8, this.identifyBy, this.getElementErrorLevel());
            lstErreur.add(erreur);
        }
        return lstErreur;
    }
    /**
     * Cette méthode lance la verification des relations entre une variable et les critères
     * de la règle dans laquelle, elle a été trouvée.
     * @param lstErreur la liste d'erreurs utilisées pour ajouter les erreurs trouvées
     * @param foundVariables la lister de variables trouvées par le critère
     */
    public void checkFoundVariables(List<oco.erreur.Error> lstErreur, List<CoVariable> foundVariables) {
        // Unlike trouver, this collects the errors of every check for every found variable; the
        // pattern check is not repeated here.
        for (CoVariable variable : foundVariables) {
            lstErreur.addAll(trouverNom(variable));
            lstErreur.addAll(trouverDimensions(variable));
            // trouverAttribut must run before checkNoOtherAttribut, because it is what fills the
            // variable's authorized attribute list.
            lstErreur.addAll(trouverAttribut(variable));
            lstErreur.addAll(trouverMutex(variable));
			lstErreur.addAll(trouverNbDimension(variable));
            lstErreur.addAll(trouverType(variable));
            lstErreur.addAll(checkNoAttribut(variable));
            // The no-other check compares the variable's attributes with the authorized ones
            // gathered by trouverAttribut, including optional attributes.
            if (noOtherAttribut) {
                lstErreur.addAll(checkNoOtherAttribut(variable, variable.getAuthorizedAttributes()));
            }
        }
    }

    /**
     * Cette méthode verifie si une variable a le même nom que le critère
     * @param variable la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    private List<oco.erreur.Error> trouverNom(CoVariable variable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        // A null criterion name means any name is accepted; variable.getName() must not be null or
        // equals throws.
        if ((getName() != null) && (variable.getName().equals(getName()) == false)){
            oco.erreur.Error erreur = new oco.erreur.Error(9, this.getName(), this.getElementErrorLevel());
            lstErreur.add(erreur);
        }
        return lstErreur;
    }
    /**
     * Cette méthode verifie si une variable a le même patron(regex) que le critère
     * @param variable la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    private List<oco.erreur.Error> trouverPattern(CoVariable variable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        if (getPattern() != null) {
            String stringPattern = getPattern();
            // The pattern is compiled on every call; an invalid regex throws
            // PatternSyntaxException from here.
            Pattern pattern = Pattern.compile(stringPattern);
            Matcher match = pattern.matcher(variable.getName());
            // matches() requires the whole name to match, not just a part of it.
            if (match.matches() == false) {
                oco.erreur.Error erreur = new oco.erreur.Error(9, this.getPattern(), this.getElementErrorLevel());
                lstErreur.add(erreur);
            }
        }
        return lstErreur;
    }
    /**
     * Cette méthode verifie si une variable a les critères de dimensions de la règle dans laquelle,
     * elle était trouvé.
     * @param variable la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    private List<oco.erreur.Error> trouverDimensions(CoVariable variable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        List<ElementStructure> ruleDimensionList;
        CoDimension ruleDimension;
        List<ElementStructure> dimensionList = null;
        List<String> labels;
        // A dimension without a rank reports an empty rank.
        String dimensionName = "";
        String dimensionRank = "";
        oco.erreur.Error erreur;
        if ((getDimensions() != null) && (getDimensions().isEmpty() == false)){
            ruleDimensionList = getDimensions();
            for (Iterator<ElementStructure> iterDim = ruleDimensionList.iterator(); iterDim.hasNext();) {
                ruleDimension = (CoDimension) iterDim.next();
                dimensionList = variable.getDimensions();
                // A non-empty result from the dimension's own trouver means it is absent from the
                // variable; the detail of those errors is replaced by one rule 11 error.
                if (ruleDimension.trouver(dimensionList, elementBlocLevel).isEmpty() == false) {
                    dimensionName = ruleDimension.getName();
                    dimensionRank = "";
                    if (ruleDimension.getRank() != null) {
                        dimensionRank = ruleDimension.getRank().toString();
                    }
                    labels = new ArrayList<>();
                    labels.add(variable.getName());
                    labels.add(dimensionName);
                    labels.add(dimensionRank);
                    // Labels are in the order variable name, dimension name, rank, and the level
                    // comes from the dimension, not the criterion.
                    erreur = new oco.erreur.Error(11, labels, ruleDimension.getElementErrorLevel());
                    lstErreur.add(erreur);
                }
            }
        }
        return lstErreur;
    }

    /**
     * Cette méthode verifie si certains critères qui n'ont pas le droit d'etre présent en même temps sont
     * présent dans la variable.
     * @param var la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    private List<oco.erreur.Error> trouverMutex(CoVariable var) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        if ((getMutex() != null) && (getMutex().isEmpty() == false)) {
            for (Iterator<ElementStructure> iterMutex = getMutex().iterator(); iterMutex.hasNext();) {
                List<ElementStructure> lstElemMutex = null;
                List<oco.erreur.Error> lstElemErreur = null;
                Mutex mutex = (Mutex) iterMutex.next();
                // The mutex kind is read from toString, the upper-cased simple class name with a
                // leading "CO" removed, so it depends on the mutex's class name.
                if (mutex.toString().equals("DIMENSION")) {
                    lstElemMutex = var.getDimensions();
                }
                if (mutex.toString().equals("TYPE")) {
                    lstElemMutex = new ArrayList<>();
                    lstElemMutex.add(new Type(var.getType()));
                }
                // For a mutex that is neither DIMENSION nor TYPE, lstElemMutex stays null and is
                // passed as is.
                lstElemErreur = mutex.trouver(lstElemMutex, elementBlocLevel);
                if (lstElemErreur.isEmpty() == false) {
                    lstErreur.addAll(creerErreurEnglobante(lstElemErreur, var));
                }
            }
        }
        return lstErreur;
    }

    /**
     * Cette méthode verifie si une variable a les attributs de la listes des attributs
     * nécessaires de la règle dans laquelle, elle était trouvé.
     * @param netcdfVariable la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    private List<oco.erreur.Error> trouverAttribut(CoVariable netcdfVariable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        CoAttribute attribut = null;
        if ((getAttributs() != null) && (getAttributs().isEmpty() == false)) {
            for (Iterator<ElementStructure> iterAtt  = getAttributs().iterator(); iterAtt.hasNext();) {
                attribut = (CoAttribute) iterAtt.next();
                // Required attributes are added to the authorized list even when they are missing,
                // so repeated checks can add the same attribute again.
                netcdfVariable.addAuthorizedAttribute(attribut);
                List<oco.erreur.Error> elemErreur = attribut.trouver(netcdfVariable.getAttributes(), elementBlocLevel);
                if (elemErreur.isEmpty() == false) {
                    lstErreur.addAll(creerErreurEnglobante(elemErreur, netcdfVariable));
                }
            }
        }
        // Optional attributes are authorized whether or not required attributes exist.
        if (getOptionnalAttributs() != null) {
            for (Iterator<ElementStructure> iterAtt  = getOptionnalAttributs().iterator(); iterAtt.hasNext();) {
                attribut = (CoAttribute) iterAtt.next();
                netcdfVariable.addAuthorizedAttribute(attribut);
            }
        }
        return lstErreur;
    }
    /**
     * Cette méthode verifie si une variable a le nombre de dimension correct de la règle dans laquelle,
     * elle était trouvé.
     * @param variable la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
	public List<oco.erreur.Error> trouverNbDimension(CoVariable variable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        oco.erreur.Error erreur;
        // When the variable has no dimension list the error reports 0 for it and the rule's count.
        Integer rulesDimensionCount = 0;
        Integer netcdfDimensionCount = 0;
        List<String> labels;
        if (dimensionCount != null) {
            if (variable.getDimensions() != null) {
                rulesDimensionCount = this.dimensionCount;
                netcdfDimensionCount = variable.getDimensions().size();
                // The boxed counts are compared by value.
                if (!rulesDimensionCount.equals(netcdfDimensionCount)) {
                    labels = new ArrayList<>();
                    labels.add(variable.getName());
                    labels.add(netcdfDimensionCount.toString());
                    labels.add(rulesDimensionCount.toString());
                    erreur = new oco.erreur.Error(17, labels, this.getElementErrorLevel());
                    lstErreur.add(erreur);
                }
            } else {
                rulesDimensionCount = this.dimensionCount;
                labels = new ArrayList<>();
                labels.add(variable.getName());
                labels.add(netcdfDimensionCount.toString());
                labels.add(rulesDimensionCount.toString());
                erreur = new oco.erreur.Error(17, labels, this.getElementErrorLevel());
                lstErreur.add(erreur);
            }
        }
        return lstErreur;
    }
    /**
     * Cette méthode verifie si une variable a le type correct de la règle dans laquelle,
     * elle était trouvé.
     * @param var la variable à vérifier
     * @return une liste d'erreur si la regle n'est pas trouvé dans le fichier
     */
    public List<oco.erreur.Error> trouverType(CoVariable var) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        oco.erreur.Error erreur;
        List<String> labels;
        // A null criterion type means any type is accepted; a variable with no type fails a typed
        // criterion with the same rule 10 error as a wrong type.
        if (this.type != null) {
            if (var.getType() != null) {
                if (var.getType().equals(this.type) == false) {
                    labels = new ArrayList<>();
                    labels.add(this.type);
                    labels.add(var.getName());
                    // Labels are in the order expected type, variable name.
                    erreur = new oco.erreur.Error(10, labels, this.getElementErrorLevel());
                    lstErreur.add(erreur);
                }
            } else {
                labels = new ArrayList<>();
                labels.add(this.type);
                labels.add(var.getName());
                erreur = new oco.erreur.Error(10, labels, this.getElementErrorLevel());
                lstErreur.add(erreur);
            }
        }
        return lstErreur;
    }

    /**
     * Cette méthode construit un texte d'erreur correspondant au contexte de l'erreur trouvées.
     * @param lstElemErreur la liste des erreurs
     * @param elemEnglobant l'element de plus haut niveau qui englobe l'erreurs
     * @return une liste d'erreur
     */
    public List<oco.erreur.Error> creerErreurEnglobante(List<oco.erreur.Error> lstElemErreur, ElementStructure elemEnglobant) {
        // The errors are changed in place and the same list is returned; the enclosing element's
        // name is appended to each error's labels.
        for (oco.erreur.Error erreur : lstElemErreur) {
            erreur.getLabels().add(elemEnglobant.getName());
            // Element-level rule numbers are mapped to their in-variable forms, for example 1
            // becomes 10 and 3 becomes 11; codes without a case, such as 6, keep their number.
            switch (erreur.getErreurRegles()) {
                case 1:
                    erreur.setErreurRegles(10) ;
                    break;
                case 2:
                    erreur.setErreurRegles(15) ;
                    break;
                case 3:
                    erreur.setErreurRegles(11) ;
                    break;
                case 4:
                    erreur.setErreurRegles(14) ;
                    break;
                case 5:
                    erreur.setErreurRegles(12) ;
                    break;
                case 7:
                    erreur.setErreurRegles(16) ;
                    break;
                case 18:
                    erreur.setErreurRegles(21) ;
                    break;

            }
        }
        return lstElemErreur;
    }

    /**
     * Aucune vérification n'est faite pour un critère.
     * @param p_authorizedElements liste d'eléments authorisés
     * @param netcdfList la liste d'eléements trouvés
     * @return une liste d'erreur vide
     */
    @Override
    public List<oco.erreur.Error> CheckNoOther(List<ElementStructure> p_authorizedElements, List<? extends ElementStructure> netcdfList) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        return lstErreur;
    }

    private List<oco.erreur.Error> checkNoAttribut(CoVariable netcdfVariable) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        oco.erreur.Error erreur;
        List<String> labels;
        CoAttribute noAttribute = null;
        if ((getNoAttributs() != null) && (getNoAttributs().isEmpty() == false)) {
            for (Iterator<ElementStructure> iterAtt  = getNoAttributs().iterator(); iterAtt.hasNext();) {
                noAttribute = (CoAttribute) iterAtt.next();
                List<oco.erreur.Error> elemErreur = noAttribute.trouver(netcdfVariable.getAttributes(), elementBlocLevel);
                // An empty result means the forbidden attribute was found on the variable, which
                // is what raises rule 26.
                if (elemErreur.isEmpty()) {
                    labels = new ArrayList<>();
                    labels.add(netcdfVariable.getName());
                    labels.add(noAttribute.getName());
                    // The third label is the forbidden attribute's own level, while the error
                    // itself carries the criterion's level.
                    labels.add(noAttribute.elementErrorLevel);
                    erreur = new oco.erreur.Error(26, labels, this.getElementErrorLevel());
                    lstErreur.add(erreur);
                }
            }
        }
        return lstErreur;
    }

    private List<oco.erreur.Error> checkNoOtherAttribut(CoVariable p_variable, List<CoAttribute> p_authorizedList) {
        List<oco.erreur.Error> lstErreur = new ArrayList<>();
        CoAttribute netcdfElem = null;
        CoAttribute authorizedElem = null;
        List<String> labels;
        boolean authorized = false;
        List<ElementStructure> netcdfList = p_variable.getAttributes();
        oco.erreur.Error erreur;
        Iterator<ElementStructure> netcdfListIterator = netcdfList.iterator();
        while (netcdfListIterator.hasNext()) {
            netcdfElem = (CoAttribute) netcdfListIterator.next();
            authorized = false;
            Iterator<CoAttribute> authorizedListIterator = p_authorizedList.iterator();
            // The scan does not stop at the first match; a single name match is enough to
            // authorize the attribute.
            while (authorizedListIterator.hasNext()) {
                authorizedElem = authorizedListIterator.next();
                if (authorizedElem.getName().equals(netcdfElem.getName())) {
                    authorized = true;
                }
            }
            if (authorized == false) {
                labels = new ArrayList<>();
                labels.add(p_variable.getName());
                labels.add(netcdfElem.getName());
                // The third label carries the configured no-other level, "ERROR" unless it was set
                // otherwise.
                labels.add(getNoOtherAttributErrorLevel());
                erreur = new oco.erreur.Error(26, labels, this.getElementErrorLevel());
                lstErreur.add(erreur);
            }
        }
        return lstErreur;
    }


    /**
     * Cette méthode verifie si un critère est equivalent à un autre critère. Cette méthode
     * est utilisée pour comparer des critères de fichier de règle d'attribut à une règle
     * importe d'un autre fichier de règle globale.
     * @param obj l'objet à comparer
     * @return vrai si les deux critères sont équivalents
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof  Critere == false)
            return false;
        Critere castObject = (Critere) obj;
        // Only criteria whose source is "XMLSRC" are compared; any other source returns false, so
        // such a criterion is not even equal to an equal copy of itself, but is equal to itself by
        // identity.
        if (getSource().equals("XMLSRC")) {
            if ((getName() != null)){
                if ((castObject.getName() != null) && getName().equals(castObject.getName()) == true) {
                    // With no dimension count on this side, matching names are enough, whatever
                    // the other side holds.
                    if (dimensionCount != null) {
                        if ((castObject.dimensionCount != null) && castObject.dimensionCount.equals(this.dimensionCount)) {
                            return checkDimensions(castObject);
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                // Without a name, only the dimension count and the dimension and mutex lists
                // decide equality.
                if (dimensionCount != null) {
                    if ((castObject.dimensionCount != null) && castObject.dimensionCount.equals(this.dimensionCount)) {
                        return checkDimensions(castObject);
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkDimensions(Critere castObject) {
        // When both sides come from XML, dimensions and mutexes must each be absent on both sides
        // or present on both with equal contents.
        if (castObject.getSource().equals("XMLSRC")) {
            return (Objects.equals(this.getDimensions(), castObject.getDimensions()) && Objects.equals(this.getMutex(), castObject.getMutex()));
        } else {
            if ((getDimensions() == null) && (castObject.getDimensions() == null)) {
                return true;
            } else {
                // A missing dimension list stands for an empty one.
                List<ElementStructure> ruleDimensions = (getDimensions() != null) ? getDimensions() : new ArrayList<>();
                List<ElementStructure> otherDimensions = (castObject.getDimensions() != null) ? castObject.getDimensions() : new ArrayList<>();
                // Here every dimension of this criterion must be in the other one.
                for (Object rulesDimension : ruleDimensions) {
                    if (otherDimensions.contains(rulesDimension) == false) {
                        return false;
                    }
                }
                // Dimensions that the other side has beyond this criterion's list are accepted
                // only if each mutex covers at most one of them.
                List<CoDimension> potentialMutexList = new ArrayList<>();
                for (Object netcdfDimension : otherDimensions) {
                    if (!ruleDimensions.contains(netcdfDimension)) {
                        potentialMutexList.add((CoDimension)netcdfDimension);
                    }
                }
                if (getMutex() != null) {
                    for (Object mutex : getMutex()) {
                        if (!dimensionListHaveOneMutexDimension(potentialMutexList, (Mutex) mutex)) {
                            return false;
                        }
                    }
                } else if (potentialMutexList.size() > 0) {
                    return false;
                }
                return true;
            }
        }
    }

    private boolean dimensionListHaveOneMutexDimension(List<CoDimension> dimensionList, Mutex mutex) {
        int count = 0;
        for (CoDimension dim : dimensionList) {
            if (mutex.donnees.contains(dim)) {
                count++;
            }
        }
        // Zero or one matching dimension is allowed; two or more break the mutual exclusion.
        return (count < 2);
    }
}
