package oco.structure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cette classe abstraite représente un élément structurée composée
 * d'autre élément structures.
 */
public abstract class ElementCompose extends ElementStructure {
    /**
     * La liste des élément structures composants
     */
    protected Map<String,List<ElementStructure>> elementList = null;
    /**
     * Le type de l'élément, le type est utilisé dans certaine fonctions
     * vérifiant les types, par exemple l'attribut d'une variable.
     */
    protected String type = null;

    /**
     * Le constructeur d'un élément structure composée
     */
    public ElementCompose() {
        // Children are grouped by kind key, such as "DIMENSION" or "ATTRIBUTE"; a key is missing
        // until the first element of that kind is added.
        elementList = new HashMap<String,List<ElementStructure>>();
        // Every composed element is marked as composed when it is built.
        super.setCompose(true);
    }

}
