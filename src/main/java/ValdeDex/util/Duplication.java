/*
 * Copies a Scenario and what hangs off it (services, tools, indicators, courses, the two
 * daily-bound histories, questions, tool–indicator impacts and tool–course links) into new
 * entities persisted through a JPA EntityManager. A first pass clones the objects the scenario
 * holds directly, attaches each to the scenario copy, persists it and records it in objets under
 * the original's id. After a flush, a second pass walks the originals again and uses those records
 * to wire the copies to one another. Each thread gets its own instance, whose fields carry the
 * state of the copy in progress.
 */
package ValdeDex.util;

import ValdeDex.model.BorneJournaliere;
import ValdeDex.model.Cours;
import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Scenario;
import ValdeDex.model.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public class Duplication {
	/**
	 * Holds one Duplication per thread, since the fields below describe a single copy in progress
	 * and would clash if two threads shared them.
	 */
	private static ThreadLocal<Duplication> instance = new ThreadLocal<Duplication>();

	/**
	 * Set through setEntityManager; while it is null, dupliquer fails with a NullPointerException
	 * at the first persist.
	 */
	private EntityManager entityManager;
	private Scenario scenario = null;
	/**
	 * The copy under construction; every child clone is created with it as its scenario and added
	 * to one of its lists.
	 */
	private Scenario scenarioClone = null;
	/**
	 * These lists collect the clones of steps 2, 3, 4, 6 and 7, in the order of the source lists.
	 */
	private List<Service> servicesClones = new ArrayList<Service>();
	private List<Outil> outilsClones = new ArrayList<Outil>();
	private List<Indicateur> indicateursClones = new ArrayList<Indicateur>();
	private List<BorneJournaliere> historiqueCoqClones = new ArrayList<BorneJournaliere>();
	private List<BorneJournaliere> historiqueCaClones = new ArrayList<BorneJournaliere>();
	// Key "class:originalId" -> the cloned entity
	private Map<String, ElementTransitoire> objets = new HashMap<String, ElementTransitoire>();

	/**
	 * Created lazily, one per thread, so two requests never share a duplication.
	 * setEntityManager must be called before dupliquer.
	 */
	public static Duplication getInstance() {
		if (instance.get() == null) {
			instance.set(new Duplication());
		}
		return instance.get();
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void setEntityManager(EntityManager aEntityManager) {
		entityManager = aEntityManager;
	}

	private Duplication() {
	}

	/**
	 * Steps 2 to 5 must run before steps 8 to 11, because the later steps look up clones in objets
	 * by the original's id and cast the result; a missing entry ends in a NullPointerException.
	 * Returns the clone's id as it stands after the final flush. The clones of a previous call are
	 * forgotten first.
	 */
	public int dupliquer(Scenario scenario) {
		this.scenario = scenario;
		servicesClones.clear();
		outilsClones.clear();
		indicateursClones.clear();
		historiqueCoqClones.clear();
		historiqueCaClones.clear();
		objets.clear();
		etape1Scenario();
		etape2Services();
		etape3Outils();
		etape4Indicateurs();
		etape5Courses();
		etape6HistoriqueCoq();
		etape7HistoriqueCa();
		// Sends the inserts of steps 1 to 7 to the database before the copies are linked to one
		// another, so an error in those inserts surfaces here, before any question or link is
		// built.
		entityManager.flush();
		etape8Question();
		etape9ImpactOutilIndicateur();
		etape10CoursIntroduction();
		etape11OutilsVersCours();
		// Writes the second-pass work: questions, impacts, the introduction course link and the
		// tool–course links.
		entityManager.flush();
		return scenarioClone.getScenarioId();
	}

	private void etape1Scenario() {
		// Must run first, because steps 2 to 7 pass scenarioClone to each child's duplication
		// method and add the result to its lists.
		scenarioClone = scenario.duplication();
		objets.put(Scenario.class + ":" + scenarioClone.getScenarioId(),
				new ElementTransitoire("Scenario", scenarioClone));
		entityManager.persist(scenarioClone);
	}

	private void etape2Services() {
		List<Service> services = scenario.getServices();
		Iterator<Service> iteratorService = services.iterator();
		while (iteratorService.hasNext()) {
			Service currentService = iteratorService.next();
			// The clone is made with scenarioClone as owner, added to the copy's list and
			// persisted in the same pass; the map entry below is how step 8 later finds the copy
			// of a question's service.
			Service cloneService = currentService.duplication(scenarioClone);
			scenarioClone.getServices().add(cloneService);
			entityManager.persist(cloneService);
			// Class.toString prefixes "class ", so a service with id 12 is stored under "class
			// ValdeDex.model.Service:12". Every lookup must build the key with the same
			// expression.
			objets.put(Service.class + ":" + currentService.getServiceId(),
					new ElementTransitoire("Service", cloneService));
			servicesClones.add(cloneService);
		}
	}

	private void etape3Outils() {
		List<Outil> outils = scenario.getOutils();
		Iterator<Outil> iteratorOutil = outils.iterator();
		while (iteratorOutil.hasNext()) {
			Outil currentOutil = iteratorOutil.next();
			// Outil entries are read back by steps 8, 9 and 11; for example, a tool with id 4 is
			// stored under "class ValdeDex.model.Outil:4", the same key a question pointing to
			// tool 4 rebuilds in step 8.
			Outil cloneOutil = currentOutil.duplication(scenarioClone);
			scenarioClone.getOutils().add(cloneOutil);
			entityManager.persist(cloneOutil);
			objets.put(Outil.class + ":" + currentOutil.getOutilId(),
					new ElementTransitoire("Outil", cloneOutil));
			outilsClones.add(cloneOutil);
		}
	}

	private void etape4Indicateurs() {
		List<Indicateur> indicateurs = scenario.getIndicateurs();
		Iterator<Indicateur> iteratorIndicateur = indicateurs.iterator();
		while (iteratorIndicateur.hasNext()) {
			Indicateur currentIndicateur = iteratorIndicateur.next();
			// Indicateur entries are what step 9 uses to find the copy of each impact's indicator.
			Indicateur cloneIndicateur = currentIndicateur
					.duplication(scenarioClone);
			scenarioClone.getIndicateurs().add(cloneIndicateur);
			entityManager.persist(cloneIndicateur);
			objets.put(Indicateur.class + ":"
					+ currentIndicateur.getIndicateurId(),
					new ElementTransitoire("Indicateur", cloneIndicateur));
			indicateursClones.add(cloneIndicateur);
		}
	}

	private void etape5Courses() {
		List<Cours> courses = scenario.getCourses();
		Iterator<Cours> iteratorCours = courses.iterator();
		while (iteratorCours.hasNext()) {
			Cours currentCours = iteratorCours.next();
			// Cours entries are read by step 10 for the introduction course and by step 11 for
			// tool–course links, so every course those refer to must be in this list.
			Cours cloneCours = currentCours.duplication(scenarioClone);
			scenarioClone.getCourses().add(cloneCours);
			entityManager.persist(cloneCours);
			objets.put(Cours.class + ":" + currentCours.getCoursId(),
					new ElementTransitoire("Cours", cloneCours));
		}
	}

	private void etape6HistoriqueCoq() {
		List<BorneJournaliere> historiqueCoq = scenario.getHistoriqueCoq();
		Iterator<BorneJournaliere> iteratorBorneJournaliere = historiqueCoq
				.iterator();
		while (iteratorBorneJournaliere.hasNext()) {
			BorneJournaliere currentBorneJournaliere = iteratorBorneJournaliere
					.next();
			BorneJournaliere cloneBorneJournaliere = currentBorneJournaliere
					.duplication(scenarioClone);
			// Copies join the copy's Coq history in the order of the source list.
			scenarioClone.getHistoriqueCoq().add(cloneBorneJournaliere);
			entityManager.persist(cloneBorneJournaliere);
			objets.put(BorneJournaliere.class + ":"
					+ currentBorneJournaliere.getBorneJournaliereId(),
					new ElementTransitoire("BorneJournaliere",
							currentBorneJournaliere));
			historiqueCoqClones.add(cloneBorneJournaliere);
		}
	}

	private void etape7HistoriqueCa() {
		List<BorneJournaliere> historiqueCa = scenario.getHistoriqueCa();
		Iterator<BorneJournaliere> iteratorBorneJournaliere = historiqueCa
				.iterator();
		while (iteratorBorneJournaliere.hasNext()) {
			BorneJournaliere currentBorneJournaliere = iteratorBorneJournaliere
					.next();
			BorneJournaliere cloneBorneJournaliere = currentBorneJournaliere
					.duplication(scenarioClone);
			// Same pattern as step 6, applied to the Ca history of both scenarios.
			scenarioClone.getHistoriqueCa().add(cloneBorneJournaliere);
			entityManager.persist(cloneBorneJournaliere);
			objets.put(BorneJournaliere.class + ":"
					+ currentBorneJournaliere.getBorneJournaliereId(),
					new ElementTransitoire("BorneJournaliere",
							currentBorneJournaliere));
			historiqueCaClones.add(cloneBorneJournaliere);
		}
	}

	/**
	 * Questions are copied service by service, in the order of scenario.getServices() and then of
	 * each service's question list.
	 */
	private void etape8Question() {
		List<Service> services = scenario.getServices();
		Iterator<Service> iteratorService = services.iterator();
		Service currentService = null;
		Service cloneService = null;
		ElementTransitoire elementTransitoireService = null;
		while (iteratorService.hasNext()) {
			currentService = iteratorService.next();
			elementTransitoireService = objets.get(Service.class + ":"
					+ currentService.getServiceId());
			cloneService = (Service) elementTransitoireService.getInstance();
			List<Question> questions = currentService.getQuestions();
			Iterator<Question> iteratorQuestion = questions.iterator();
			Question currentQuestion = null;
			Question cloneQuestion = null;
			Outil cloneOutil = null;
			ElementTransitoire elementTransitoireOutil = null;
			while (iteratorQuestion.hasNext()) {
				currentQuestion = iteratorQuestion.next();
				// A question's tool must be one of scenario.getOutils(), otherwise no clone was
				// recorded for it; a question with a null tool throws here.
				int idOutil = currentQuestion.getOutil().getOutilId();
				elementTransitoireOutil = objets.get(Outil.class + ":"
						+ idOutil);
				cloneOutil = (Outil) elementTransitoireOutil.getInstance();
				// Example: a question of service 12 pointing to tool 4 is copied with the clones
				// found under the Service:12 and Outil:4 keys, then added to the cloned service's
				// list and persisted.
				cloneQuestion = currentQuestion.duplication(cloneService,
						cloneOutil);
				cloneService.getQuestions().add(cloneQuestion);
				entityManager.persist(cloneQuestion);
			}
		}
	}

	private void etape9ImpactOutilIndicateur() {
		// Impacts are reached only through the scenario's tools; each one is copied once for every
		// time it appears in a tool's list.
		List<Outil> outils = scenario.getOutils();
		Iterator<Outil> iteratorOutil = outils.iterator();
		Outil currentOutil = null;
		Outil cloneOutil = null;
		ElementTransitoire elementTransitoireOutil = null;
		while (iteratorOutil.hasNext()) {
			currentOutil = iteratorOutil.next();
			elementTransitoireOutil = objets.get(Outil.class + ":"
					+ currentOutil.getOutilId());
			cloneOutil = (Outil) elementTransitoireOutil.getInstance();
			List<Impactoutilindicateur> impactoutilindicateurs = currentOutil
					.getImpactoutilindicateurs();
			Iterator<Impactoutilindicateur> iteratorImpactoutilindicateur = impactoutilindicateurs
					.iterator();
			Impactoutilindicateur currentImpactoutilindicateur = null;
			Impactoutilindicateur cloneImpactoutilindicateur = null;
			Indicateur cloneIndicateur = null;
			ElementTransitoire elementTransitoireIndicateur = null;
			while (iteratorImpactoutilindicateur.hasNext()) {
				currentImpactoutilindicateur = iteratorImpactoutilindicateur
						.next();
				// The impact's indicator must be in scenario.getIndicateurs(), since its id is the
				// key into the clones recorded in step 4.
				elementTransitoireIndicateur = objets.get(Indicateur.class
						+ ":"
						+ currentImpactoutilindicateur.getIndicateur()
								.getIndicateurId());
				cloneIndicateur = (Indicateur) elementTransitoireIndicateur
						.getInstance();
				cloneImpactoutilindicateur = currentImpactoutilindicateur
						.duplication(cloneIndicateur, cloneOutil);
				// The copy is added to both the cloned indicator's and the cloned tool's lists so
				// that both in-memory objects see it.
				cloneIndicateur.getImpactoutilindicateurs().add(
						cloneImpactoutilindicateur);
				cloneOutil.getImpactoutilindicateurs().add(
						cloneImpactoutilindicateur);
				entityManager.persist(cloneImpactoutilindicateur);
			}
		}
	}

	/**
	 * A scenario without introduction course gives a copy without one. Otherwise the course must
	 * be in scenario.getCourses(); an unmapped id throws.
	 */
	private void etape10CoursIntroduction() {
		if (scenario.getCoursIntroduction() == null) {
			return;
		}
		int idCoursIntroduction = scenario.getCoursIntroduction().getCoursId();
		ElementTransitoire elementTransitoireCours = objets.get(Cours.class
				+ ":" + idCoursIntroduction);
		// The copy points to the cloned course, not to the original one.
		scenarioClone.setCoursIntroduction((Cours) elementTransitoireCours
				.getInstance());
	}
	
	private void etape11OutilsVersCours() {
		// Tool–course links are rebuilt from the tools' side only, in the order of each tool's
		// course list.
		List<Outil> outils = scenario.getOutils();
		Iterator<Outil> iteratorOutil = outils.iterator();
		Outil currentOutil = null;
		Outil cloneOutil = null;
		ElementTransitoire elementTransitoireOutil = null;
		while (iteratorOutil.hasNext()) {
			currentOutil = iteratorOutil.next();
			elementTransitoireOutil = objets.get(Outil.class + ":"
					+ currentOutil.getOutilId());
			cloneOutil = (Outil) elementTransitoireOutil.getInstance();
			List<Cours> courses=currentOutil.getCourses();
			Iterator<Cours> iteratorCours= courses.iterator();
			Cours currentCours = null;
			Cours cloneCours = null;
			ElementTransitoire elementTransitoireCours = null;
			while (iteratorCours.hasNext()) {
				currentCours = iteratorCours.next();
				elementTransitoireCours = objets.get(Cours.class + ":"
						+ currentCours.getCoursId());
				cloneCours = (Cours) elementTransitoireCours.getInstance();
				// Both sides get the link: tool 4 with courses 5 and 7 adds clone 4 to the outils
				// lists of clones 5 and 7, and both course clones to the courses list of clone 4.
				cloneCours.getOutils().add(cloneOutil);
				cloneOutil.getCourses().add(cloneCours);
				// The course and tool clones were already persisted in steps 5 and 3; the links
				// set here reach the database at the final flush in dupliquer.
				entityManager.persist(cloneCours);
			}
			entityManager.persist(cloneOutil);
		}
		
	}
}
