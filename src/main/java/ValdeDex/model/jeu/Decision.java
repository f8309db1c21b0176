package ValdeDex.model.jeu;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.NotNull;

/**
 * <b>Decision</b> d'un joueur : son tempo (minutes virtuelles) fait avancer
 * l'horloge du joueur. Une seule table pour toutes les sortes de decisions.
 */
@Entity
@Table(name = "decision")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "sorte")
public abstract class Decision implements Serializable {

	private int decisionId;
	private Joueur joueur;
	private int tempo;

	@Id
	@Column(name = "decision_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getDecisionId() {
		return decisionId;
	}

	public void setDecisionId(int decisionId) {
		this.decisionId = decisionId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "joueur_fk")
	@NotNull
	public Joueur getJoueur() {
		return joueur;
	}

	public void setJoueur(Joueur joueur) {
		this.joueur = joueur;
	}

	@Column(name = "tempo")
	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	// la nature de la decision, telle que l'affichent les pages
	@Transient
	public abstract String getNature();

	// ce que la sorte de decision ajoute a sa representation XML
	protected String toXmlDetail() {
		return "";
	}

	// renvoi en XML la decision. Dans l'attribut on peut connaitre son id
	public String toXml() {
		String returnString = "";
		returnString += "<Decision id='" + this.getDecisionId() + "' >";
		returnString += "<nature>" + Joueur.echapperXml(this.getNature()) + "</nature>";
		returnString += "<tempo>" + this.getTempo() + "</tempo>";
		returnString += this.toXmlDetail();
		returnString += "</Decision>";
		return (returnString);
	}
}
