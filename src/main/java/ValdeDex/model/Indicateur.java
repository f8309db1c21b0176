/*
 * JPA entity for the indicateur table: a measure owned by a Scenario, with a name, plancher and
 * objectif floats, integer mini and maxi, a visible flag and an inclusDansCoq flag. It is the
 * inverse side of a cascading one-to-many with Impactoutilindicateur. equals and hashCode rely
 * only on the identifier. duplication copies the scalar values into another scenario, and impacts
 * are rebuilt separately through Impactoutilindicateur.duplication.
 */
package ValdeDex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;

@Entity
@Table(name = "indicateur")
public class Indicateur implements Serializable {

	// Fields
	private int indicateurId;
	private Scenario scenario;
	private String nom;
	private float plancher;
	private float objectif;
	private int maxi;
	private int mini;
	private boolean visible;
	private boolean inclusDansCoq;
	/**
	 * Inverse side, so the foreign key is written from Impactoutilindicateur.getIndicateur; an
	 * impact added only here is not linked in the database.
	 */
	private List<Impactoutilindicateur> impactoutilindicateurs = new ArrayList<Impactoutilindicateur>(0);

	// Constructors

	/** default constructor */
	public Indicateur() {
	}

	/** minimal constructor */
	public Indicateur(int indicateurId) {
		this.indicateurId = indicateurId;
	}

	/** full constructor */
	public Indicateur(int indicateurId, Scenario scenario, String nom, float plancher, float objectif, int maxi, int mini, boolean visible, boolean inclusDansCoq, List<Impactoutilindicateur> impactoutilindicateurs) {
		super();
		this.indicateurId = indicateurId;
		this.scenario = scenario;
		this.nom = nom;
		this.plancher = plancher;
		this.objectif = objectif;
		this.maxi = maxi;
		this.mini = mini;
		this.visible = visible;
		this.inclusDansCoq = inclusDansCoq;
		// The impact list is stored by reference, not copied.
		this.impactoutilindicateurs = impactoutilindicateurs;
	}

	// Property accessors
	@Id
	@Column(name = "indicateur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getIndicateurId() {
		return this.indicateurId;
	}

	public void setIndicateurId(int indicateurId) {
		this.indicateurId = indicateurId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "scenario_fk")
	@NotNull
	public Scenario getScenario() {
		return scenario;}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;}

	@Column(name = "nom", length = 80, nullable = false)
	@Length(max = 80)
	@NotNull
	public String getNom() {
		return this.nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	@Column(name = "plancher")
	@NotNull
	public float getPlancher() {
		return this.plancher;
	}

	public void setPlancher(float plancher) {
		this.plancher = plancher;
	}

	@Column(name = "objectif")
	@NotNull
	public float getObjectif() {
		return this.objectif;
	}

	public void setObjectif(float objectif) {
		this.objectif = objectif;
	}

	@Column(name = "mini")
	@NotNull
	public int getMini() {
		return this.mini;
	}

	public void setMini(int mini) {
		this.mini = mini;
	}

	@Column(name = "maxi")
	@NotNull
	public int getMaxi() {
		return this.maxi;
	}

	public void setMaxi(int maxi) {
		this.maxi = maxi;
	}

	@Column(name = "visible")
	@NotNull
	public boolean getVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Cascade ALL means deleting an indicator also deletes its impact rows.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "indicateur")
	public List<Impactoutilindicateur> getImpactoutilindicateurs() {
		return this.impactoutilindicateurs;
	}

	public void setImpactoutilindicateurs(List<Impactoutilindicateur> impactoutilindicateurs) {
		this.impactoutilindicateurs = impactoutilindicateurs;
	}


	/**
	 * Equality compares ids only, so unsaved indicators, all with id 0, are equal to one another.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Indicateur))
			return false;
	    Indicateur indicateur=(Indicateur)o;
	    
	    if(indicateur==null)
	        return false;

	    return((indicateur.getIndicateurId()==this.getIndicateurId()));
	}
	
	/**
	 * Returns the id so the hash agrees with equals.
	 */
	@Override
	public int hashCode()
	{
		return this.getIndicateurId();
	}

	/**
	 * The columnDefinition gives generated schemas a bit(1) column defaulting to false.
	 */
	@Column(name="inclus_dans_coq",columnDefinition="bit(1) default false")
	@NotNull
	public boolean isInclusDansCoq() {
		return inclusDansCoq;
	}

	public void setInclusDansCoq(boolean inclusDansCoq) {
		this.inclusDansCoq = inclusDansCoq;
	}
	
	/**
	 * Copies every scalar value but leaves the impact list empty. For example, copying a scenario
	 * means calling this for each indicator and then impact.duplication(newIndicateur, newOutil)
	 * for each impact.
	 */
	public Indicateur duplication(Scenario scenario)
	{
		Indicateur returnIndicateur= new Indicateur();
		returnIndicateur.setInclusDansCoq(this.isInclusDansCoq());
		returnIndicateur.setMaxi(this.getMaxi());
		returnIndicateur.setMini(this.getMini());
		returnIndicateur.setNom(this.getNom());
		returnIndicateur.setObjectif(this.getObjectif());
		returnIndicateur.setPlancher(this.getPlancher());
		returnIndicateur.setVisible(this.getVisible());
		// The owner is taken from the argument, not this.scenario.
		returnIndicateur.setScenario(scenario);
		return returnIndicateur;
	}
}
