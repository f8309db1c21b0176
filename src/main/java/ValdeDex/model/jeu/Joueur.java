package ValdeDex.model.jeu;

import ValdeDex.model.BorneJournaliereJeu;
import ValdeDex.model.Cours;
import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Service;
import ValdeDex.model.jeu.historique.HistoriqueIndicateur;
import ValdeDex.model.jeu.historique.HistoriqueValeur;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Where;
import org.hibernate.validator.NotNull;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.log.Log;

/**
 * A player in one JeuDEntreprise. It holds the player's decisions, active tools, indicator
 * history, daily coq and CA values, and the questions waiting for an answer. Day-end results are
 * worked out from these lists.
 */
@Entity
@Table(name = "joueur")
public class Joueur implements Serializable {

	public Joueur() {
	}

	public Joueur(int joueurId) {
		this.setJoueurId(joueurId);
	}

	public Joueur(int joueurId, String nom, String motdepasse,
			List<Decision> decisions, List<OutilActif> outilsActifs,
			List<HistoriqueIndicateur> historique,
			List<HistoriqueValeur> historiqueCoq,
			List<HistoriqueValeur> historiqueCa,
			List<ReponseQuestion> reponses, List<Question> telephoniques,
			Question questionVisiteur, JeuDEntreprise jeuDEntreprise) {
		super();
		this.joueurId = joueurId;
		this.nom = nom;
		this.motdepasse = motdepasse;
		this.decisions = decisions;
		this.jeuDEntreprise = jeuDEntreprise;
		this.outilsActifs = outilsActifs;
		this.historique = historique;
		this.historiqueCoq = historiqueCoq;
		this.historiqueCa = historiqueCa;
		this.reponses = reponses;
		this.telephoniques = telephoniques;
		this.questionVisiteur = questionVisiteur;
	}

	// identifiant avec auto incremente
	private int joueurId;
	private String nom;
	private String motdepasse;
	private List<Decision> decisions = new ArrayList<Decision>(0);
	private List<OutilActif> outilsActifs = new ArrayList<OutilActif>(0);
	private List<HistoriqueIndicateur> historique = new ArrayList<HistoriqueIndicateur>(
			0);

	private List<HistoriqueValeur> historiqueCoq = new ArrayList<HistoriqueValeur>(
			0);

	private List<HistoriqueValeur> historiqueCa = new ArrayList<HistoriqueValeur>(
			0);

	private List<ReponseQuestion> reponses = new ArrayList<ReponseQuestion>(0);

	// les questions telephoniques que le joueur doit resoudre
	private List<Question> telephoniques = new ArrayList<Question>(0);

	// permet de connaitre la question visiteur actuel à resoudre
	//Si ce champ est null et la liste de telephone est de 0 alors aucune question
	private Question questionVisiteur = null;
	private JeuDEntreprise jeuDEntreprise;

	// le joueur connait son temps actuel
	private int lastTempo = 0;

	// passage etape bilan. Enum possible ? Quel impact dans l'historique ?
	private boolean etapeBilan = false;

	// coq
	private float coq;

	@Id
	@Column(name = "joueur_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getJoueurId() {
		return joueurId;
	}

	public void setJoueurId(int joueurId) {
		this.joueurId = joueurId;
	}

	@Column(name = "motdepasse")
	public String getMotdepasse() {
		return motdepasse;
	}

	public void setMotdepasse(String motdepasse) {
		this.motdepasse = motdepasse;
	}

	@Column(name = "nom")
	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	// une décision va être prise dans un jeu d'entreprise ... j'ai un joueur
	// lie a un jeu
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "jeu_d_entreprise_fk")
	@NotNull
	public JeuDEntreprise getJeuDEntreprise() {
		return jeuDEntreprise;
	}

	public void setJeuDEntreprise(JeuDEntreprise jeuDEntreprise) {
		this.jeuDEntreprise = jeuDEntreprise;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	public List<OutilActif> getOutilsActifs() {
		return outilsActifs;
	}

	public void setOutilsActifs(List<OutilActif> outilsEnPlace) {
		this.outilsActifs = outilsEnPlace;
	}

	// chaque joueur à ses décisions possédées
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	// Les décisions mappés sur le joueur ...joueur est possédé par la décision
	public List<Decision> getDecisions() {
		return decisions;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	// attention car il faut le mentionner
	@OrderBy("historiqueIndicateurId")
	public List<HistoriqueIndicateur> getHistorique() {
		return historique;
	}

	public void setHistorique(List<HistoriqueIndicateur> historique) {
		this.historique = historique;
	}

	public void setDecisions(List<Decision> decisions) {
		this.decisions = decisions;
	}

	// verifie l'égalité de 2 objets
	@Override
	public boolean equals(Object o) {

		// verifie que c'est bien de type joueur
		if (!(o instanceof Joueur)) {
			return (false);
		}

		// c'est un joueur
		Joueur joueur = (Joueur) o;

		if (joueur == null) {
			return (false);
		}

		// Equality uses only joueurId, and hashCode matches it. Two players that have not been
		// given an id yet both carry 0 and compare equal, so set the id before putting players in
		// sets or maps.
		return (joueur.getJoueurId() == this.getJoueurId());
	}

	// genere le code de hachage
	@Override
	public int hashCode() {
		return this.getJoueurId();
	}

	// un joueur ajoute une decision (consultation d'un cours)
	public ConsultationCours addDecisionConsultationCours(Cours cours) {
		if (cours == null) {
			return (null);
		}

		// creation d'une nouvelle decision si l'objet n'existe pas déjà
		ConsultationCours consultationCours = null;
		boolean dejaConsulte = false;
		for (Decision decision : this.getDecisions()) {
			dejaConsulte |= decision instanceof ConsultationCours
					&& cours.equals(((ConsultationCours) decision).getCours());
		}
		if (!dejaConsulte) {
			consultationCours = new ConsultationCours();
			consultationCours.setCours(cours);
			consultationCours.setJoueur(this);
			// A course consultation adds nothing to calculTempo. A habilitation adds 1.
			consultationCours.setTempo(0);
			// Both sides of the link are updated, so the course's collection and this player's
			// decisions agree in memory before anything is saved.
			cours.getLesConsultationCours().add(consultationCours);
			this.getDecisions().add(consultationCours);
		}
		return (consultationCours);
	}

	// un joueur ajoute une decision (passage d'une habilitation)
	public PassageHabilitation addDecisionPasserHabilitation(Outil outil) {
		if (outil == null) {
			return (null);
		}
		PassageHabilitation passageHabilitation = new PassageHabilitation();
		passageHabilitation.setJoueur(this);
		passageHabilitation.setOutil(outil);
		passageHabilitation.setTempo(1);
		passageHabilitation.setScore(new Double(0));

		// liens
		// le joueur !! car il garde la trace !
		outil.getPassagesHabilitation().add(passageHabilitation);
		this.getDecisions().add(passageHabilitation);
		return (passageHabilitation);
	}

	// renvoi en XML la representation curent du joueur. Dans l'attribut on peut
	// connaitre son id
	public String toXml() {
		// attribut
		String returnString = "";
		returnString += "<Joueur id='" + this.getJoueurId() + "' >";

		// attribut simple niv1
		returnString += "<nom>" + echapperXml(this.getNom()) + "</nom>";
		returnString += "<motdepasse>" + echapperXml(this.getMotdepasse())
				+ "</motdepasse>";

		Iterator<Decision> iterator = this.getDecisions().iterator();

		// interet d'avoir un attribut id ici ??? Car on intera pas sur la liste
		while (iterator.hasNext()) {
			returnString += iterator.next().toXml();
		}

		returnString += "</Joueur>";

		return (returnString);
	}

	// remplace les caracteres reserves du XML par leurs entites
	static String echapperXml(String texte) {
		// String.valueOf turns a null into the text "null", so a player with no name or password
		// writes that word rather than an empty element.
		String source = String.valueOf(texte);
		StringBuilder resultat = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			switch (c) {
			case '&':
				resultat.append("&amp;");
				break;
			case '<':
				resultat.append("&lt;");
				break;
			case '>':
				resultat.append("&gt;");
				break;
			case '\'':
				resultat.append("&apos;");
				break;
			case '"':
				resultat.append("&quot;");
				break;
			default:
				resultat.append(c);
			}
		}
		return resultat.toString();
	}

	// renvoie la liste des outils du joueur. Si le score d'habilitation =0 alors
	// passe des outils des habilitations est possible dans l'interface
	public Map<Outil, Double> listScoreParHabilitation() {
		// [ERRC]: génére la population des scores sur page de passage d'une
		// decision !

		// lorsqu'il a besoin de la liste alors il demande a tous les outils du
		// scenario la liste et leur score
		Map<Outil, Double> returnList = new HashMap<Outil, Double>();
		// This stays true only if every tool in the scenario has a non-zero rounded score. A score
		// of 0.4 rounds to 0 and counts as not in place. The result is also stored as etapeBilan.
		boolean encoreDesOutilsAMettreEnPlace = true;
		for (Iterator iteratorOutil = this.getJeuDEntreprise().getScenario()
				.getOutils().iterator(); iteratorOutil.hasNext();) {
			Outil currentOutil = (Outil) iteratorOutil.next();

			double scoreHabilitation = 0;
			for (Iterator iteratorOutilActif = this.getOutilsActifs().iterator(); iteratorOutilActif
					.hasNext();) {
				OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
						.next();
				// There is no break, so if a tool appears twice among the active tools, the last
				// match sets the score.
				if (currentOutilActif.getOutil().getOutilId() == currentOutil
						.getOutilId()) {
					scoreHabilitation = Math.round(currentOutilActif
							.getScoreHabilitation());
				}
			}

			// tous les outils ne sont pas en place
			if (scoreHabilitation == 0) {
				encoreDesOutilsAMettreEnPlace = false;
			}
			returnList.put(currentOutil, scoreHabilitation);
		}

		// passage à l'etape bilan si tous les outils sont en place
		this.setEtapeBilan(encoreDesOutilsAMettreEnPlace);

		return returnList;
	}

	// renvoie le score d'habilitation arrondi du joueur pour cet outil, null
	// si l'outil n'est pas actif
	public Double scorePourCetOutil(Outil currentOutil) {
		// This returns null for an inactive tool. getScoreByOutil returns 0 in that case and stops
		// at the first match.
		Double returnDouble = null;
		for (Iterator iteratorOutilActif = this.getOutilsActifs().iterator(); iteratorOutilActif
				.hasNext();) {
			// boucle sur les outils actifs du joueur. il faut remonter au
			// currentOutil de la boucle generique (qui appelle la methode) pour
			// savoir le score
			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();
			if (currentOutilActif.getOutil().getOutilId() == currentOutil
					.getOutilId()) {
				returnDouble = new Double(Math.round(currentOutilActif
						.getScoreHabilitation()));
			}
		}
		return returnDouble;
	}

	// fonction sommant les tempos des decisions d'un joueur
	public int calculTempo() {
		int returnTempo = 0;
		for (Iterator iterator = this.getDecisions().iterator(); iterator
				.hasNext();) {
			Decision currentDecision = (Decision) iterator.next();
			returnTempo += currentDecision.getTempo();
		}
		return returnTempo;
	}

	// [ERRC:meme question en visiteur et telephonique. Pb d'equality]
	// Choisir comme avant la liste avec le joueur_id ou spécialiser en
	// visiteur/telephonique dans le Set de reponse question ?
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	public List<ReponseQuestion> getReponses() {
		return reponses;
	}

	public void setReponses(List<ReponseQuestion> reponses) {
		this.reponses = reponses;
	}

	// une liste de questions generée par le systeme ? durant la journee
	@ManyToMany
	@JoinTable(name = "joueur_question_telephonique")
	public List<Question> getTelephoniques() {
		return telephoniques;
	}

	public void setTelephoniques(List<Question> telephoniques) {
		this.telephoniques = telephoniques;
	}

	// la question actuelle a resoudre par le joueur
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "question_visiteur_fk")
	public Question getQuestionVisiteur() {
		return questionVisiteur;
	}

	public void setQuestionVisiteur(Question questionVisiteur) {
		this.questionVisiteur = questionVisiteur;
	}

	// le joueur connait son temps actuel
	@Column(name = "lasttempo", nullable = false, columnDefinition = "int(11) default 0")
	public int getLastTempo() {
		return lastTempo;
	}

	public void setLastTempo(int lastTempo) {
		this.lastTempo = lastTempo;
	}

	// le joueur connait les infos de chaque journée : Qui, coq et décision.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	@Where(clause = "nature=1")
	public List<HistoriqueValeur> getHistoriqueCoq() {
		return historiqueCoq;
	}

	public void setHistoriqueCoq(List<HistoriqueValeur> historiqueCoq) {
		this.historiqueCoq = historiqueCoq;
	}

	// le joueur connait les infos de chaque journée : Qui, ca et décision.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "joueur")
	@Where(clause = "nature=2")
	public List<HistoriqueValeur> getHistoriqueCa() {
		return historiqueCa;
	}

	public void setHistoriqueCa(List<HistoriqueValeur> historiqueCa) {
		this.historiqueCa = historiqueCa;
	}

	// au debut on a pas de valeur dans l'historique donc il va falloir
	// initialiser le premeir indicateur avec la valeur plancher
	// TODO 2 fonctions ?
	public Float getValeurCourrantIndicateurDansHistorique(
			Indicateur indicateur) {
		// With no history for the indicator this returns its plancher. Otherwise it returns the
		// last stored value.
		List<Float> listeDesValeurs = getValeurIndicateurDansHistorique(indicateur);
		// premiere journee dans le cas du coq par exemple
		if (listeDesValeurs.size() == 0) {
			return indicateur.getPlancher();
		}

		// dernière journée
		return listeDesValeurs.get(listeDesValeurs.size() - 1);
	}

	// renvoi tout l'historique de cet indicateur pour ce joueur
	private List<Float> getValeurIndicateurDansHistorique(Indicateur indicateur) {
		List<Float> returnHistoriqueDeValeurPourCetIndicateur = new ArrayList<Float>();

		for (Iterator iteratorHistoriqueIndicateur = this.getHistorique()
				.iterator(); iteratorHistoriqueIndicateur.hasNext();) {
			HistoriqueIndicateur currentHistoriqueIndicateur = (HistoriqueIndicateur) iteratorHistoriqueIndicateur
					.next();
			if (currentHistoriqueIndicateur.getIndicateur()
					.getIndicateurId() == indicateur.getIndicateurId()) {
				returnHistoriqueDeValeurPourCetIndicateur
						.add(new Float(currentHistoriqueIndicateur.getValeur()));
			}
		}
		return returnHistoriqueDeValeurPourCetIndicateur;
	}

	// renvoi la derniere valeur de l'indicateur
	private float getLastValeurIndicateurDansHistorique(Indicateur indicateur) {
		// Unlike getValeurCourrantIndicateurDansHistorique, this gives 0 when there is no history,
		// not the plancher.
		float returnLastValeurHistoriqueDeValeurPourCetIndicateur = 0;

		for (Iterator iteratorHistoriqueIndicateur = this.getHistorique()
				.iterator(); iteratorHistoriqueIndicateur.hasNext();) {
			HistoriqueIndicateur currentHistoriqueIndicateur = (HistoriqueIndicateur) iteratorHistoriqueIndicateur
					.next();
			if (currentHistoriqueIndicateur.getIndicateur()
					.getIndicateurId() == indicateur.getIndicateurId()) {
				returnLastValeurHistoriqueDeValeurPourCetIndicateur = currentHistoriqueIndicateur
						.getValeur();
				// ne pas faire de break pour recuperer la derniere valeur -> il
				// etait trier en journée
			}
		}

		return returnLastValeurHistoriqueDeValeurPourCetIndicateur;
	}

	// ajuste le score d'habilitation selon les réponses du joueur aux questions
	// de cet outil : chaque réponse multiplie le score par 0.8, une réponse
	// correcte ajoute 20
	private double calculScoreHabilitationOutilFonctionQuestionImpromptue(
			Outil outil, double scoreHabilitation) {

		// parcours la liste des questions du joueurs
		double returnScoreHabilitation = scoreHabilitation;
		// Each matching answer first multiplies the score by 0.8, and a correct answer then adds
		// 20, so the order of answers matters. For example, with a score of 50 and a correct
		// answer then a wrong one: 50*0.8+20=60, then 60*0.8=48.
		for (Iterator iteratorReponseQuestion = this.getReponses().iterator(); iteratorReponseQuestion
				.hasNext();) {
			ReponseQuestion currentReponseQuestion = (ReponseQuestion) iteratorReponseQuestion
					.next();

			if (currentReponseQuestion.getQuestion().getOutil()
					.getOutilId() == outil.getOutilId()) {
				returnScoreHabilitation *= 0.8;
				if (currentReponseQuestion.getCorrecte()) {
					returnScoreHabilitation += 20;
				}
			}
		}
		return returnScoreHabilitation;
	}

	// calcul la fin de journee pour un joueur : historique + récupération
	// valeurs indicateurs+valeurs coq+amplificateur
	public void calculFinDeJournee() {

		// 1 : on recherche le taux d'amplification de cette journee (fonction
		// calculTauxIndicateur)
		float tauxAmplification = calculTauxIndicateurAmplification();

		// 2 : on recupere pour chaque indicateur la valeur dans l'historique et
		// la valeur plancher de l'indic. Un repere pour l'amplification ?
		for (Iterator iteratorIndicateur = this.getJeuDEntreprise()
				.getScenario().getIndicateurs().iterator(); iteratorIndicateur
						.hasNext();) {
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateur
					.next();

			// The amplification indicator itself gets no history entry. Its value is recomputed
			// whenever it is needed.
			if (!"Amplification".equalsIgnoreCase(currentIndicateur.getNom())) {
				float valeurIndicateur = calculTauxIndicateur(currentIndicateur,
						tauxAmplification);

				this.getHistorique().add(new HistoriqueIndicateur(0,
						valeurIndicateur, currentIndicateur, this));
			}
		}

		// 3 : on sauvegarde le coq et le CA actuel pour le journal des valeurs.
		// [ERRC]: utiliser seulement l'un des 2 ?
		historiqueCoq.add(new HistoriqueValeur(0, this.getCoq(), this, HistoriqueValeur.NATURE_COQ));
		historiqueCa.add(new HistoriqueValeur(0, this.getCa(), this, HistoriqueValeur.NATURE_CA));

		// 4:calcul nouveau coq et ca
		this.setCoq(buildCoq());
		this.setCa(buildCa());
	}

	private Indicateur rechercheIndicateurAmplification() {
		// The name is matched ignoring case. The amplification calculation needs such an indicator
		// in the scenario, since it reads the result without a null check.
		for (Iterator iteratorIndicateur = this.getJeuDEntreprise()
				.getScenario().getIndicateurs().iterator(); iteratorIndicateur
						.hasNext();) {
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateur
					.next();
			if ("Amplification".equalsIgnoreCase(currentIndicateur.getNom())) {
				return currentIndicateur;
			}
		}
		return null;
	}

	// renvoi l'impact de l'outil sur l'indicateur, null si l'outil n'a pas
	// d'impact sur cet indicateur
	private Impactoutilindicateur rechercheImpactViaIndicateur(Outil outil,
			Indicateur indicateur) {
		for (Iterator iteratorImpactoutilindicateur = outil
				.getImpactoutilindicateurs().iterator(); iteratorImpactoutilindicateur
						.hasNext();) {
			Impactoutilindicateur currentImpactOutilIndicateur = (Impactoutilindicateur) iteratorImpactoutilindicateur
					.next();

			if (currentImpactOutilIndicateur.getIndicateur()
					.getIndicateurId() == indicateur.getIndicateurId()) {
				return currentImpactOutilIndicateur;
			}
		}
		return null;
	}

	// même fonction que calculTauxIndicateur mais spécialisé pour l'indicateur
	// amplificateur
	private float calculTauxIndicateurAmplification() {
		float sommeTauxIndicateurAmplification = 0;
		// This sum starts at 100, not 0, so the ratio below is split over 100 plus the impacts.
		// Example: one active tool with an adjusted score of 80 and impact 2 gives 160. With
		// impacts summing to 3 the ratio is 160/103, about 1.55. The value is then plancher +
		// (objectif-plancher)*0.0155.
		float sommeDesImpactsIndicateurAmplificateur = 100;

		// on va recuperer l'indicateur amplificateur
		Indicateur indicateurAmplification = rechercheIndicateurAmplification();

		// le taux de cet indicateur amplificateur sur les outils actifs
		for (Iterator iteratorOutilActif = outilsActifs.iterator(); iteratorOutilActif
				.hasNext();) {
			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();

			// est ce que l'amplificateur avec l'impact de l'amplificateur ?
			Impactoutilindicateur amplificationImpactoutilindicateur = rechercheImpactViaIndicateur(
					currentOutilActif.getOutil(), indicateurAmplification);
			if (amplificationImpactoutilindicateur != null) {

				// TODO pas concluant pour la question impromptue et
				// l'amplification
				double scoreHabilitation = calculScoreHabilitationOutilFonctionQuestionImpromptue(
						currentOutilActif.getOutil(),
						currentOutilActif.getScoreHabilitation());
				double impactAmplification = amplificationImpactoutilindicateur
						.getImpact();
				// on recupere le score d'habilitation * l'impact
				sommeTauxIndicateurAmplification += scoreHabilitation * impactAmplification;
			}
		}

		// sommes des impacts
		for (Iterator iteratorImpactoutilindicateur = indicateurAmplification
				.getImpactoutilindicateurs().iterator(); iteratorImpactoutilindicateur
						.hasNext();) {

			Impactoutilindicateur currentImpactoutilindicateur = (Impactoutilindicateur) iteratorImpactoutilindicateur
					.next();
			sommeDesImpactsIndicateurAmplificateur += currentImpactoutilindicateur
					.getImpact();
		}

		// taux indicateur = plancher----> plancher + (objectif-plancher /
		// SommeTauxIndicateurAmplification/somme des impacts

		float ratio = 0;
		if (sommeDesImpactsIndicateurAmplificateur != 0) {
			ratio = (sommeTauxIndicateurAmplification
					/ sommeDesImpactsIndicateurAmplificateur);
		}
		// FIXME Le ratio doit être assimile à un pourcentage pour le produit en
		// croix du LA=ratio*(objectif-plancher)+plancher
		return indicateurAmplification.getPlancher()
				+ (((indicateurAmplification.getObjectif() - indicateurAmplification
						.getPlancher())) * Math.min(1, ratio / 100));
	}

	// accès public au calcul du taux de l'indicateur amplificateur
	public float calculTauxIndicateurAmplificationPUBLIC() {
		return calculTauxIndicateurAmplification();
	}

	// un taux de possession des outils garantie donc on va aRappeler cette
	// fonction qui va rechercher dans chaque Indicateur/OUtils la valeur si
	// l'outil est En Place alors présent dans outilActif ainsi que reponse
	// question
	private float calculTauxIndicateur(Indicateur indicateur,
			float amplification) {

		// Example: an active tool with score 80 and impact 2 gives 160. If the indicator's impacts
		// sum to 2, the ratio is 80. With amplification 100 the factor is 80/100*100/100=0.8, so
		// plancher 10 and objectif 60 give 10+50*0.8=50.
		float sommeTauxIndicateur = 0;
		float sommeDesImpactsIndicateur = 0;

		// le taux de cet indicateur ssi tous les outils ont été mis en place ?
		for (Iterator iteratorOutilActif = outilsActifs.iterator(); iteratorOutilActif
				.hasNext();) {
			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();

			// le currentOutilActif a t'il un impact avec cet indicateur ?
			// continue sinon comme on est sur le currentOutilActif seul l'impact potentiel est manquant
			Impactoutilindicateur impactOutilIndicateur = rechercheImpactViaIndicateur(
					currentOutilActif.getOutil(), indicateur);
			if (impactOutilIndicateur != null) {
				// on recupere le score d'habilitation * l'impact
				double scoreHabilitation = currentOutilActif
						.getScoreHabilitation();
				double impactOutilIndic = impactOutilIndicateur.getImpact();

				sommeTauxIndicateur += scoreHabilitation* impactOutilIndic;
			}
		}

		// sommes des impacts
		for (Iterator iteratorImpactoutilindicateur = indicateur
				.getImpactoutilindicateurs().iterator(); iteratorImpactoutilindicateur
						.hasNext();) {

			Impactoutilindicateur currentImpactoutilindicateur = (Impactoutilindicateur) iteratorImpactoutilindicateur
					.next();
			sommeDesImpactsIndicateur += currentImpactoutilindicateur
					.getImpact();
		}

		float ratio = 0;
		// When the impacts sum to zero the ratio stays 0 and the value is the plancher.
		if (sommeDesImpactsIndicateur != 0) {
			ratio = (sommeTauxIndicateur / sommeDesImpactsIndicateur);
		}

		// TODO essayer de vérifier que l'espace soit respecter.
		// FIXME multiplier par un taux pour pas aller sur 100J ? Pb math
		return indicateur.getPlancher()
				+ ((indicateur.getObjectif() - indicateur.getPlancher())
						* Math.min(1, ratio / 100 * amplification / 100));

	}

	// accès public au calcul du taux d'un indicateur
	public float calculTauxIndicateurPUBLIC(Indicateur indicateur,
			float amplification) {
		return calculTauxIndicateur(indicateur, amplification);
	}

	/**
	 * fonction testant si l'outil est actif pour le joueur
	 */
	private boolean isOutilActif(Outil outil) {
		for (Iterator iteratorOutilActif = this.getOutilsActifs().iterator(); iteratorOutilActif
				.hasNext();) {
			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();
			if (currentOutilActif.getOutil().getOutilId() == outil
					.getOutilId()) {
				return true;
			}
		}
		return false;
	}

	// fonction permettant de générer une question inopinnable ou non par un
	// algorithme tenant compte du comportement du joueur et non seulement par
	// un nombre aléatoire
	// On peut la poser par une échelle de notation ? Ex : 1/100
	public void calculQuestionImpromptue() {

		int frequence = 100;
		Random aleatoire = new Random();
		int i = aleatoire.nextInt(frequence) - 1;
		if (i > 100) {

			// liste de toutes les questions des différents outils
			List<Question> toutesLesQuestions = new ArrayList<Question>();

			// TODO [ERRC] si pas de question, pas d'ajout dans telephone
			for (Iterator iteratorOutil = this.getJeuDEntreprise().getScenario()
					.getOutils().iterator(); iteratorOutil.hasNext();) {
				Outil currentOutil = (Outil) iteratorOutil.next();

				// garder seulement les questions des outils en place
				if (isOutilActif(currentOutil)) {
					for (Iterator iteratorQuestion = currentOutil
							.getQuestions().iterator(); iteratorQuestion
									.hasNext();) {
						toutesLesQuestions.add((Question) iteratorQuestion
								.next());
					}
				}
			}

			// choisir la question aléatoirement
			int numeroQuestionAleatoire = aleatoire
					.nextInt(toutesLesQuestions.size());
			this.getTelephoniques()
					.add(toutesLesQuestions.get(numeroQuestionAleatoire));
		}

		// [ERRC] à tester

	}

	private boolean ServiceDejaAuTelephonePourQuestion(Service service) {
		// A service only takes the visitor slot when the slot is empty. The first phone question
		// from that service is moved there and taken off the phone list. Returning right after the
		// remove keeps the iterator from being used on a changed list.
		if (this.getQuestionVisiteur() == null) {

			for (Iterator iteratorQuestion = this.getTelephoniques()
					.iterator(); iteratorQuestion.hasNext();) {

				Question currentQuestion = (Question) iteratorQuestion.next();
				// Services are compared by reference, so both must be the same object instance.
				if (currentQuestion.getService() == service) {

					// le service a déjà appelé pas la peine d'en renvoyer un
					// autre
					this.setQuestionVisiteur(currentQuestion);
					this.getTelephoniques().remove(currentQuestion);
					return true;
				}
			}
		}
		return false;
	}

	// fonction permettant de générer une question inopinnable ou non par un
	// algorithme tenant compte du comportement du joueur et non seulement par un
	// nombre aléatoire

	//On interroge telephone + visiteur situation ? Attribué une question
	//On notifie le joueur de l'un evenement
	//Il est averti si il y a un appel de quelqu'un
	public boolean calculQuestionImpromptue(EntityManager em) {
		boolean returnBoolean = false;

		// on parcourt chaque service du scenario
		Random random = new Random();
		int aleatoire = 0;

		List<Service> lesServices = this.getJeuDEntreprise().getScenario()
				.getServices();
		for (Iterator iteratorService = lesServices.iterator(); iteratorService
				.hasNext();) {

			// on randomize le choix ! Problème de l'utilisation d'aléatoire à
			// chaque fois... Ici random se trouve dans la méthode donc random
			// TOUR LE TEMPS aléatoirement et brise l'égalité du lancé de dés...
			aleatoire = random.nextInt(100);

			Service currentService = (Service) iteratorService.next();

			// est ce qu'il a une probabilité d'appel
			if (aleatoire < currentService.getProbabiliteQuestionTelephonique()) {

				// une question quelconque de ce service existe ?
				if (!ServiceDejaAuTelephonePourQuestion(currentService)) {

					// choix entre toutes les questions ou les questions non répondues
					List<Question> lesQuestions = GenerationListeQuestionImpromptue(
							em, currentService);
					if (lesQuestions.size() > 0) {

						// une liste ... laquelle ?
						Question questionAPoser = lesQuestions
								.get(random.nextInt(lesQuestions.size()));

						// on depose cette question en telephonique
						this.getTelephoniques().add(questionAPoser);
						// Both sides of the many-to-many link are filled, so the join table and
						// the question's list agree.
						questionAPoser.getTelephoniques().add(this);
						returnBoolean = true;
					}
				}
				// a t'il une probabilité de visite
			} else {
				// A visit is only tried when the phone draw missed, and it uses a second draw.
				// With a phone probability of 30 and a visit probability of 50, a visit happens
				// 0.7*0.5 = 35% of the time.
				aleatoire = random.nextInt(100);
				// est ce qu'il a une probabilité de visite
				if (aleatoire < currentService.getProbabiliteQuestionVisite()) {

					// est ce jouable ? --> si le joueur n'a pas repondu a une
					// question precedente
					if (this.getQuestionVisiteur() == null) {

						// choix entre toutes les questions ou les questions non répondues
						List<Question> lesQuestions = GenerationListeQuestionImpromptue(
								em, currentService);
						if (lesQuestions.size() > 0) {

							// une liste ... laquelle ?
							Question questionAPoser = lesQuestions
									.get(random.nextInt(lesQuestions.size()));

							// on définit cette question ... à faire avant ?:(
							this.setQuestionVisiteur(questionAPoser);
							questionAPoser.getVisiteurs().add(this);
							returnBoolean = true;

						}
					}

				}
			}
		}
		return (returnBoolean);
	}

	// TODO vérifier si cela fait moins de 6 questions sinon faire une list
	// aléatoire. --> recupérer en base toutes les questions puis les séparer en
	// mauvaise/bonne
	// on doit récupérer les questions sur toutes les guest# et ensuite prendre
	// soit dans les non répondu ou juste les mauvais
	// Si service équivalent à un outil ? Ici tout celui sur le service (et non
	// l'outil) --> problème car n'existe pas dans la classe. Ici service ??
	// Donc je vais en base
	private List<Question> GenerationListeQuestionImpromptue(EntityManager em,
			Service service) {

		// The questions are picked in tiers: first the service's questions this player has not
		// answered yet. If there are none, those answered wrongly and never correctly. If that is
		// also empty, every answered question.
		List<Question> returnQuestions = new ArrayList<Question>();

		//pas question de gerer la stratégie. On prend toutes les questions puis pour chaque question un à un
		//si question deja répondu on la retire --> utilisation d'une liste du scenario des relations de questionvisiteur et question telpho
		List<Question> toutesLesQuestionsDuService = em
				.createQuery(
						"from Question question where question.service.serviceId = :serviceId")
				.setParameter("serviceId", service.getServiceId())
				.getResultList();
		returnQuestions.addAll(toutesLesQuestionsDuService);

		// Avec traitement en java on évite le on not contains ... Contient serviceid et JoueurId
		// --> la liste de ce qui a déjà été répondu
		List<ReponseQuestion> toutesLesQuestions = em
				.createQuery("select reponsequestion from ReponseQuestion reponsequestion where reponsequestion.joueur.joueurId = :joueurId and question.service.serviceId = :serviceId ")
				.setParameter("serviceId", service.getServiceId())
				.setParameter("joueurId", this.getJoueurId()).getResultList();


		// Je parcours les reponses question de ce currentService
		// Si les deux questions sont identiques alors je supprime
		for (Iterator iteratorReponseQuestion = toutesLesQuestions
				.iterator(); iteratorReponseQuestion.hasNext();) {
			ReponseQuestion currentReponseQuestion = (ReponseQuestion) iteratorReponseQuestion
					.next();

			if (returnQuestions.contains(currentReponseQuestion
					.getQuestion())) {
				returnQuestions.remove(currentReponseQuestion.getQuestion());
			}
		}

		// vide
		if (returnQuestions.size() == 0) {
			//Toutes les mauvaises
			List<ReponseQuestion> toutesLesQuestionsReponduFausses = em
					.createQuery("select reponsequestion from ReponseQuestion reponsequestion where reponsequestion.joueur.joueurId = :joueurId and question.service.serviceId = :serviceId and reponsequestion.correcte=false")
					.setParameter("serviceId", service.getServiceId())
					.setParameter("joueurId", this.getJoueurId()).getResultList();
			
			//je rajoute tous les mauvaises réponses
			for (Iterator iteratorReponseQuestion = toutesLesQuestionsReponduFausses.iterator(); iteratorReponseQuestion.hasNext();) {
				ReponseQuestion currentReponseQuestion = (ReponseQuestion) iteratorReponseQuestion
						.next();
				returnQuestions.add(currentReponseQuestion.getQuestion());
			}

			// je supprime de la liste ceux trouvés avec une bonne reponse
			List<ReponseQuestion> toutesLesQuestionsReponduJUste = em.createQuery("select reponsequestion from ReponseQuestion reponsequestion where reponsequestion.joueur.joueurId = :joueurId and question.service.serviceId = :serviceId and reponsequestion.correcte=true")
					.setParameter("serviceId", service.getServiceId()).setParameter("joueurId", this.getJoueurId()).getResultList();
			
			//si elle existe deja dans la liste on supprime
			for (Iterator iteratorReponseQuestion = toutesLesQuestionsReponduJUste.iterator(); iteratorReponseQuestion.hasNext();) {
				ReponseQuestion currentReponseQuestion = (ReponseQuestion) iteratorReponseQuestion
						.next();

				// Tant que la liste la contient on la supprime : une fois par mauvaise réponse
				while (returnQuestions.contains(currentReponseQuestion.getQuestion())) {
					returnQuestions.remove(currentReponseQuestion.getQuestion());
				}
			}
			


			// Je teste si une liste est vide ?
			if (returnQuestions.size() == 0) {
				for (Iterator iteratorReponseQuestion = toutesLesQuestions
						.iterator(); iteratorReponseQuestion.hasNext();) {
					ReponseQuestion currentReponseQuestion = (ReponseQuestion) iteratorReponseQuestion
							.next();
					// One entry is added per answer, not per question, so a question answered
					// several times is drawn more often.
					returnQuestions.add(currentReponseQuestion.getQuestion());
				}
			}
		}
		return returnQuestions;
	}

	// fonction du calcul du coq : ajout du coq
	// important de séparer coq et ca
	@Transient
	public float buildCoq() {

		// Somme des indicateurs --> je ne peux pas additionner l'historique
		// d'un indicateur donc je fais par journée par la seule fonction
		// possible si je presise l'indicateur souhaité --> bon plancher ?
		float returnCoq = 0;

		// attention les autres indicateurs ne peuvent pas apparaitre ?
		// visible?
		for (Iterator iteratorIndicateur = this.getJeuDEntreprise()
				.getScenario().getIndicateurs().iterator(); iteratorIndicateur
						.hasNext();) {
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateur
					.next();

			if (currentIndicateur.isInclusDansCoq()) {
				returnCoq += getValeurCourrantIndicateurDansHistorique(
						currentIndicateur);
			}
		}

		// fix à cause des floatants
		returnCoq = Math.round(returnCoq * 10);
		returnCoq = returnCoq / 10;

		return returnCoq;
	}

	@Column(name = "coq")
	public float getCoq() {
		return coq;
	}

	public void setCoq(float coq) {
		this.coq = coq;
	}

	// construit dynamiquement la liste des possibilités d'indicateurs niveaus
	// outils
	@Transient
	private List<Indicateur> getIndicateurIntervenantDansCa() {
		List<Indicateur> returnIndicateurs = new ArrayList<Indicateur>();

		for (Iterator iteratorIndicateur = this.getJeuDEntreprise()
				.getScenario().getIndicateurs().iterator(); iteratorIndicateur
						.hasNext();) {
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateur.next();
			// Only indicators that are visible and not in the coq count towards CA.
			// getScoreAdaptation uses the same set.
			if ((currentIndicateur.getVisible()
					&& !currentIndicateur.isInclusDansCoq())) {
				returnIndicateurs.add(currentIndicateur);
			}
		}
		return returnIndicateurs;
	}

	// fonction du calcul du ca : ajout du ca
	@Transient
	public float buildCa() {
		// attention si coq inclus dans un indicateur, ca n'est jamais touché ?!

		float caInitial = this.getJeuDEntreprise().getScenario()
				.getChiffreAffaire();
		// la facon de l'inclure dans un indecateur ou ca/1000 dans amplification

		// [ERRC]: voir si le chiffre d'affaire peux se moyenner avec le CA des
		// autres participants en qu'il est idée reçue !!!

		float returnCa = caInitial;

		// moins le montant totale des outils
		boolean outilActifExist = false;
		for (Iterator iteratorOutilActif = this.getOutilsActifs().iterator(); iteratorOutilActif
				.hasNext();) {

			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();
			returnCa -= currentOutilActif.getOutil().getPrix();
			outilActifExist = true;
		}

		// The coq adjustment only applies once at least one tool is active. For example, a coq of
		// 40 adds 60.
		if (outilActifExist) {
			returnCa += 100 - this.getCoq();
		}
		// x n% (somme indicateur/nombre d'indicateur)
		float nombreIndicateurNonCoq = 0;
		float sommeIndicateurNonCoq = 0;

		List<Indicateur> returnIndicateursImpactantLeCa = getIndicateurIntervenantDansCa();
		for (Iterator iteratorIndicateurActif = returnIndicateursImpactantLeCa
				.iterator(); iteratorIndicateurActif.hasNext();) {
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateurActif
					.next();

			sommeIndicateurNonCoq += getLastValeurIndicateurDansHistorique(
					currentIndicateur);
			nombreIndicateurNonCoq++;
		}

		//on en fait une moyenne
		returnCa = (returnCa * ((sommeIndicateurNonCoq / nombreIndicateurNonCoq))) / 100;

		// les autres joueurs ?
		// la somme des Ca des autres joueurs
		// [ERRC] à voir
		// le dossier fait état de CA --> met en -10% si le CA moyen global des
		// autres participants est supérieur à son CA, et inversement
		// rechercher les autres joueurs
		// calculer leur CA
		// en faire une moyenne
		float laMoyenneCaAutreJoueurCetteJournee = moyenneCaAutreJoueurCetteJourneeOuCaInitial(
				this.getHistoriqueCa().size(), caInitial);

		// Si la moyenne des autres est superieure a mon ca je perds 10
		// pourcents, sinon je gagne 10 pourcents
		if (laMoyenneCaAutreJoueurCetteJournee > returnCa) {
			// The result keeps one decimal. Example: 456*9 = 4104, and 4104/10 = 410.4. The other
			// branch gives 456*11 = 5016, then 501.6. A tie takes the +10% branch.
			returnCa = Math.round(returnCa * 9) / 10f;
		} else {
			returnCa = Math.round(returnCa * 11) / 10f;
		}

		return returnCa;
	}

	// renvoie la moyenne du ca des autres joueurs pour cette journée, sinon la
	// valeur repere du jeu ou le ca initial
	// Remplacer moyenne par l'ancien CA ? Cas de 1 joueur
	private float moyenneCaAutreJoueurCetteJourneeOuCaInitial(int journee,
			float caInitial) {
		// journee must be at least 1, because it indexes journee - 1. Other players are counted
		// only if they already have an entry for that day, so players processed earlier in the
		// same day-end are counted.
		float nombreJoueur = 0;
		float sommeQualiteJoueur = 0;
		for (Joueur joueur : this.getJeuDEntreprise().getJoueurs()) {
			if (joueur.getJoueurId() == this.getJoueurId()) {
				// mon ca donc je ne le prend pas en compte
			} else if (joueur.getHistoriqueCa().size() >= journee) {
				sommeQualiteJoueur += joueur.getHistoriqueCa().get(journee - 1)
						.getValeur();
				nombreJoueur++;
			}
		}
		if (nombreJoueur != 0) {
			return sommeQualiteJoueur / nombreJoueur;
		}

		// pas d'historique du ca sur ce jeu d'entreprise
		if (getJeuDEntreprise().getHistoriqueCa().size() == 0) {

			// valeur brute
			return caInitial;
		} else {

			// pas encore d'historique à ce jour
			if (getJeuDEntreprise().getHistoriqueCa().size() < journee) {

				// valeur brute
				return caInitial;
			} else {

				// valeur moyenne du ca comme repere
				BorneJournaliereJeu lastBorneJournaliereJeu = getJeuDEntreprise()
						.getHistoriqueCa().get(journee - 1);

				// The midpoint of the game's min and max for that day is used as the reference.
				// For example, a min of 400 and a max of 600 give 500.
				return (float) (lastBorneJournaliereJeu.getValeurMax()
						+ lastBorneJournaliereJeu.getValeurMin()) / 2.0F;
			}
		}

	}

	private float ca;

	@Column(name = "ca")
	public float getCa() {
		return ca;
	}

	public void setCa(float ca) {
		this.ca = ca;
	}

	// fonction du calcul du score d'adaptation
	@Transient
	public float getScoreAdaptation() {
		float returnScoreAdaptation = 0;

		for (Iterator iteratorIndicateur = this.getJeuDEntreprise()
				.getScenario().getIndicateurs().iterator(); iteratorIndicateur
						.hasNext();) {

			// Attention uniquement les indicateurs actifs et non coq
			Indicateur currentIndicateur = (Indicateur) iteratorIndicateur
					.next();
			if (!currentIndicateur.isInclusDansCoq()
					&& currentIndicateur.getVisible()) {
				// An indicator with no history counts as its plancher here.
				returnScoreAdaptation += getValeurCourrantIndicateurDansHistorique(
						currentIndicateur);
			}
		}
		return returnScoreAdaptation;
	}

	public Double getScoreByOutil(Outil outil) {

		if (outil == null) {
			return new Double(0);
		}
		for (Iterator iteratorOutilActif = this.getOutilsActifs().iterator(); iteratorOutilActif
				.hasNext();) {
			OutilActif currentOutilActif = (OutilActif) iteratorOutilActif
					.next();
			if (outil.getOutilId() == currentOutilActif.getOutil().getOutilId()) {
				// Only the first active entry for the tool is used. The score is rounded to a
				// whole number.
				return new Double(Math.round(currentOutilActif
						.getScoreHabilitation()));
			}
		}
		return new Double(0);
	}

	// fonction d'ajout d'une décision d'inactivitee
	public DecisionInactivite addDecisionInactivite(int tempo) {
		DecisionInactivite decisionInactivite = new DecisionInactivite();
		decisionInactivite.setJoueur(this);
		decisionInactivite.setTempo(tempo);
		// liens
		// le joueur !! car il garde la trace !
		this.getDecisions().add(decisionInactivite);
		return (decisionInactivite);
	}

	// passage à l'étape bilan?
	@Column(name = "etape_bilan", nullable = true)
	public boolean isEtapeBilan() {
		return etapeBilan;
	}

	public void setEtapeBilan(boolean etapeBilan) {
		this.etapeBilan = etapeBilan;
	}

	// Static log
	@Logger
	private static Log log;

}
