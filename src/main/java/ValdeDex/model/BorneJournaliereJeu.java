/*
 * JPA entity for the borne_journaliere_jeu table, holding the same values as BorneJournaliere but
 * owned by a JeuDEntreprise through jeudentreprise_fk instead of a Scenario. Values move both ways
 * between the two types: the two-argument constructor copies a scenario bound into a game, and
 * duplication turns a game bound back into a BorneJournaliere. Mapping annotations are on the
 * getters, so state is persisted through the accessors.
 */
package ValdeDex.model;

import ValdeDex.model.jeu.JeuDEntreprise;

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
 * <b>Borne pour la journalière dans une partie de jeu</b>
 * La position permet de situer l'ordre d'apparition dans le panel de suivi de la journalière
 */

@Entity
@Table(name = "borne_journaliere_jeu")
public class BorneJournaliereJeu implements Serializable {

	// Fields
	private int borneJournaliereId;
	private double valeurMax;
	private double valeurMin;
	private int position;
	private int nature;
	private JeuDEntreprise jeudentreprise;
	
	
	// Constructors

	/** default constructor */
	public BorneJournaliereJeu() {
	}

	/** minimal constructor */
	public BorneJournaliereJeu(int borneJournaliereId) {
		this.setBorneJournaliereId(borneJournaliereId);
	}

	/** full constructor */
	public BorneJournaliereJeu(int borneJournaliereId, double valeurMax, double valeurMin, int position, int nature, JeuDEntreprise jeudentreprise) {
		this.setBorneJournaliereId(borneJournaliereId);
		this.setValeurMax(valeurMax);
		this.setValeurMin(valeurMin);
		this.setPosition(position);
		this.setNature(nature);
		this.setJeudentreprise(jeudentreprise);
	}
	
	/** Duplicate constructor */
	public BorneJournaliereJeu(BorneJournaliere borneJournaliere, JeuDEntreprise jeudentreprise) {
		// Copies only the four values from the template; the identifier stays 0 and the template's
		// scenario is not carried over; a null template throws NullPointerException here.
		this.setValeurMax(borneJournaliere.getValeurMax());
		this.setValeurMin(borneJournaliere.getValeurMin());
		this.setPosition(borneJournaliere.getPosition());
		this.setNature(borneJournaliere.getNature());
		// The owning game comes from the argument, so one template can seed bounds in several
		// games.
		this.setJeudentreprise(jeudentreprise);
	}

	// Property accessors
	@Id
	@Column(name = "bornejournaliere_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getBorneJournaliereId() {
		return borneJournaliereId;}

	public void setBorneJournaliereId(int borneJournaliereId) {
		this.borneJournaliereId = borneJournaliereId;}

	
	@Column(name = "valeurmax")
	public double getValeurMax() {
		return valeurMax;
	}
	
	public void setValeurMax(double valeurMax) {
		this.valeurMax = valeurMax;
	}
	
	@Column(name = "valeurmin")
	public double getValeurMin() {
		return valeurMin;
	}
	
	public void setValeurMin(double valeurMin) {
		this.valeurMin = valeurMin;
	}
	
	@Column(name = "position")
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getNature() {
		return nature;
	}
	
	public void setNature(int nature) {
		this.nature = nature;
	}

	public BorneJournaliere duplication()
	{
		BorneJournaliere returnBorneJournaliere= new BorneJournaliere();
		returnBorneJournaliere.setNature(this.getNature());
		returnBorneJournaliere.setPosition(this.getPosition());
		returnBorneJournaliere.setValeurMax(this.getValeurMax());
		returnBorneJournaliere.setValeurMin(this.getValeurMin());
		
		return returnBorneJournaliere;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "jeudentreprise_fk")
	@NotNull
	public JeuDEntreprise getJeudentreprise() {
		return jeudentreprise;}

	public void setJeudentreprise(JeuDEntreprise jeudentreprise) {
		this.jeudentreprise = jeudentreprise;}
}
