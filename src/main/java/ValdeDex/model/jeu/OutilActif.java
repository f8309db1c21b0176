/*
 * Links a player to a tool he has put in place, in table outil_actif, and keeps his habilitation
 * score for that tool. Both links are required by @NotNull and fetched lazily, so the tool and the
 * player may be proxies that are loaded on first use.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.Outil;

import java.io.Serializable;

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

/**
 * <b>Outil mis en place</b> par un joueur, avec son score d'habilitation
 */
@Entity
@Table(name = "outil_actif")
public class OutilActif implements Serializable {

	private int outilActifId;
	private Outil outil;
	private Joueur joueur;
	private double scoreHabilitation;

	@Id
	@Column(name = "outil_actif_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getOutilActifId() {
		return outilActifId;
	}

	public void setOutilActifId(int outilActifId) {
		this.outilActifId = outilActifId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "outil_fk")
	@NotNull
	public Outil getOutil() {
		return outil;
	}

	public void setOutil(Outil outil) {
		this.outil = outil;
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

	@Column(name = "score_habilitation")
	public double getScoreHabilitation() {
		// Stored as a primitive double, so a new object holds 0.0 until a score is set.
		return scoreHabilitation;
	}

	public void setScoreHabilitation(double scoreHabilitation) {
		this.scoreHabilitation = scoreHabilitation;
	}
}
