package oco.structure;

/**
 * Cette classe abstraite représente un élément structure simple, sans sous éléments :
 * un attribut, une dimension ou un type.
 */
public abstract class ElementSimple extends ElementStructure {

    /**
     * Leaves the name as ElementStructure initialises it, until setName is called.
     */
    public ElementSimple() {
    }

    public ElementSimple(String p_name) {
        setName(p_name);
    }

}
