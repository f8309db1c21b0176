/*
 * Maps a table row that holds nothing but a generated id, so the entity exists only to be pointed
 * at; GenerationType.AUTO leaves the choice of id strategy to the persistence provider.
 */
package ValdeDex.model.jeu;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <b>Modification d'indicateurs</b> : ce a quoi se rattachent les valeurs
 * d'indicateur (ValeurIndicateur)
 */
@Entity
@Table(name = "modifier_indicateur")
@SuppressWarnings("serial")
public class ModifierIndicateur implements Serializable {

	private int modifierIndicateurId;

	@Id
	@Column(name = "modifier_indicateur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getModifierIndicateurId() {
		return modifierIndicateurId;
	}

	public void setModifierIndicateurId(int modifierIndicateurId) {
		this.modifierIndicateurId = modifierIndicateurId;
	}
}
