/*
 * Stores one float per Joueur in historique_valeur, with an int nature telling which quantity the
 * value holds. The mapping is on the getters, so JPA uses property access and takes property names
 * from the accessor names.
 */
package ValdeDex.model.jeu.historique;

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
@Table(name = "historique_valeur")
public class HistoriqueValeur {

	/**
	 * These are the codes for the nature field. Nothing in the class checks that nature holds one
	 * of them.
	 */
	public static final int NATURE_COQ = 1;
	public static final int NATURE_CA = 2;

	public HistoriqueValeur() {}

	public HistoriqueValeur(int historiqueValeurId) {
		this.historiqueValeurId = historiqueValeurId;
	}


	public HistoriqueValeur(int historiqueValeurId, float valeur, Joueur joueur,
			int nature) {
		this.historiqueValeurId = historiqueValeurId;
		this.valeur = valeur;
		this.joueur = joueur;
		this.nature = nature;
	}

	private int historiqueValeurId;
	private float valeur;
	// Si nature est COQ,la valeur est le coq
	// Si nature est CA,la valeur est le chiffre d'affaire
	private int nature;
	private Joueur joueur;


	/**
	 * The accessor name makes the JPA property historiqueCoqId, while the column stays
	 * historique_valeur_id. Its key comes from the AUTO generator.
	 */
	@Id
	@Column(name = "historique_valeur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getHistoriqueCoqId() {
		return historiqueValeurId;
	}

	public void setHistoriqueCoqId(int historiqueCoqId) {
		this.historiqueValeurId = historiqueCoqId;
	}

	@ManyToOne(fetch=FetchType.LAZY) 
	@JoinColumn(name="joueur_fk")
	@NotNull
	public Joueur getJoueur() {
		return joueur;
	}

	public void setJoueur(Joueur joueur) {
		this.joueur = joueur;
	}

	@Column(name = "valeur")
	public float getValeur() {
		return valeur;
	}

	public void setValeur(float valeur) {
		this.valeur = valeur;
	}

	/**
	 * This getter has no annotation, so JPA maps it by default rules to a column named after the
	 * property.
	 */
	public int getNature() {
		return nature;
	}

	public void setNature(int nature) {
		this.nature = nature;
	}

}
