/*
 * Writes the files stored in the database for questions, outils, cours and services to disk, page
 * by page, either for every row or only for one scenario. deploiement stores its arguments in
 * fields, then drives four loops. Each loop calls one paging helper with the offset that helper
 * returned last time, until it returns null. The helpers read the shared fields for the entity
 * manager, the filter flag, the scenario id and the target folder, so those fields must be set
 * first. After the last page, the folder is passed to ZipFileStructure.effacerToutZipDans.
 */
package ValdeDex.util;

import ValdeDex.model.ValueObject.FichierVo;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.seam.annotations.Name;

@Name("assynchrone")
@Stateless
public class AssynchroneDeploiement implements InterfaceAssynchroneDeploiement {

	@PersistenceContext
	private EntityManager entityManager;
	/**
	 * This is the page size: each helper asks for at most this many rows per query.
	 */
	private int maxResult = 20;
	private boolean deploiementDeTout = true;
	private int scenarioId;
	private String tmpFolder;

	/**
	 * Fetches up to maxResult Outil rows starting at the offset position, filtered by scenario
	 * unless deploiementDeTout is set. Each non-null fichier goes to FileDeploiement with the id
	 * prefixed by H. Returns the next offset, or null when the page is empty, which ends the
	 * caller's loop.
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
				// The offset counts every row, even rows with no file, so the next offset skips
				// exactly the rows just read. Starting at 0 with 45 matching rows, the calls
				// return 20, then 40, then 45, and the fourth call gets nothing and returns null.
				position++;
				
				if( currentFichier.getFichier()  != null)
					new FileDeploiement(tmpFolder, currentFichier.getFichier(), "H" + currentFichier.getId());
				
			}
			return position;
		}
		return null;

	}

	/**
	 * Uses the same paging as the Outil helper, for Cours, with the C prefix.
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
					new FileDeploiement(tmpFolder, currentCours.getFichier(), "C" + currentCours.getId());
			
			}
			return position;
		}
		return null;

	}

	/**
	 * Uses the same paging for Question, with the Q prefix. The scenario filter goes through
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
					new FileDeploiement(tmpFolder, currentQuestion.getFichier(), "Q" + currentQuestion.getId());
					
			}
			return position;
		}
		return null;

	}

	/**
	 * Pages through Service rows but takes sonVisite as the file. It writes each file with
	 * ZipFileStructure.createFileFromDatabaseBlob as bonjour<id>.wav and does not use tmpFolder.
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
	 * The caller's EntityManager replaces the injected one, so every query runs in the caller's
	 * persistence context.
	 */
	@Override
	public void deploiement( EntityManager entityManager, int scenarioId, String tmpFolder, boolean deployerTout ) {
		
		// Initialisation
		this.scenarioId = scenarioId;
		this.deploiementDeTout = deployerTout;
		this.tmpFolder = tmpFolder;
		this.entityManager = entityManager;
		
		// The loop bodies are empty because all the work happens in the helper calls. Each kind is
		// paged from offset 0 up to its first empty page.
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
		
		// Called once, after all four kinds have been written.
		ZipFileStructure.effacerToutZipDans(this.tmpFolder);
		
	}

}
