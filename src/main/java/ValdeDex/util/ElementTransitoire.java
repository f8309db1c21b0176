/*
 * Pairs a label with an object so that Duplication can keep clones of different entity types in
 * one map; callers cast getInstance back to the type matching the key.
 */
package ValdeDex.util;

public class ElementTransitoire {
	private String nomDeClasse;
	private Object instance;

	public ElementTransitoire(String nomDeClasse, Object instance) {
		this.nomDeClasse = nomDeClasse;
		this.instance = instance;
	}

	public String getNomDeClasse() {
		return nomDeClasse;
	}

	public void setNomDeClasse(String nomDeClasse) {
		this.nomDeClasse = nomDeClasse;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}
}
