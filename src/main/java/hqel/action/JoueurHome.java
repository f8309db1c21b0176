/*
 * Backs the player's game screens as a Seam entity home around one Joueur. wire() loads the player
 * whose id is in the session, opens a pending answer for any visitor question, and fills the
 * outjected maps and indicator values that pages read. getHorloge() advances the virtual clock: it
 * fires an impromptu question when a 300-minute boundary is crossed, and on a 600-minute boundary
 * it also runs the end-of-day calculation and updates the game-wide daily min/max bounds for COQ
 * and CA. The indicator chart getters read valeurIndicateurs, so wire() or wireTuteur() must run
 * earlier in the same request, or they return null or an empty list. Other getters derive course,
 * tool and per-service answer lists from the player's decisions and answers, and several of them
 * also refresh an outjected map.
 */
package hqel.action;

import ValdeDex.model.BorneJournaliereJeu;
import ValdeDex.model.Cours;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Service;
import ValdeDex.model.ValueObject.CoursVo;
import ValdeDex.model.ValueObject.Image;
import ValdeDex.model.ValueObject.ServiceVo;
import ValdeDex.model.jeu.ConsultationCours;
import ValdeDex.model.jeu.Decision;
import ValdeDex.model.jeu.Joueur;
import ValdeDex.model.jeu.ReponseQuestion;
import ValdeDex.model.jeu.historique.HistoriqueValeur;
import ValdeDex.util.Convertion;
import ValdeDex.util.query.RequeteDirecte;

import hqel.action.graphique.GraphicHistorique;
import hqel.action.graphique.GraphicIndicateur;
import hqel.action.graphique.GraphismeIndicateur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.framework.EntityHome;
import org.jboss.seam.security.Identity;

/**
 * Registered as joueurHome. The entity id is the player id, set through setJoueurJoueurId.
 */
@Name("joueurHome")
public class JoueurHome extends EntityHome<Joueur> {

	@In
	private Identity identity;
	
	/**
	 * Filled by getCoursList with true for each scenario course that the player has a
	 * "Consultation de cours" decision for. Event scope makes it live for one request only.
	 */
	@Out(scope=ScopeType.EVENT, required=false)
	Map<Cours,Boolean> consultationCoursDuJoueur;
	
	/**
	 * Filled by getQuestionsTelephoniqueServiceList. Each scenario service maps to -1, or to the
	 * id of a telephone question the player has in that service.
	 */
	@Out(required=false)
	Map <Service,Integer> questionsIdTelephoniqueService;
	
	/**
	 * Built by buildIndicateursList for visible indicators only. The chart getters treat null as
	 * not built yet.
	 */
	@Out(scope=ScopeType.EVENT, required=false)
	Map <Indicateur,Float> valeurIndicateurs;
	
	/**
	 * Score per tool, refreshed by each tool getter from listScoreParHabilitation.
	 * positionOutilSelonScore reads it, so it must be refreshed before that helper runs.
	 */
	@Out(scope=ScopeType.EVENT, required=false)
	Map <Outil,Double> scoreParOutilsDuJoueur;
	
	/**
	 * Maps a decision id to its clock text. It is rebuilt on each call to
	 * getTempoAndDecisionsList.
	 */
	@Out(scope=ScopeType.PAGE, required=false)
	Map <Integer,String> tempoByDecisionsList;
	
	/**
	 * Injected from and outjected to the session. wire() reads it to select the entity, then
	 * writes back the loaded player's id.
	 */
	@Out(scope=ScopeType.SESSION, required=false) 
	@In(scope=ScopeType.SESSION, required=false)  
	Integer joueurId;

	/**
	 * Share of correct answers per service, set by getListReponseQuestion. Each value lies between
	 * 0 and 1.
	 */
	@Out(scope=ScopeType.EVENT, required=false)
	Map <Service, Float> scoreParServiceQuestionImpromptue;

	/**
	 * Id of the ReponseQuestion opened by wire(), or -1 when none was opened.
	 * isQuestionImpromptueExist tests it.
	 */
	@Out(required=false)
	Integer scormReponseQuestionId;
	
	/**
	 * Holds the service id of the visitor question. It is set only when wire() opens an answer.
	 */
	@Out(required=false)
	Integer idNumeroDeFichierSon;
	
	/**
	 * Introduction course of the player's scenario, set by wire().
	 */
	@Out(required=false)
	Cours coursIntroduction;

	/**
	 * Copy of the player's bilan flag, taken in wire(). During the bilan step, wire() neither
	 * opens an answer nor builds the telephone map.
	 */
	@Out(required=false)
	Boolean etapeBilan;
	
	/**
	 * Session value bound to :scenarioId in every query of this class. It is not taken from the
	 * loaded player, so it must match the player's scenario.
	 */
	@In(scope=ScopeType.SESSION, required=false)
	@Out(scope=ScopeType.SESSION, required=false)
	private int scenarioId;
	
	/**
	 * Set to false by wire(), and set to true by getQuestionsTelephoniqueByServiceList as soon as
	 * the player has a telephone question.
	 */
	@Out(required=false)
	boolean questionTelephoniqueExist;
	//	 Map associant les services aux questions téléphonique
	@Out(scope=ScopeType.PAGE, required=false)
	Map<Integer, Integer> questionsIdTelephoniqueByService;
	
	/**
	 * Localized labels from the Seam messages bundle. They are passed to the history charts as
	 * title, axis and legend text.
	 */
	@In("#{messages['Journee']}")
	private String journeeMessage;
	
	@In("#{messages['historique_coq']}")
	private String coqHistoriqueMessage;
	
	@In("#{messages['historique_ca']}")
	private String caHistoriqueMessage;
	
	@In("#{messages['coq']}")
	private String coqMessage;
	
	@In("#{messages['ca']}")
	private String caMessage;

	@In("#{messages['now']}")
	private String nowMessage;	
	
	/**
	 * Typed access to the entity id, so that pages and wire() can select the player by an Integer
	 * id.
	 */
	public void setJoueurJoueurId(Integer id) {
		setId(id);
	}

	public Integer getJoueurJoueurId() {
		return (Integer) getId();
	}

	/**
	 * Used by EntityHome when no id is set, giving a new Joueur that has not been saved.
	 */
	@Override
	protected Joueur createInstance() {
		return new Joueur();
	}

	/**
	 * Lighter entry point than wire(). It only rebuilds the indicator values, so the id must
	 * already be set, and it opens no answer and builds no telephone map.
	 */
	public void wireTuteur()
	{
		this.buildIndicateursList();
	}
	
	/**
	 * Selects the player from the session id. It then either opens an answer for a pending visitor
	 * question or, outside the bilan step, builds the telephone question map. Finally it loads the
	 * introduction course and the indicator values.
	 */
	public void wire() {
		// Must come first, because every getInstance() below loads the player by this id.
		this.setJoueurJoueurId(this.joueurId);
		// Reset to -1 so that isQuestionImpromptueExist reports false unless an answer is opened
		// below.
		this.scormReponseQuestionId = new Integer(-1);
		this.etapeBilan = new Boolean(this.getInstance().isEtapeBilan());
		this.questionTelephoniqueExist = false;
		// Writes the id back so the session value matches the player that was actually loaded.
		this.joueurId = new Integer(this.getInstance().getJoueurId());
		
		Question question = this.getInstance().getQuestionVisiteur();
		// A visitor question opens a new answer, marked incomplete and incorrect, but only outside
		// the bilan step.
		if (question != null && this.etapeBilan == false) {
			ReponseQuestion reponseQuestion = new ReponseQuestion();
			reponseQuestion.setComplete(false);
			reponseQuestion.setCorrecte(false);
			reponseQuestion.setJoueur(this.getInstance());
			reponseQuestion.setQuestion(question);
			
			// Both sides of the link are updated so the objects in memory agree with the persisted
			// relation without a reload.
			this.getInstance().getReponses().add(reponseQuestion);
			question.getReponsesQuestion().add(reponseQuestion);
			
			this.getEntityManager().persist(reponseQuestion);
			// The flush runs the insert before reponseId is read for the outjected
			// scormReponseQuestionId.
			this.getEntityManager().flush();

			
			this.scormReponseQuestionId = new Integer(reponseQuestion.getReponseId());
			this.idNumeroDeFichierSon = new Integer(reponseQuestion.getQuestion().getService().getServiceId());
			
			
		} else {
			// With no visitor question, the page gets the per-service telephone map instead. In
			// the bilan step neither is built.
			if (this.etapeBilan == false)
				this.questionsIdTelephoniqueByService = this.getQuestionsTelephoniqueByServiceList();
		}
		this.coursIntroduction = this.getInstance().getJeuDEntreprise().getScenario().getCoursIntroduction();
		this.buildIndicateursList();
	}

	/**
	 * Returns null instead of a new empty Joueur when no id is set.
	 */
	public Joueur getDefinedInstance()
	{
		return isIdDefined() ? getInstance() : null;
	}
	
	/**
	 * Returns a copy of the scenario's services. As a side effect it fills
	 * questionsIdTelephoniqueService with -1 for every service, then overwrites the entry with a
	 * question id wherever the player has a telephone question in that service. If two questions
	 * share a service, the one met later in iteration wins.
	 */
	public List<Service> getQuestionsTelephoniqueServiceList()
	{
		//pour  chaque service du joueur, verifié l'existance d'une reponse à une question téléphonique de ce service
		List<Service> tousLesServices = this.getInstance().getJeuDEntreprise().getScenario().getServices();
		this.questionsIdTelephoniqueService = new HashMap<Service,Integer>();
		Iterator<Service> iteratorService = tousLesServices.iterator();
		while (iteratorService.hasNext())
		{
			this.questionsIdTelephoniqueService.put(iteratorService.next(), -1);
		}

		
		Iterator<Question> iteratorQuestion = this.getInstance().getTelephoniques().iterator();
		
		while (iteratorQuestion.hasNext())
		{
			Question currentQuestion = iteratorQuestion.next();
			this.questionsIdTelephoniqueService.put(currentQuestion.getService(), currentQuestion.getQuestionId());
		}
		
		return (this.getInstance() == null) ? null : new ArrayList<Service>(tousLesServices);
	}
	
	// version de la précédente utilisant les ValueObject, indexée par identifiant de service
	public Map<Integer, Integer> getQuestionsTelephoniqueByServiceList()
	{
		// Same result as the entity-based version, but keyed by service id, with services loaded
		// as ServiceVo projections for the session scenario. Example: services 3 and 5 and one
		// telephone question 12 in service 5 give {3=-1, 5=12}.
		Map<Integer, Integer> questionsIdTelephoniqueByService = new HashMap<Integer, Integer>();

		//pour  chaque service du joueur, verifié l'existance d'une reponse à une question téléphonique de ce service
		List<ServiceVo> lesServices = this.getEntityManager().createQuery(
			"select new ValdeDex.model.ValueObject.ServiceVo( " +
			"service.serviceId as serviceId, " +
			"service.nom as nom " +
			" ) " +
			" from Service service join service.scenario s where s.scenarioId = :scenarioId")
			.setParameter("scenarioId", scenarioId)
			.getResultList();				
		
		Iterator<ServiceVo> iteratorServiceVo = lesServices.iterator();
		//initialisation de la table
		while (iteratorServiceVo.hasNext()) {
			ServiceVo currentServiceVo = iteratorServiceVo.next();
			questionsIdTelephoniqueByService.put(currentServiceVo.getServiceId(), new Integer(-1));
		}

		// Any telephone question sets questionTelephoniqueExist. The flag is never cleared here,
		// only in wire().
		Iterator<Question> iteratorQuestion = this.getInstance().getTelephoniques().iterator();
		while (iteratorQuestion.hasNext()) {
			Question currentQuestion = iteratorQuestion.next();
			questionsIdTelephoniqueByService.put(currentQuestion.getService().getServiceId(), currentQuestion.getQuestionId());
			this.questionTelephoniqueExist = true;
		}
		
		return questionsIdTelephoniqueByService;
	}
	
	/**
	 * Seam calls this factory the first time listCours is referenced in a context. It returns id
	 * and name projections of the session scenario's courses, sorted by name.
	 */
	@Factory("listCours")
	public List<CoursVo> getListCours() {
		return this.getEntityManager().createQuery(
			"select new ValdeDex.model.ValueObject.CoursVo( " +
			"cours.coursId as coursId, " +
			"cours.nom as nom " +
			" ) " +
			" from Cours cours join cours.scenario s where s.scenarioId = :scenarioId order by cours.nom")
			.setParameter("scenarioId", scenarioId)
			.getResultList();		
	}
	
	/**
	 * Same projection for the services of the session scenario, in no set order.
	 */
	@Factory("listServices")
	public List<ServiceVo> getListServices() {
		return this.getEntityManager().createQuery(
			"select new ValdeDex.model.ValueObject.ServiceVo( " +
			"service.serviceId as serviceId, " +
			"service.nom as nom " +
			" ) " +
			" from Service service join service.scenario s where s.scenarioId = :scenarioId")
			.setParameter("scenarioId", scenarioId)
			.getResultList();				
	}
	

	/**
	 * Reads one scenario column. getSingleResult throws when no scenario has this id.
	 */
	@Factory(value="tempsFrequenceInactivite")
	public int getTempsFrequenceInactivite() {

		return (Integer)this.getEntityManager().createQuery(
				"select scenario.tempsFrequenceInactivite from Scenario scenario where scenario.scenarioId = :scenarioId")
				.setParameter("scenarioId", scenarioId)
				.getSingleResult();			
			
		
	}
	
	/**
	 * The file name is "Q" followed by the visitor question id, so question 42 gives "Q42".
	 * Returns null when there is no visitor question.
	 */
	@Factory(value="questionVisiteurFilename")
	public String getQuestionVisiteurPath() {
		if (this.getInstance().getQuestionVisiteur() != null) {
			StringBuffer pathImageReponse = new StringBuffer();
			//On erige ici la convention : le fichier est le nom de la question : Q+questionId
			pathImageReponse.append("Q");
			pathImageReponse.append(this.getInstance().getQuestionVisiteur().getQuestionId());
			return pathImageReponse.toString();			
		} else
			return null;		
	}

	/**
	 * Loads the visit image bytes of the visitor question's service with a direct query. Returns
	 * null when there is no visitor question.
	 */
	@Factory(value="imageVisiteur")
	public byte[] getImageVisiteur() {
		if (this.getInstance().getQuestionVisiteur() != null) {
			int serviceServiceId =
					this.getInstance().getQuestionVisiteur().getService().getServiceId();

			return (byte[])this.getEntityManager().createQuery(
					"select service.imageVisite from Service service where service.serviceId = :serviceId ")
					.setParameter("serviceId", serviceServiceId)
					.getSingleResult();			
		} else
			return null;		
	}

	/**
	 * For each scenario course, scans the decisions until it finds a "Consultation de cours"
	 * decision for that course, and stores the result in consultationCoursDuJoueur. The cost grows
	 * as the number of courses times the number of decisions.
	 */
	public List<Cours> getCoursList()
	{
		List<Cours> tousLesCours = this.getInstance().getJeuDEntreprise().getScenario().getCourses();
		this.consultationCoursDuJoueur = new HashMap<Cours,Boolean>();
		Iterator<Cours> iteratorCours = tousLesCours.iterator();
		while (iteratorCours.hasNext())
		{
			Cours currentCours = iteratorCours.next();
			Iterator<Decision> iteratorDecision = this.getInstance().getDecisions().iterator();
			Decision currentDecision = null;
			boolean findCours = false;
			while (iteratorDecision.hasNext() && !findCours)
			{
				currentDecision = iteratorDecision.next();
				if ("Consultation de cours".equals(currentDecision.getNature()))
				{
					// The nature string is what makes this cast valid: a decision with that nature
					// is treated as a ConsultationCours.
					ConsultationCours currentConsultationCours = (ConsultationCours) currentDecision;
					// A match sets findCours, which ends the inner loop for this course.
					findCours = currentConsultationCours.getCours().getCoursId() == currentCours.getCoursId();
				}
			}
			this.consultationCoursDuJoueur.put(currentCours, findCours);
		}
		
		return (this.getInstance() == null) ? null : new ArrayList<Cours>(tousLesCours);
	}

	
	
	/**
	 * Action method that rewires the player. Returning null keeps the current page.
	 */
	public String telephoneService()
	{
		this.wire();
		return null;
	}

	

	/**
	 * Refreshes scoreParOutilsDuJoueur and returns a copy of every scenario tool, not only those
	 * with a score.
	 */
	public List<Outil> getOutilsList()
	{	
		this.scoreParOutilsDuJoueur = this.getInstance().listScoreParHabilitation();
		
		//Uniquement si on est dans l'etape de bilan
		if (this.getInstance().isEtapeBilan())
		{
			this.getEntityManager().flush();
		}
		
		return (this.getInstance() == null) ? null : new ArrayList<Outil>(this.getInstance().getJeuDEntreprise().getScenario().getOutils());
	}
	
	/**
	 * Replaces valeurIndicateurs with one value per visible scenario indicator. Each value comes
	 * from the player's history or, failing that, from the indicator's floor, through
	 * RequeteDirecte. Hidden indicators get no entry, so the chart getters never see them.
	 */
	public void buildIndicateursList() {
		RequeteDirecte requeteDirecte = new RequeteDirecte(this.getEntityManager());
		List<Indicateur> tousLesIndicateurs = this.getInstance().getJeuDEntreprise().getScenario().getIndicateurs();
		this.valeurIndicateurs = new HashMap<Indicateur, Float>();
		
		//Pour chaque indicateur visible du scénario, il y à une valeur
		Iterator<Indicateur> iteratorIndicateur = tousLesIndicateurs.iterator();
		while (iteratorIndicateur.hasNext()) {
			Indicateur currentIndicateur = iteratorIndicateur.next();
			
			if (currentIndicateur.getVisible()) {
				//La valeur de l'indicateur est réccupérée dans l'historique ou à défaut dans le plancher
				float valeurCurrentIndicateur = requeteDirecte.getValeurCourrantIndicateurDansHistoriqueOuPlancher( currentIndicateur, this.getJoueurJoueurId());
				this.valeurIndicateurs.put(currentIndicateur, valeurCurrentIndicateur);				
			}
		}
	}

	
	/**
	 * Boxed virtual time from calculTempo, the same value that getHorloge formats as a clock.
	 */
	public Integer getTempo() {
		return new Integer(this.getInstance().calculTempo());
	}
	
	/**
	 * Returns a new list, so callers cannot change the entity's decision collection through it.
	 */
	public List<Decision> getDecisionsList() {
		return (this.getInstance() == null) ? null : new ArrayList<Decision>(this.getInstance().getDecisions());
	}
	
	// cette procédure retourne la liste des décisions prises par le joueur dans le cadre de la démarche d'aide à la décision
	// ainsi que la liste du tempo associé à chaque décision
	public List<Decision> getTempoAndDecisionsList() {
		// A running sum of the decision tempos gives each decision its clock time. "Inactivite"
		// decisions add to the sum but are left out of both the list and the map. Example: tempos
		// 10, 5 (Inactivite) and 20 give clock values for 10 and 35.
		List<Decision> returnList = new ArrayList<Decision>();
		// The map is reset before the null check, so a null player leaves an empty map rather than
		// the previous one.
		this.tempoByDecisionsList = new Hashtable <Integer, String> ();
		if (this.getInstance() == null)
			return null;
		
		String convertion;
		Integer tempo = new Integer(0);
		Iterator<Decision> iterator = this.getInstance().getDecisions().iterator();
		Decision currentDecision;
		
		while (iterator.hasNext()) {
			currentDecision = iterator.next();
			// Added before the nature test so that inactive time still moves later decisions
			// forward.
			tempo = tempo + currentDecision.getTempo();
			if (!"Inactivite".equals(currentDecision.getNature())) {
				convertion = Convertion.convertVirtualMinuteIntoHorloge(tempo);			
				this.tempoByDecisionsList.put(new Integer(currentDecision.getDecisionId()), convertion);
				returnList.add(currentDecision);
			}
		}
		return returnList;				
	}

	
	
	/**
	 * Creates and persists a new daily bound for the game. The maximum is raised by 0 to 10
	 * percent and the minimum lowered by 1 to 10 percent at random. Example: min = max = 50 gives
	 * a max between 50 and 55 and a min between 45 and 49.5. For negative values the multipliers
	 * move the bounds the other way. A nature other than COQ or CA is persisted but added to
	 * neither list.
	 */
	private void AddBorneJournaliere(double valeurReferenceMin, double valeurReferenceMax, int nature)
	{
		Random random = new Random();
		BorneJournaliereJeu journeeBorneJournaliereJeu = new BorneJournaliereJeu();
		journeeBorneJournaliereJeu.setNature(nature);
		//On génere une borne de 0 à 10 % au dessus de la borne max précédente
		journeeBorneJournaliereJeu.setValeurMax(valeurReferenceMax * ((random.nextInt(11) + 100) / 100.0));
		//on genere une borne de 1 à 10 % en dessous de la borne min précédente
		journeeBorneJournaliereJeu.setValeurMin(valeurReferenceMin * ((random.nextInt(10) + 90) / 100.0));
		journeeBorneJournaliereJeu.setJeudentreprise(this.getInstance().getJeuDEntreprise());
		if (nature == HistoriqueValeur.NATURE_COQ)
			this.getInstance().getJeuDEntreprise().getHistoriqueCoq().add(journeeBorneJournaliereJeu);
		if (nature == HistoriqueValeur.NATURE_CA)
			this.getInstance().getJeuDEntreprise().getHistoriqueCa().add(journeeBorneJournaliereJeu);

		this.getEntityManager().persist(journeeBorneJournaliereJeu);
		this.getEntityManager().flush();
		
	}
	
	/**
	 * Adds one game-wide bound for a day that has none. On the first day it starts from the
	 * player's last history value, used as both min and max, so that history must not be empty. On
	 * later days it starts from the previous day's min and max.
	 */
	private void GenerationHistoriqueNonExistant(int Journee, int nature)
	{
		//le coq n'est pas genere pour cette journee
		//premier cas on est sur la première journee, il n'y à aucune borne journaliere
		if (nature == HistoriqueValeur.NATURE_COQ)
		{
			if (this.getInstance().getJeuDEntreprise().getHistoriqueCoq().size() == 0)
			{
				// on cree l'enregistrement en partant de la derniere valeur de l'historique du joueur
				HistoriqueValeur historiqueValeurCoq = this.getInstance().getHistoriqueCoq().get(this.getInstance().getHistoriqueCoq().size() -1);
				AddBorneJournaliere( historiqueValeurCoq.getValeur(), historiqueValeurCoq.getValeur(), HistoriqueValeur.NATURE_COQ);
			}
			else
			{
				BorneJournaliereJeu journeePrecedenteBorneJournaliereJeuCoq = this.getInstance().getJeuDEntreprise().getHistoriqueCoq().get(this.getInstance().getJeuDEntreprise().getHistoriqueCoq().size() -1);
				AddBorneJournaliere( journeePrecedenteBorneJournaliereJeuCoq.getValeurMin(), journeePrecedenteBorneJournaliereJeuCoq.getValeurMax(), HistoriqueValeur.NATURE_COQ);
			}
		}
		
		if (nature == HistoriqueValeur.NATURE_CA)
		{
			if (this.getInstance().getJeuDEntreprise().getHistoriqueCa().size() == 0)
			{
				// on cree l'enregistrement en partant de la derniere valeur de l'historique du joueur
				HistoriqueValeur historiqueValeurCa = this.getInstance().getHistoriqueCa().get(this.getInstance().getHistoriqueCa().size() -1);
				AddBorneJournaliere( historiqueValeurCa.getValeur(), historiqueValeurCa.getValeur(), HistoriqueValeur.NATURE_CA);
			}
			else
			{				
				//Gérération de l'historique du CA => similaire au coq
				BorneJournaliereJeu journeePrecedenteBorneJournaliereJeuCa = this.getInstance().getJeuDEntreprise().getHistoriqueCa().get(this.getInstance().getJeuDEntreprise().getHistoriqueCa().size() -1);
				AddBorneJournaliere( journeePrecedenteBorneJournaliereJeuCa.getValeurMin(), journeePrecedenteBorneJournaliereJeuCa.getValeurMax(), HistoriqueValeur.NATURE_CA);
			}
		}
	}
	
	
	/**
	 * Runs at day end after calculFinDeJournee. The length of the player's history gives the day
	 * count, a missing game bound for that day is generated, and the bound at index day-1 is
	 * widened to contain the player's current COQ and CA. Example: 3 COQ entries and 2 game bounds
	 * add a third bound and adjust index 2.
	 */
	private void UpdateHistoriqueFinJournee()
	{
		boolean toFlush = false;  
		
		// Génération des borne journaliere au cas ou elles n'existe pas
		//Génération à de l'historique du COQ
		int Journee = this.getInstance().getHistoriqueCoq().size();
		// The >= test adds a bound when the game has fewer bounds than the player has days. Only
		// one bound is added per call.
		if (Journee >= this.getInstance().getJeuDEntreprise().getHistoriqueCoq().size())
		{
			//le coq n'est pas genere pour cette journee
			
			GenerationHistoriqueNonExistant(Journee, HistoriqueValeur.NATURE_COQ);
		}
		
		
		
		if (Journee >= this.getInstance().getJeuDEntreprise().getHistoriqueCa().size())
		{
			// le ca n'est pas genere pour cette journee
			GenerationHistoriqueNonExistant(Journee, HistoriqueValeur.NATURE_CA);
		}

		//	Traitement de l'historique journalier
		//Calcul des bornes du COQ
		BorneJournaliereJeu journeeBorneJournaliereJeuCoq = this.getInstance().getJeuDEntreprise().getHistoriqueCoq().get(Journee -1 );
		
		float coqCurrentJoueur = this.getInstance().getCoq();
		
		if (journeeBorneJournaliereJeuCoq.getValeurMax() < coqCurrentJoueur)
		{
			journeeBorneJournaliereJeuCoq.setValeurMax(coqCurrentJoueur);
			this.getEntityManager().persist(journeeBorneJournaliereJeuCoq);
			toFlush = true;
		}
		if (journeeBorneJournaliereJeuCoq.getValeurMin() > coqCurrentJoueur)
		{
			journeeBorneJournaliereJeuCoq.setValeurMin(coqCurrentJoueur);
			this.getEntityManager().persist(journeeBorneJournaliereJeuCoq);
			toFlush = true;
		}
		// calcul des borne CA
		Journee = this.getInstance().getHistoriqueCa().size();
		
		BorneJournaliereJeu journeeBorneJournaliereJeuCa = this.getInstance().getJeuDEntreprise().getHistoriqueCa().get(Journee -1 );
		
		float caCurrentJoueur = this.getInstance().getCa();
		if (journeeBorneJournaliereJeuCa.getValeurMax() < caCurrentJoueur)
		{
			journeeBorneJournaliereJeuCa.setValeurMax(caCurrentJoueur);
			this.getEntityManager().persist(journeeBorneJournaliereJeuCa);
			toFlush = true;
		}
		if (journeeBorneJournaliereJeuCa.getValeurMin() > caCurrentJoueur)
		{
			journeeBorneJournaliereJeuCa.setValeurMin(caCurrentJoueur);
			this.getEntityManager().persist(journeeBorneJournaliereJeuCa);
			toFlush = true;
		}
		// One flush covers any of the four adjustments above.
		if (toFlush)
			this.getEntityManager().flush();		
	}
	
	/**
	 * Called on each clock refresh. It compares the new tempo with lastTempo in 600- and
	 * 300-minute buckets. Example: last 590 and now 605 give 1 > 0, so the day-end path runs; last
	 * 280 and now 310 trigger only the impromptu question. A jump across several days still
	 * triggers a single pass.
	 */
	public String getHorloge()
	{
		int tempo = this.getInstance().calculTempo();

		// fin de journée : question impromptue, calcul de fin de journée et mise à jour de l'historique
		if (tempo/600 > this.getInstance().getLastTempo()/600) {
			this.getInstance().calculQuestionImpromptue(this.getEntityManager());
			this.getInstance().calculFinDeJournee();
			UpdateHistoriqueFinJournee();
		}
		
		else if (tempo/300 > this.getInstance().getLastTempo()/300)
			this.getInstance().calculQuestionImpromptue(this.getEntityManager());

		// Runs on every call, after any day-end update, to keep each stored bound ordered and
		// around the player's value for that day.
		checkHistorique(HistoriqueValeur.NATURE_COQ);
		checkHistorique(HistoriqueValeur.NATURE_CA);
		//en conclusion, on met à jour le tempo
		this.getInstance().setLastTempo(tempo);
		
		
		// Persist and flush write lastTempo and the updated values, so the next call compares
		// against this tempo.
		this.persist();
		this.getEntityManager().flush();
		
		return  Convertion.convertVirtualMinuteIntoHorloge(tempo);
	}

	/**
	 * Builds a pie image of the visible indicators included in COQ, using the values from the last
	 * buildIndicateursList. Returns null if that method has not run in this request.
	 */
	public byte[] getGraphiqueIndicateurDansCoq() {
		Map <Indicateur, Float> valeurIndicateursPourcentage = new HashMap<Indicateur, Float> ();
		if (this.valeurIndicateurs != null) {
			Iterator<Indicateur> iteratorIndicateur = this.valeurIndicateurs.keySet().iterator();
			
			while (iteratorIndicateur.hasNext()) {
				Indicateur currentIndicateur = iteratorIndicateur.next();
				if (currentIndicateur.isInclusDansCoq() && currentIndicateur.getVisible())
					valeurIndicateursPourcentage.put(currentIndicateur, this.valeurIndicateurs.get(currentIndicateur));
			}
			GraphicIndicateur graphicIndicateur = new GraphicIndicateur();		
			return graphicIndicateur.createImage("Les indicateurs ", valeurIndicateursPourcentage);
		}
		else
			return null;
		// le camenbert qui contient les indicateurs de performances
	}

	/**
	 * Walks the game's bounds day by day. It swaps a reversed min and max, then widens the bound
	 * to include the player's stored value for that day, or the player's current value for the
	 * first day past the stored history. Example: 2 history values and 4 bounds mean days 0 and 1
	 * use history, day 2 uses the current value, and day 3 is only reordered.
	 */
	private void checkHistorique(int nature)
	{
		List <BorneJournaliereJeu> historique = null;
		List <HistoriqueValeur> historiqueJoueur = null;
		double valeurJoueurCourrant = 0;
		boolean valeurAtesterPourModification = false;
		// Only the two known natures select lists. The callers here pass only those two.
		if (nature == HistoriqueValeur.NATURE_COQ) {
			historique = this.getInstance().getJeuDEntreprise().getHistoriqueCoq();
			historiqueJoueur = this.getInstance().getHistoriqueCoq();
		}
		if (nature == HistoriqueValeur.NATURE_CA) {
			historique = this.getInstance().getJeuDEntreprise().getHistoriqueCa();
			historiqueJoueur = this.getInstance().getHistoriqueCa();
		}
		
		int i = 0;
		for (BorneJournaliereJeu currentBorneJournaliereJeu : historique)
		{

			if (currentBorneJournaliereJeu.getValeurMax() < currentBorneJournaliereJeu.getValeurMin())
			{
				double temp =  currentBorneJournaliereJeu.getValeurMax();
				currentBorneJournaliereJeu.setValeurMax(currentBorneJournaliereJeu.getValeurMin());
				currentBorneJournaliereJeu.setValeurMin(temp);				
			}
			
			if (i == historiqueJoueur.size())
			{
				// Calcul de la valeur courante				
				if (nature == HistoriqueValeur.NATURE_COQ) {
					valeurJoueurCourrant = this.getInstance().getCoq();
					valeurAtesterPourModification = true;
				}
				if (nature == HistoriqueValeur.NATURE_CA) {
					valeurJoueurCourrant = this.getInstance().getCa();
					valeurAtesterPourModification = true;
				}
			}
			if (i < historiqueJoueur.size())
			{
				valeurJoueurCourrant = historiqueJoueur.get(i).getValeur();
				valeurAtesterPourModification = true;
			}
			
			if (valeurAtesterPourModification)
			{
				// on teste la valeur calco avec les bornes
				if (valeurJoueurCourrant > currentBorneJournaliereJeu.getValeurMax())
				{
					currentBorneJournaliereJeu.setValeurMax(valeurJoueurCourrant);						
				}
				if (valeurJoueurCourrant < currentBorneJournaliereJeu.getValeurMin())
				{
					currentBorneJournaliereJeu.setValeurMin(valeurJoueurCourrant);						
				}
			}
				
			// Reset so that a day with no player value is not tested against the previous day's
			// value.
			valeurAtesterPourModification = false;				
			i++;
		}
	}
	
	/**
	 * Copies the game's COQ bounds and passes them, together with the player's COQ history and
	 * current COQ, to the history chart with the flag set to true.
	 */
	public byte[] getGraphiqueHistoriqueCoq() {
		GraphicHistorique graphicHistorique = new GraphicHistorique();			
		// on va afficher la courbe de l'historique des valeur pour le calcul du jeu
		List<BorneJournaliereJeu> historiqueCoq = new ArrayList<BorneJournaliereJeu>(this.getInstance().getJeuDEntreprise().getHistoriqueCoq());			
		return graphicHistorique.createImage(this.coqHistoriqueMessage, this.journeeMessage, this.coqMessage, this.getInstance().getHistoriqueCoq(), historiqueCoq, this.getInstance().getCoq(),true, this.nowMessage);			
	}

	/**
	 * CA counterpart of the COQ history chart, passing false for the same flag.
	 */
	public byte[] getGraphiqueHistoriqueCa() {
		GraphicHistorique graphicHistorique = new GraphicHistorique();
		// on va afficher la courbe de l'historique des valeurs pour le calcul du jeu
		List<BorneJournaliereJeu> historiqueCa = new ArrayList<BorneJournaliereJeu>(this.getInstance().getJeuDEntreprise().getHistoriqueCa());			
		return graphicHistorique.createImage(this.caHistoriqueMessage, this.journeeMessage, this.caMessage, this.getInstance().getHistoriqueCa(), historiqueCa, this.getInstance().getCa(), false, this.nowMessage);			
		}

	/**
	 * Builds one 200 by 150 gauge image per visible indicator included in COQ. The list is empty
	 * when the indicators were not built. The legend flag passed is false for every image.
	 */
	public List<Image> getGraphismeCoq() {
		List<Image> images = new ArrayList<Image>();
		GraphismeIndicateur graphismeIndicateur = new GraphismeIndicateur();
		boolean legende =false;
		if (this.valeurIndicateurs != null) {
			Iterator<Indicateur> iteratorIndicateur = this.valeurIndicateurs.keySet().iterator();
			
			while (iteratorIndicateur.hasNext()) {
				Indicateur currentIndicateur = iteratorIndicateur.next();
				if (currentIndicateur.isInclusDansCoq() && currentIndicateur.getVisible() ) {
					Image image = graphismeIndicateur.createImage(currentIndicateur, legende, this.valeurIndicateurs.get(currentIndicateur), 200, 150);
					legende = false;
					images.add(image);
				}
			}
		}

		return images;
		// le camenbert qui contient les indicateurs de performances
	}

	/**
	 * Same as getGraphismeCoq, for the visible indicators not included in COQ.
	 */
	public List<Image> getGraphismeCa() {
		List<Image> images = new ArrayList<Image>();
		GraphismeIndicateur graphismeIndicateur = new GraphismeIndicateur();
		boolean legende =false;
		if (this.valeurIndicateurs != null) {
			Iterator<Indicateur> iteratorIndicateur = this.valeurIndicateurs.keySet().iterator();
			
			while (iteratorIndicateur.hasNext()) {
				Indicateur currentIndicateur = iteratorIndicateur.next();
				if (!currentIndicateur.isInclusDansCoq() && currentIndicateur.getVisible()) {
					Image image = graphismeIndicateur.createImage(currentIndicateur, legende, this.valeurIndicateurs.get(currentIndicateur), 200, 150);
					legende = false;
					images.add(image);
				}
			}
		}
		return images;
		// le camenbert qui contient les indicateurs de performances
	}
	
	/**
	 * Courses the player consulted, in scenario order. Each course is added at most once, because
	 * the inner loop stops at the first matching decision.
	 */
	public List<Cours> getCoursConsulteList()
	{
		List<Cours> tousLesCours = this.getInstance().getJeuDEntreprise().getScenario().getCourses();
		List<Cours> returnListCours = new ArrayList<Cours>();
		Iterator<Cours> iteratorCours = tousLesCours.iterator();
		while (iteratorCours.hasNext())
		{
			Cours currentCours = iteratorCours.next();
			Iterator<Decision> iteratorDecision = this.getInstance().getDecisions().iterator();
			Decision currentDecision = null;
			boolean findCours = false;
			while (iteratorDecision.hasNext() && !findCours)
			{
				currentDecision = iteratorDecision.next();
				if ("Consultation de cours".equals(currentDecision.getNature()))
				{
					ConsultationCours currentConsultationCours = (ConsultationCours) currentDecision;
					findCours = currentConsultationCours.getCours().getCoursId() == currentCours.getCoursId();
					if (findCours)
						returnListCours.add(currentCours);
				}
			}
		}		
		return returnListCours ;
	}
	
	
	/**
	 * Complement of getCoursConsulteList: courses with no matching consultation decision. Together
	 * the two lists cover each scenario course exactly once.
	 */
	public List<Cours> getCoursNonConsulteList()
	{
		List<Cours> tousLesCours = this.getInstance().getJeuDEntreprise().getScenario().getCourses();
		List<Cours> returnListCours = new ArrayList<Cours>();
		Iterator<Cours> iteratorCours = tousLesCours.iterator();
		while (iteratorCours.hasNext())
		{
			Cours currentCours = iteratorCours.next();
			Iterator<Decision> iteratorDecision = this.getInstance().getDecisions().iterator();
			Decision currentDecision = null;
			boolean findCours = false;
			while (iteratorDecision.hasNext() && !findCours)
			{
				currentDecision = iteratorDecision.next();
				if ("Consultation de cours".equals(currentDecision.getNature()))
				{
					ConsultationCours currentConsultationCours = (ConsultationCours) currentDecision;
					findCours = currentConsultationCours.getCours().getCoursId() == currentCours.getCoursId();
				}
			}
			if (!findCours)
				returnListCours.add(currentCours);
		}		
		return returnListCours ;
	}
	
	/**
	 * Refreshes the outjected score map and returns the tools with a strictly positive score, in
	 * the map's iteration order.
	 */
	public List<Outil> getOutilsHabilitesList()
	{	
		this.scoreParOutilsDuJoueur = this.getInstance().listScoreParHabilitation();
		Iterator<Outil> iteratorOutil;
		
		List <Outil> outilsAvecHabilitation = new ArrayList <Outil> ();
		
		iteratorOutil = this.scoreParOutilsDuJoueur.keySet().iterator();
				
		while (iteratorOutil.hasNext()) {
			Outil currentOutil = iteratorOutil.next();
			if (this.scoreParOutilsDuJoueur.get(currentOutil).doubleValue() > 0)			
				outilsAvecHabilitation.add(currentOutil);
		}
		
		return outilsAvecHabilitation;
	}

	/**
	 * Returns tools whose score lies in [mini, maxi], inclusive at both ends. Each one is inserted
	 * at a computed index so the list stays in descending score order.
	 */
	public List<Outil> getOutilsHabilitesScoreBeetwenList(double mini, double maxi)
	{
		this.scoreParOutilsDuJoueur = this.getInstance().listScoreParHabilitation();
		Iterator<Outil> iteratorOutil;
		
		List <Outil> outilsAvecHabilitation = new ArrayList <Outil> ();
		
		iteratorOutil = this.scoreParOutilsDuJoueur.keySet().iterator();
				
		while (iteratorOutil.hasNext()) {
			Outil currentOutil = iteratorOutil.next();
			Double score = this.scoreParOutilsDuJoueur.get(currentOutil);
			if (score >= mini && score <= maxi)
					outilsAvecHabilitation.add(this.positionOutilSelonScore(outilsAvecHabilitation,currentOutil, score), currentOutil);
		}
		return outilsAvecHabilitation;
	}
	
	/**
	 * Returns the index of the first listed tool with a lower score, or the list size, so ties go
	 * after existing entries. Example: scores [9, 5, 5] with a new 5 give position 3, and a new 7
	 * gives position 1.
	 */
	private int positionOutilSelonScore(List<Outil> lesOutils, Outil outil, Double score)
	{
		int position=0;
		if (score != null) {
			Iterator<Outil> iteratorOutil = lesOutils.iterator();
			while(iteratorOutil.hasNext()) {
				Outil currentOutil = iteratorOutil.next();
				
				Double scoreCurrentOutil = this.scoreParOutilsDuJoueur.get(currentOutil);
				if (score > scoreCurrentOutil)
					return position;
				position++;
			}
		}
		return position;
	}

	/**
	 * Highest score for the tool across all players of the same game. It starts at 0.0, so the
	 * result is never negative.
	 */
	public Double getOutilScoreMax(Outil outil)
	{
		Double scoreMax = 0.0;
		Iterator<Joueur> iteratorJoueur = this.getInstance().getJeuDEntreprise().getJoueurs().iterator();
		while (iteratorJoueur.hasNext()) {
			Joueur currentJoueur = iteratorJoueur.next();
			Double scoreCurrent = currentJoueur.getScoreByOutil(outil);
			if (scoreCurrent > scoreMax)
				scoreMax = scoreCurrent;
		}
		return scoreMax;
	}

	/**
	 * Lowest score for the tool across the game's players. With no players it returns
	 * Double.MAX_VALUE.
	 */
	public Double getOutilScoreMin(Outil outil)
	{
		Double scoreMin = Double.MAX_VALUE;
		Iterator <Joueur> iteratorJoueur = this.getInstance().getJeuDEntreprise().getJoueurs().iterator();
		while (iteratorJoueur.hasNext()) {
			Joueur currentJoueur = iteratorJoueur.next();
			Double scoreCurrent = currentJoueur.getScoreByOutil(outil);
			if (scoreCurrent < scoreMin)
				scoreMin = scoreCurrent;
		}
		return scoreMin;
	}
	
	/**
	 * Counts answers and correct answers per service, in first-seen order, then stores correct
	 * divided by total in scoreParServiceQuestionImpromptue. Example: 4 answers with 3 correct
	 * give 0.75. Answers opened by wire() but not yet graded count as incorrect. Every total is at
	 * least 1, so there is no division by zero.
	 */
	public List<Service> getListReponseQuestion()
	{
		List<Service> lesServices = new ArrayList<Service>();
		Map <Service, Integer> nombreDeQuestionParService = new HashMap<Service, Integer>();
		Map <Service, Integer> nombreBonneReponseParService = new HashMap<Service, Integer>();
		
		Iterator <ReponseQuestion> iteratorReponseQuestion = this.getInstance().getReponses().iterator();
		while (iteratorReponseQuestion.hasNext()) {
			ReponseQuestion currentReponseQuestion = iteratorReponseQuestion.next();
			Service currentService = currentReponseQuestion.getQuestion().getService();
			
			// contains relies on Service equality. The list serves both as the set of services
			// already seen and as the result order.
			if (lesServices.contains(currentService) == false)
			{
				nombreDeQuestionParService.put(currentService, new Integer(0));
				nombreBonneReponseParService.put(currentService, new Integer(0));				
				lesServices.add(currentService);
			}

			nombreDeQuestionParService.put(currentService, new Integer(nombreDeQuestionParService.get(currentService).intValue() + 1));
			
			if (currentReponseQuestion.getCorrecte())
				nombreBonneReponseParService.put(currentService, new Integer(nombreBonneReponseParService.get(currentService).intValue() + 1));
		}
		//Calcul des scores par service
		
		this.scoreParServiceQuestionImpromptue = new HashMap<Service, Float>();
		Iterator <Service> iteratorService = lesServices.iterator();
		while (iteratorService.hasNext()) {
			Service currentService = iteratorService.next();
			Float ratio = new Float(nombreBonneReponseParService.get(currentService).floatValue() /nombreDeQuestionParService.get(currentService).floatValue());
			this.scoreParServiceQuestionImpromptue.put(currentService, ratio);
		}
		
		return lesServices;
	}
	/**
	 * True once wire() has opened an answer for a visitor question, that is, when the id is not
	 * -1.
	 */
	public boolean isQuestionImpromptueExist()
	{
		if (this.scormReponseQuestionId == -1)
			return false;
		else
			return true;
	}

}
