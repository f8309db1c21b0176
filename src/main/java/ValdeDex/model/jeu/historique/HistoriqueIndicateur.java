/*
 * Records one float value for a given Indicateur and Joueur in the historique_indicateur table.
 * The mapping is on the getters, so JPA uses property access. Both associations are lazy
 * many-to-one joins, through indicateur_fk and joueur_fk, and are marked NotNull for validation.
 */
package ValdeDex.model.jeu.historique;

import ValdeDex.model.Indicateur;
import ValdeDex.model.jeu.Joueur;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.validator.NotNull;

@Entity
@Table(name = "historique_indicateur")
public class HistoriqueIndicateur {

	public HistoriqueIndicateur() {}

	public HistoriqueIndicateur(int historiqueIndicateurId) {
		this.historiqueIndicateurId = historiqueIndicateurId;
	}

	/**
	 * Assigns the fields directly rather than through the setters. valeur is a float here, unlike
	 * the int value kept by ValeurIndicateur.
	 */
	public HistoriqueIndicateur(int historiqueIndicateurId, float valeur, Indicateur indicateur, Joueur joueur) {
		this.historiqueIndicateurId = historiqueIndicateurId;
		this.valeur = valeur;
		this.indicateur = indicateur;
		this.joueur = joueur;
	}

	private int historiqueIndicateurId;
	private float valeur;
	private Indicateur indicateur;
	private Joueur joueur;

	/**
	 * The primary key is filled in by the AUTO generator on insert.
	 */
	@Id
	@Column(name = "historique_indicateur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getHistoriqueIndicateurId() {
		return historiqueIndicateurId;
	}

	public void setHistoriqueIndicateurId(int historiqueIndicateurId) {
		this.historiqueIndicateurId = historiqueIndicateurId;
	}

	@ManyToOne(fetch=FetchType.LAZY) 
	@JoinColumn(name="indicateur_fk")
	@NotNull
	public Indicateur getIndicateur() {
		return indicateur;
	}

	public void setIndicateur(Indicateur indicateur) {
		this.indicateur = indicateur;
	}

	/**
	 * The Joueur is loaded lazily on first access, so read it while this entity is still attached.
	 */
	@ManyToOne(fetch=FetchType.LAZY) 
	@JoinColumn(name="joueur_fk")
	@NotNull
	public Joueur getJoueur() {
		return joueur;
	}

	public void setJoueur(Joueur joueur) {
		this.joueur = joueur;
	}

	/**
	 * The value is held as a primitive, so a value that was never set is written as 0.0.
	 */
	@Column(name = "valeur")
	public float getValeur() {
		return valeur;
	}

	public void setValeur(float valeur) {
		this.valeur = valeur;
	}
}
