/*
 * Records a player's look at a course as a row of the shared decision table, with sorte
 * ConsultationCours, and adds the course id and escaped name to the decision's XML.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.Cours;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * <b>Consultation d'un cours</b> par un joueur
 */
@Entity
@DiscriminatorValue("ConsultationCours")
public class ConsultationCours extends Decision {

	private Cours cours;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cours_fk")
	public Cours getCours() {
		return cours;
	}

	public void setCours(Cours cours) {
		this.cours = cours;
	}

	@Override
	@Transient
	public String getNature() {
		return "Consultation de cours";
	}

	@Override
	protected String toXmlDetail() {
		// Only the name goes through echapperXml; the id is an int and needs no escaping.
		return "<cours id='" + this.getCours().getCoursId() + "' >"
				+ Joueur.echapperXml(this.getCours().getNom()) + "</cours>";
	}
}
