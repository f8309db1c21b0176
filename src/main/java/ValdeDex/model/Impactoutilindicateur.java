/*
 * JPA entity for the impact_outil_indicateur table, linking an Outil to an Indicateur with a float
 * impact. It is the owning side of both links: the impactoutilindicateurs lists in Outil and
 * Indicateur are mapped by its outil and indicateur properties. Only changes made here set the
 * foreign keys. duplication rebuilds the same impact between a tool and an indicator chosen by the
 * caller.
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

@Entity
@Table(name = "impact_outil_indicateur")
public class Impactoutilindicateur implements Serializable {

	// Fields
	private int impactoutilindicateurId;
	private Outil outil;
	private Indicateur indicateur;
	private float impact;
	
	// Constructors

	/** default constructor */
	public Impactoutilindicateur() {
	}

	/** minimal constructor */
	public Impactoutilindicateur(int impactoutilindicateurId) {
		this.impactoutilindicateurId = impactoutilindicateurId;
	}

	/** full constructor */
	public Impactoutilindicateur(int impactoutilindicateurId, Outil outil, Indicateur indicateur, Float impact) {
		super();
		this.impactoutilindicateurId = impactoutilindicateurId;
		this.outil = outil;
		this.indicateur = indicateur;
		// The Float argument is unboxed here, so passing null throws NullPointerException.
		this.impact = impact;
	}

	@Id
	@Column(name = "impact_outil_indicateur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getImpactoutilindicateurId() {
		return this.impactoutilindicateurId;
	}

	public void setImpactoutilindicateurId(int impactoutilindicateurId) {
		this.impactoutilindicateurId = impactoutilindicateurId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "outil_fk")
	@NotNull
	public Outil getOutil() {
		return outil;}

	public void setOutil(Outil outil) {
		this.outil = outil;}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "indicateur_fk")
	public Indicateur getIndicateur() {
		return this.indicateur;
	}

	public void setIndicateur(Indicateur indicateur) {
		this.indicateur = indicateur;
	}

	@Column(name = "impact")
	@NotNull
	public float getImpact() {
		return impact;
	}

	public void setImpact(float impact) {
		this.impact = impact;
	}

	/**
	 * Callers pass the duplicated indicator and tool, so that the copy points at the new objects.
	 * Note the argument order: indicator first, then tool. The new impact is not added to either
	 * object's list.
	 */
	public Impactoutilindicateur duplication(Indicateur indicateur, Outil outil)
	{
		Impactoutilindicateur returnImpactoutilindicateur= new Impactoutilindicateur();
		returnImpactoutilindicateur.setIndicateur(indicateur);
		returnImpactoutilindicateur.setOutil(outil);
		returnImpactoutilindicateur.setImpact(this.getImpact());
		return returnImpactoutilindicateur;
	}

}
