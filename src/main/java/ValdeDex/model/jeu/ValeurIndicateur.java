/*
 * Maps one integer value, linked to an Indicateur and a ModifierIndicateur, to the
 * valeur_indicateur table through JPA. The mapping annotations sit on the getters, so the provider
 * reads and writes state through the accessors, and the setters should stay plain assignments.
 * Both links are lazily loaded many-to-one joins.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.Indicateur;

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
@Table(name = "valeur_indicateur")
@SuppressWarnings("serial")
public class ValeurIndicateur implements Serializable {

	private int valeurIndicateurId;
	private int valeur;
	private Indicateur indicateur;
	private ModifierIndicateur modifierIndicateur;

	public ValeurIndicateur() {}

	public ValeurIndicateur(int valeurIndicateurId) {
		setValeurIndicateurId(valeurIndicateurId);
	}

	/**
	 * Sets all four properties through their setters, the same path the provider uses under
	 * property access.
	 */
	public ValeurIndicateur(int valeurIndicateurId, int valeur, Indicateur indicateur, ModifierIndicateur modifierIndicateur) {
		setValeurIndicateurId(valeurIndicateurId);
		setValeur(valeur);
		setIndicateur(indicateur);
		setModifierIndicateur(modifierIndicateur);
	}

	/**
	 * The key is produced by the provider's AUTO generation strategy when a new row is inserted.
	 */
	@Id
	@Column(name = "valeur_indicateur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getValeurIndicateurId() {
		return valeurIndicateurId;
	}

	public void setValeurIndicateurId(int valeurIndicateurId) {
		this.valeurIndicateurId = valeurIndicateurId;
	}

	@Column(name = "valeur")
	@NotNull
	public int getValeur() {
		return valeur;
	}

	public void setValeur(int valeur) {
		this.valeur = valeur;
	}

	/**
	 * With lazy fetch the Indicateur is loaded on first access, which needs this entity still
	 * attached to an open persistence context.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="indicateur_fk")
	@NotNull
	public Indicateur getIndicateur() {
		return indicateur;
	}	

	public void setIndicateur(Indicateur indicateur) {
		this.indicateur = indicateur;
	}

	@ManyToOne(fetch=FetchType.LAZY) 
	@JoinColumn(name="modifier_indicateur_fk")
	@NotNull
	public ModifierIndicateur getModifierIndicateur() {
		return modifierIndicateur;
	}

	public void setModifierIndicateur(ModifierIndicateur modifierIndicateur) {
		this.modifierIndicateur = modifierIndicateur;
	}

}
