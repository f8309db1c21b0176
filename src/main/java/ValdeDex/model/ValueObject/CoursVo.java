package ValdeDex.model.ValueObject;

/**
 * Cours reduit a son identifiant et son nom, pour les listes
 */
public class CoursVo {

	private int coursId;
	private String nom;

	public CoursVo(int coursId, String nom) {
		this.coursId = coursId;
		this.nom = nom;
	}

	public int getCoursId() {
		return coursId;
	}

	public String getNom() {
		return nom;
	}
}
