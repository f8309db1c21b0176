/*
 * JPA entity for the borne_journaliere table: a valeurMin/valeurMax pair, a position and an
 * integer nature, each row owned by a Scenario through scenario_fk. The mapping annotations sit on
 * the getters, so the persistence provider reads and writes state through the getters and setters
 * rather than the fields. The constructors also go through the setters. duplication copies the
 * values into a fresh instance attached to whichever scenario the caller passes.
 */
package ValdeDex.model;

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
 * <b>Borne pour la journalière</b>
 * La position permet de situer l'ordre d'apparition dans le panel de suivi de la journalière
 */

@Entity
@Table(name = "borne_journaliere")
public class BorneJournaliere implements Serializable {

	// Fields
	private int borneJournaliereId;
	private double valeurMax;
	private double valeurMin;
	private int position;
	private int nature;
	private Scenario scenario;
	
	// Constructors

	/** default constructor */
	public BorneJournaliere() {
	}

	/** minimal constructor */
	public BorneJournaliere(int borneJournaliereId) {
		this.setBorneJournaliereId(borneJournaliereId);
	}

	/** full constructor */
	public BorneJournaliere(int borneJournaliereId, double valeurMax, double valeurMin, int position, int nature, Scenario scenario) {
		this.setBorneJournaliereId(borneJournaliereId);
		this.setValeurMax(valeurMax);
		this.setValeurMin(valeurMin);
		this.setPosition(position);
		this.setNature(nature);
		this.setScenario(scenario);
	}

	// Property accessors
	@Id
	@Column(name = "bornejournaliere_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getBorneJournaliereId() {
		return borneJournaliereId;}

	public void setBorneJournaliereId(int borneJournaliereId) {
		this.borneJournaliereId = borneJournaliereId;}

	/**
	 * The scenario is fetched lazily and only loaded when first read, so reading it after the
	 * session has closed can fail.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "scenario_fk")
	@NotNull
	public Scenario getScenario() {
		return scenario;}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;}
	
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

	/**
	 * Builds a new row from this one's values; the identifier is not copied and stays at the int
	 * default 0.
	 */
	public BorneJournaliere duplication(Scenario scenario)
	{
		BorneJournaliere returnBorneJournaliere= new BorneJournaliere();
		returnBorneJournaliere.setNature(this.getNature());
		returnBorneJournaliere.setPosition(this.getPosition());
		returnBorneJournaliere.setValeurMax(this.getValeurMax());
		returnBorneJournaliere.setValeurMin(this.getValeurMin());
		
		// The owner comes from the argument, not this.scenario, so the copy belongs to the target
		// scenario; a null argument leaves a copy that breaks the @NotNull rule on getScenario.
		returnBorneJournaliere.setScenario(scenario);
		return returnBorneJournaliere;
	}

}
