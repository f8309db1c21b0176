package ValdeDex.model.ValueObject;

/**
 * Fichier stocke en base (zip d'une question, d'un outil, d'un cours ou son
 * d'un service) avec l'identifiant de son entite
 */
public class FichierVo {

	private int id;
	private String nom;
	private byte[] fichier;

	public FichierVo(int id, String nom, byte[] fichier) {
		this.id = id;
		this.nom = nom;
		this.fichier = fichier;
	}

	public int getId() {
		return id;
	}

	public byte[] getFichier() {
		return fichier;
	}
}
