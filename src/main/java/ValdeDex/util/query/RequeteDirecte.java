package ValdeDex.util.query;

import ValdeDex.model.Indicateur;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Requetes directes sur l'historique des indicateurs, pour eviter de
 * multiplier une requete dans les boucles
 */
public class RequeteDirecte {

    private EntityManager entityManager = null;

    /**
     * Constructeur
     * @param entityManager la reference a injecter
     */
    public RequeteDirecte(final EntityManager entityManager) {
	this.entityManager = entityManager;
    }

    /**
     * Methode selective pour trouver l'evolution d'un indicateur (la derniere
     * valeur) Si l'historique est vide on va allez lire le plancher de
     * l'indicateur
     * @param indicateur : ref sur l'indicateur du probleme
     * @param joueurId : ref sur le joueur en question
     * @return la derniere valeur de l'historique, le plancher si l'historique
     *         est vide, sinon null
     */
    public Float getValeurCourrantIndicateurDansHistoriqueOuPlancher(
	    final Indicateur indicateur, final int joueurId) {
	@SuppressWarnings("unchecked")
	final List<Float> resultat = entityManager
		.createQuery(
			"select historiqueIndicateur.valeur "
				+ "From HistoriqueIndicateur historiqueIndicateur where historiqueIndicateur.indicateur.indicateurId = :indicateurId and "
				+ "historiqueIndicateur.joueur.joueurId = :joueurId "
				+ "order by historiqueIndicateur.historiqueIndicateurId desc ")
		.setParameter("indicateurId", indicateur.getIndicateurId())
		.setParameter("joueurId", joueurId).setFirstResult(0)
		.setMaxResults(1).getResultList();
	if (resultat.size() == 1) {
	    return resultat.get(0);
	} else if (resultat.size() == 0) {
	    return indicateur.getPlancher();
	} else {
	    return null;
	}
    }

    /**
     * Methode pour calculer la somme des valeurs de l'historique des
     * indicateurs inclus dans le coq
     * @param nombreIndicateur : nombre maximal de resultats lus
     * @param joueurId : reference du joueur
     * @return la somme si un seul resultat, sinon null
     */
    public Float getSommeIndicateurCourrantDansCoq(final int nombreIndicateur,
	    final int joueurId) {
	@SuppressWarnings("unchecked")
	final List<Float> resultat = entityManager
		.createQuery(
			"select cast( sum( historiqueIndicateur.valeur ) as float ) "
				+ "From HistoriqueIndicateur historiqueIndicateur where historiqueIndicateur.indicateur.inclusDansCoq = true and "
				+ "historiqueIndicateur.joueur.joueurId = :joueurId "
				+ "order by historiqueIndicateur.historiqueIndicateurId desc ")
		.setParameter("joueurId", joueurId)
		.setFirstResult(0).setMaxResults(nombreIndicateur)
		.getResultList();
	if (resultat.size() == 1) {
	    return resultat.get(0);
	} else {
	    return null;
	}
    }
}
