/*
 * Decision with sorte PassageHabilitation that records which tool's habilitation a player took and
 * his score, in columns outil_fk and score of the shared decision table.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.Outil;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * <b>Passage de l'habilitation d'un outil</b> par un joueur, avec son score
 */
@Entity
@DiscriminatorValue("PassageHabilitation")
public class PassageHabilitation extends Decision {

	private Outil outil;
	private Double score;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "outil_fk")
	public Outil getOutil() {
		return outil;
	}

	public void setOutil(Outil outil) {
		this.outil = outil;
	}

	@Column(name = "score")
	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	@Override
	@Transient
	public String getNature() {
		return "Passage d'habilitation";
	}

	@Override
	protected String toXmlDetail() {
		// The score is a Double, so string concatenation writes an unset score as the text null
		// inside the score element.
		return this.getOutil().toXml() + "<score>" + this.getScore() + "</score></Outil>";
	}
}
