/*
 * Decision stored with sorte DecisionInactivite that carries nothing beyond its tempo, so its XML
 * gets no detail part.
 */
package ValdeDex.model.jeu;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * <b>Inactivite</b> du joueur : seul son tempo compte
 */
@Entity
@DiscriminatorValue("DecisionInactivite")
public class DecisionInactivite extends Decision {

	@Override
	@Transient
	public String getNature() {
		return "Inactivite";
	}
}
