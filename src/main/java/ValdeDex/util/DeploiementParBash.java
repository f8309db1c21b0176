/*
 * Writes the files stored in the database for questions, outils, cours and services to
 * ZipFileStructure.getServerTemporaryFolder(), page by page, for every row or for one scenario.
 * The constructor chosen fixes the mode: given only an EntityManager, it takes every row; given a
 * scenario id, it takes only that scenario's rows. deployer then runs four loops, each feeding one
 * paging helper the offset it returned last time until it returns null. Unlike
 * AssynchroneDeploiement, it takes no folder argument and calls nothing after the last loop.
 */
package ValdeDex.util;

import ValdeDex.model.ValueObject.FichierVo;

import java.util.List;

import javax.persistence.EntityManager;

import org.jboss.seam.annotations.Name;

@Name("deploiementParBash")
public class DeploiementParBash {

	private EntityManager entityManager;
	/**
	 * At most this many rows are fetched per query, and this is also the step by which the offset
	 * grows on a full page.
	 */
	private int maxResult = 20;
	private boolean deploiementDeTout = true;
	/**
	 * Read only when deploiementDeTout is false.
	 */
	private int scenarioId = 0;

	/**
	 * Fetches up to maxResult Outil rows from offset position, filtered by scenarioId unless
	 * deploiementDeTout is true. Each non-null fichier goes to FileDeploiement with the id
	 * prefixed by H. Returns the next offset, or null on an empty page, which stops the loop in
	 * deployer.
	 */
	private Long bashQueryForOutil(Long position) {
		List<FichierVo> outils = null;
		if(deploiementDeTout) {
			outils = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"outil.outilId as id, " +
					"'outil' as nom , " +
					"outil.fichier as fichier " +
					") from Outil outil " )
					.setFirstResult(position.intValue())
					.setMaxResults(maxResult)
					.getResultList();
		} else {
			outils = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"outil.outilId as id, " +
					"'outil' as nom , " +
					"outil.fichier as fichier " +
					") from Outil outil " +
					"where outil.scenario.scenarioId = :scenarioId ")
					.setParameter("scenarioId", scenarioId)
					.setFirstResult(position.intValue())
					.setMaxResults(maxResult)
					.getResultList();
		}
		
		if (outils.size() == 0)
			return null;

		if ( outils != null ) {
			for ( FichierVo currentFichier : outils ) {
				// Incremented for every row, whether or not it has a file, so the offset moves
				// past the whole page. With 45 matching rows, successive calls return 20, 40, 45,
				// then null.
				position++;
				
				if( currentFichier.getFichier()  != null)
					new FileDeploiement(ZipFileStructure.getServerTemporaryFolder(), currentFichier.getFichier(), "H" + currentFichier.getId());
				
			}
			return position;
		}
		return null;

	}

	/**
	 * Uses the same paging for Cours, with the C prefix.
	 */
	private Long bashQueryForCours(Long position) {
		List<FichierVo> cours = null;
		if(deploiementDeTout) {
			cours = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"cours.coursId as id, " +
					"'cours' as nom , " +
					"cours.fichier as fichier " +
					") from Cours cours " )
					.setFirstResult(position.intValue())
					.setMaxResults(maxResult)
					.getResultList();
		} else {
			cours = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"cours.coursId as id, " +
					"'cours' as nom , " +
					"cours.fichier as fichier " +
					") from Cours cours " +
					"where cours.scenario.scenarioId = :scenarioId ")
					.setFirstResult(position.intValue())
					.setParameter("scenarioId", scenarioId)
					.setMaxResults(maxResult)
					.getResultList();
		}
		if (cours.size() == 0)
			return null;
		if ( cours != null ) {
			for ( FichierVo currentCours : cours ) {
				position++;
				
				if( currentCours.getFichier() != null )
					new FileDeploiement(ZipFileStructure.getServerTemporaryFolder(), currentCours.getFichier(), "C" + currentCours.getId());
			
			}
			return position;
		}
		return null;

	}

	/**
	 * Uses the same paging for Question, with the Q prefix. The scenario filter follows
	 * question.service.scenario.
	 */
	private Long bashQueryForQuestion(Long position) {
		List<FichierVo> questions = null;
		if(deploiementDeTout) {
			questions = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"question.questionId as id, " +
					"'question' as nom , " +
					"question.fichier as fichier " +
					") from Question question " )
					.setFirstResult(position.intValue())
					.setMaxResults(maxResult)
					.getResultList();
		} else {
			questions = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"question.questionId as id, " +
					"'question' as nom , " +
					"question.fichier as fichier " +
					") from Question question " +
					"where question.service.scenario.scenarioId = :scenarioId ")
					.setFirstResult(position.intValue())
					.setParameter("scenarioId", scenarioId)
					.setMaxResults(maxResult)
					.getResultList();
		}
		if (questions.size() == 0)
			return null;

		if ( questions != null ) {
			for ( FichierVo currentQuestion : questions ) {
				position++;
				
				if( currentQuestion.getFichier() !=null)
					new FileDeploiement(ZipFileStructure.getServerTemporaryFolder(), currentQuestion.getFichier(), "Q" + currentQuestion.getId());
					
			}
			return position;
		}
		return null;

	}

	/**
	 * Pages through Service rows but uses sonVisite as the file. It writes each file through
	 * ZipFileStructure.createFileFromDatabaseBlob as bonjour<id>.wav instead of through
	 * FileDeploiement.
	 */
	private Long bashQueryForService(Long position) {
		List<FichierVo> services = null;
		if(deploiementDeTout) {
			services = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"service.serviceId as id, " +
					"'service' as nom , " +
					"service.sonVisite as fichier " +
					") from Service service " )
					.setFirstResult(position.intValue())
					.setMaxResults(maxResult)
					.getResultList();
		} else {
			services = entityManager.createQuery("select " +
					"new ValdeDex.model.ValueObject.FichierVo( " +
					"service.serviceId as id, " +
					"'service' as nom , " +
					"service.sonVisite as fichier " +
					") from Service service " +
					"where service.scenario.scenarioId= :scenarioId   ")
					.setFirstResult(position.intValue())
					.setParameter("scenarioId", scenarioId)
					.setMaxResults(maxResult)
					.getResultList();
		}
		if (services.size() == 0)
			return null;

		if ( services != null ) {
			for ( FichierVo currentService : services ) {
				position++;
				if( currentService.getFichier() !=null)
					ZipFileStructure.createFileFromDatabaseBlob(currentService.getFichier(),"bonjour" + currentService.getId() + ".wav");
			}
			return position;
		}

		return null;

	}

	/**
	 * Deploys every row, whatever its scenario. scenarioId stays 0 and is not read.
	 */
	public DeploiementParBash(EntityManager entityManager){
		this.entityManager = entityManager;
		this.deploiementDeTout = true;
	}

	/**
	 * Limits every helper query to the given scenario.
	 */
	public DeploiementParBash(EntityManager entityManager, int scenarioId){
		this.entityManager = entityManager;
		this.scenarioId = scenarioId;
		this.deploiementDeTout = false;
	}
	
	/**
	 * The loop bodies are empty because each helper call does the work. The order is questions,
	 * outils, cours, then services.
	 */
	public void deployer(){
		for(	Long bashQuestionCount = bashQueryForQuestion( new Long(0) );
				bashQuestionCount != null;
				bashQuestionCount = bashQueryForQuestion( bashQuestionCount ) ){}
		
		for(	Long bashOutilCount = bashQueryForOutil( new Long(0) );
				bashOutilCount != null;
				bashOutilCount = bashQueryForOutil( bashOutilCount ) ){}
		
		for(	Long bashCoursCount = bashQueryForCours( new Long(0) );
				bashCoursCount != null;
				bashCoursCount = bashQueryForCours( bashCoursCount ) ){}
		
		for(	Long bashServiceCount = bashQueryForService( new Long(0) );
				bashServiceCount != null;
				bashServiceCount = bashQueryForService( bashServiceCount ) ){}
	}

}
