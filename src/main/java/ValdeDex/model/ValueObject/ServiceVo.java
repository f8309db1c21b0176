package ValdeDex.model.ValueObject;

/**
 * Service reduit a son identifiant et son nom, pour les listes
 */
public class ServiceVo {

	private int serviceId;
	private String nom;

	public ServiceVo(int serviceId, String nom) {
		this.serviceId = serviceId;
		this.nom = nom;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getNom() {
		return nom;
	}
}
