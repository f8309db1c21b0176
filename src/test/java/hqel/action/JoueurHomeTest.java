/*
 * Drives the player dashboard component through the test server's expression calls, and checks
 * what it exposes: visitor and telephone questions, indicator values, the game clock and its
 * end-of-day computations, PNG charts, consulted courses, tool scores, per-service answer ratios,
 * dated decisions and the tutor view. Each test first builds the scenario and logs a player in. It
 * then seeds entities through the entity manager in short transactions and clears the persistence
 * context. Finally it calls wire() and reads the values the component produces, by name, in later
 * calls.
 */
package hqel.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ValdeDex.model.BorneJournaliereJeu;
import ValdeDex.model.Cours;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Service;
import ValdeDex.model.ValueObject.CoursVo;
import ValdeDex.model.ValueObject.Image;
import ValdeDex.model.ValueObject.ServiceVo;
import ValdeDex.model.jeu.Decision;
import ValdeDex.model.jeu.JeuDEntreprise;
import ValdeDex.model.jeu.Joueur;
import ValdeDex.model.jeu.OutilActif;
import ValdeDex.model.jeu.ReponseQuestion;
import ValdeDex.model.jeu.historique.HistoriqueIndicateur;
import hqel.ServeurDeTest;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JoueurHomeTest extends ServeurDeTest {

    /**
     * Id of the logged-in player, read back from the server after login; every seeding helper and
     * most assertions refer to it.
     */
    private int alice;

    /** Scenario, partie et joueuse alice connectee. */
    private void connecterAlice() throws Exception {
        creerScenario();
        connecter("alice", "mdp");
        alice = (Integer) appels("joueurId");
        // Clearing the persistence context makes later finds load fresh rows instead of entities
        // cached before the server changed them.
        em.clear();
    }

    /**
     * Goes through em.find, so it returns the managed instance when called inside an open
     * transaction, and changes made to it are flushed on commit.
     */
    private Joueur joueur(final int joueurId) {
        return em.find(Joueur.class, joueurId);
    }

    /**
     * Stores an activated tool with its qualification score for any player, in its own
     * transaction. The Outil is re-read by id so that the entity attached is managed and is not
     * the detached fixture instance.
     */
    private void outilActif(final int joueurId, final Outil outil, final double score) {
        em.getTransaction().begin();
        final OutilActif outilActif = new OutilActif();
        outilActif.setJoueur(joueur(joueurId));
        outilActif.setOutil(em.find(Outil.class, outil.getOutilId()));
        outilActif.setScoreHabilitation(score);
        em.persist(outilActif);
        em.getTransaction().commit();
        em.clear();
    }

    /**
     * Records an answer already marked complete for the logged-in player; only the correct flag
     * varies, which is what the per-service ratio counts.
     */
    private void reponse(final Question question, final boolean correcte) {
        em.getTransaction().begin();
        final ReponseQuestion reponse = new ReponseQuestion();
        reponse.setJoueur(joueur(alice));
        reponse.setQuestion(em.find(Question.class, question.getQuestionId()));
        reponse.setComplete(true);
        reponse.setCorrecte(correcte);
        em.persist(reponse);
        em.getTransaction().commit();
        em.clear();
    }

    /**
     * The byte array is wrapped twice because each ImageIO.read consumes its stream. If the bytes
     * are not a readable image, read returns null and the test fails on getWidth.
     */
    private static void assertPng(final byte[] octets, final int largeur, final int hauteur) throws Exception {
        assertEquals(largeur, ImageIO.read(new ByteArrayInputStream(octets)).getWidth());
        assertEquals(hauteur, ImageIO.read(new ByteArrayInputStream(octets)).getHeight());
    }

    @Test
    public void leTableauDeBordOuvreLaQuestionDuVisiteur() throws Exception {
        connecterAlice();
        em.getTransaction().begin();
        // Assigning a visitor question directly in the database sets up the case where wire() must
        // open a pending answer for it.
        joueur(alice).setQuestionVisiteur(em.find(Question.class, questionAccueil.getQuestionId()));
        em.getTransaction().commit();
        em.clear();
        appels("joueurHome.wire()");
        final Integer reponseId = (Integer) appels("scormReponseQuestionId");
        final ReponseQuestion reponse = em.find(ReponseQuestion.class, reponseId);
        assertEquals(alice, reponse.getJoueur().getJoueurId());
        // The answer opened by wire() is not yet complete; completion is left to the player.
        assertFalse(reponse.getComplete());
        assertEquals(accueil.getServiceId(), appels("idNumeroDeFichierSon"));
        assertEquals(true, appels("joueurHome.questionImpromptueExist"));
        assertEquals("Q" + questionAccueil.getQuestionId(), appels("joueurHome.questionVisiteurPath"));
        assertArrayEquals("image Accueil".getBytes("UTF-8"), (byte[]) appels("joueurHome.imageVisiteur"));
        // With no telephone question assigned, no per-service telephone map is published.
        assertNull(appels("questionsIdTelephoniqueByService"));
    }

    @Test
    public void leTableauDeBordDonneLesQuestionsTelephoniquesEtLesIndicateurs() throws Exception {
        connecterAlice();
        em.getTransaction().begin();
        // Only the Atelier service gets a telephone question, so Accueil must map to the -1
        // placeholder below.
        joueur(alice).getTelephoniques().add(em.find(Question.class, questionAtelier.getQuestionId()));
        em.getTransaction().commit();
        em.clear();
        appels("joueurHome.wire()");
        // -1 marks that no visitor question is pending.
        assertEquals(-1, appels("scormReponseQuestionId"));
        assertEquals(false, appels("joueurHome.questionImpromptueExist"));
        final Map<?, ?> parService = (Map<?, ?>) appels("questionsIdTelephoniqueByService");
        assertEquals(-1, parService.get(accueil.getServiceId()));
        assertEquals(questionAtelier.getQuestionId(), parService.get(atelier.getServiceId()));
        assertEquals(true, appels("questionTelephoniqueExist"));
        assertEquals(introduction.getCoursId(), ((Cours) appels("coursIntroduction")).getCoursId());
        final Map<?, ?> valeurs = (Map<?, ?>) appels("valeurIndicateurs");
        assertEquals(2, valeurs.size());
        assertEquals(10f, valeurs.get(delai));
        assertEquals(20f, valeurs.get(qualite));
        em.getTransaction().begin();
        // A history row carrying 33 for the delay indicator; after a new wire() the published
        // value is 33 and not the initial 10, so the history takes precedence.
        em.persist(new HistoriqueIndicateur(0, 33, em.find(delai.getClass(), delai.getIndicateurId()), joueur(alice)));
        em.getTransaction().commit();
        appels("joueurHome.wire()");
        assertEquals(33f, ((Map<?, ?>) appels("valeurIndicateurs")).get(delai));
    }

    @Test
    public void lHorlogeAvanceEtLaFinDeJourneeCalculeLesValeurs() throws Exception {
        connecterAlice();
        // The clock starts at 08:00 on day 1; 310 minutes of inactivity bring it to 13:10.
        assertEquals("Jour 1 08:00", appels("joueurHome.wire()", "joueurHome.horloge"));
        assertEquals("Jour 1 13:10", appels("joueurHome.instance.addDecisionInactivite(310)", "joueurHome.horloge"));
        // le cinquieme passage des 300 minutes fait venir un visiteur de l'Accueil (probabilite 100)
        em.clear();
        Joueur joueur = joueur(alice);
        assertEquals(310, joueur.getLastTempo());
        assertEquals(questionAccueil.getQuestionId(), joueur.getQuestionVisiteur().getQuestionId());
        assertTrue(joueur.getHistoriqueCoq().isEmpty());

        // Blanking the home's player id before wire() makes it reload the player. The further 290
        // minutes make 600 in total, which the test expects to roll over to day 2 at 08:00,
        // closing day 1.
        assertEquals("Jour 2 08:00", appels("joueurHome.joueurJoueurId=", "joueurHome.wire()",
                "joueurHome.instance.addDecisionInactivite(290)", "joueurHome.horloge"));
        em.clear();
        joueur = joueur(alice);
        assertEquals(600, joueur.getLastTempo());
        // One history entry per day: the day-1 close adds the second one.
        assertEquals(2, joueur.getHistorique().size());
        assertEquals(10f, joueur.getHistoriqueCoq().get(0).getValeur(), 0);
        assertEquals(1000f, joueur.getHistoriqueCa().get(0).getValeur(), 0);
        assertEquals(10f, joueur.getCoq(), 0);
        // ca : 1000 * Qualite 20 % = 200, sous la moyenne de reference 1000 : moins 10 %
        assertEquals(180f, joueur.getCa(), 0);
        final JeuDEntreprise partie = joueur.getJeuDEntreprise();
        assertEquals(1, partie.getHistoriqueCoq().size());
        final BorneJournaliereJeu borneCa = partie.getHistoriqueCa().get(0);
        assertEquals(180, borneCa.getValeurMin(), 0);
        // The scenario-wide bounds are checked as ranges because only the minimum, 180, is pinned
        // exactly.
        assertTrue(borneCa.getValeurMax() >= 1000 && borneCa.getValeurMax() <= 1100);
        final BorneJournaliereJeu borneCoq = partie.getHistoriqueCoq().get(0);
        assertTrue(borneCoq.getValeurMin() >= 9 && borneCoq.getValeurMin() <= 10 && borneCoq.getValeurMax() >= 10 && borneCoq.getValeurMax() <= 11);
    }

    @Test
    public void lesGraphiquesSontDesImagesPng() throws Exception {
        connecterAlice();
        // 600 minutes closes a full day, so there is history to chart.
        appels("joueurHome.wire()", "joueurHome.instance.addDecisionInactivite(600)", "joueurHome.horloge");
        // wire() is called again so the charts are built from the closed day; the history charts
        // are 500 by 300, the same as the indicator chart.
        assertPng((byte[]) appels("joueurHome.wire()", "joueurHome.graphiqueIndicateurDansCoq"), 500, 300);
        assertPng((byte[]) appels("joueurHome.graphiqueHistoriqueCoq"), 500, 300);
        assertPng((byte[]) appels("joueurHome.graphiqueHistoriqueCa"), 500, 300);
        final List<?> coq = (List<?>) appels("joueurHome.wire()", "joueurHome.graphismeCoq");
        assertEquals(1, coq.size());
        // Each history item is a smaller 200 by 150 image, and one closed day gives one item.
        assertPng(((Image) coq.get(0)).getImage(), 200, 150);
        assertEquals(1, ((List<?>) appels("joueurHome.wire()", "joueurHome.graphismeCa")).size());
    }

    @Test
    public void lesCoursConsultesEtNonConsultes() throws Exception {
        connecterAlice();
        // The same course is consulted twice, and the course list below still holds two entries,
        // so a repeat consultation adds no course.
        appels("coursCoursId=" + coursKanban.getCoursId(), "consultationCours.wire()", "consultationCours.wire()");
        final List<?> tous = (List<?>) appels("joueurHome.wire()", "joueurHome.coursList");
        assertEquals(2, tous.size());
        final Map<?, ?> consultes = (Map<?, ?>) appels("consultationCoursDuJoueur");
        assertEquals(true, consultes.get(coursKanban));
        // Courses never consulted are present in the map with false, not missing.
        assertEquals(false, consultes.get(introduction));
        assertEquals(Arrays.asList(coursKanban), appels("joueurHome.coursConsulteList"));
        assertEquals(Arrays.asList(introduction), appels("joueurHome.coursNonConsulteList"));
        @SuppressWarnings("unchecked")
        final List<CoursVo> noms = (List<CoursVo>) appels("joueurHome.listCours");
        assertEquals("Introduction", noms.get(0).getNom());
        // listCours is ordered with Introduction first and the Kanban course second.
        assertEquals(coursKanban.getCoursId(), noms.get(1).getCoursId());
    }

    @Test
    public void lesOutilsEtLeursScores() throws Exception {
        connecterAlice();
        // 80.4 is stored, but 80.0 is expected back below, so the scores map does not return the
        // raw stored value.
        outilActif(alice, kanban, 80.4);
        appels("joueurHome.wire()", "joueurHome.outilsList");
        final Map<?, ?> scores = (Map<?, ?>) appels("scoreParOutilsDuJoueur");
        assertEquals(2, scores.size());
        // les outils du test sont d'autres instances que les cles de la table
        assertEquals(80.0, scores.get(kanban));
        // A tool with no activation for the player scores 0.0 and still appears, which gives two
        // entries.
        assertEquals(0.0, scores.get(cinqS));
        // With only one tool activated, the review stage is not reached.
        assertEquals(false, appels("joueurHome.instance.etapeBilan"));
        assertEquals(Arrays.asList(kanban), appels("joueurHome.outilsHabilitesList"));

        connecter("bob", "mdp");
        final int bob = (Integer) appels("joueurId");
        outilActif(bob, kanban, 30);
        outilActif(alice, cinqS, 40);
        // After the second login, the session player id is set back to the first player and the
        // home is reset and rewired, so the activations just added are read.
        appels("joueurId=" + alice, "joueurHome.joueurJoueurId=", "joueurHome.wire()", "joueurHome.outilsList");
        // Both tools are now activated for the first player, and the review stage is reached.
        assertEquals(true, appels("joueurHome.instance.etapeBilan"));
        assertEquals(Arrays.asList(kanban, cinqS), appels("joueurHome.getOutilsHabilitesScoreBeetwenList(0, 100)"));
        // Both bounds are inclusive going by these numbers: 40 is in [40, 79], while 80 falls
        // outside it.
        assertEquals(Arrays.asList(cinqS), appels("joueurHome.getOutilsHabilitesScoreBeetwenList(40, 79)"));
        appels("outilHome.outilOutilId=" + kanban.getOutilId());
        // Max and min are taken over all players of the game: 80 from the first player, 30 from
        // the second.
        assertEquals(80.0, appels("joueurHome.getOutilScoreMax(outilHome.instance)"));
        assertEquals(30.0, appels("joueurHome.getOutilScoreMin(outilHome.instance)"));
    }

    @Test
    public void lesQuestionsEtLeRatioDeBonnesReponsesParService() throws Exception {
        connecterAlice();
        reponse(questionAccueil, true);
        reponse(questionAccueil, true);
        reponse(questionAccueil, false);
        reponse(questionAtelier, true);
        em.getTransaction().begin();
        joueur(alice).getTelephoniques().add(em.find(Question.class, questionAtelier.getQuestionId()));
        em.getTransaction().commit();
        em.clear();
        appels("joueurHome.wire()");
        @SuppressWarnings("unchecked")
        final List<Service> services = (List<Service>) appels("joueurHome.listReponseQuestion");
        assertEquals("Accueil", services.get(0).getNom());
        assertEquals("Atelier", services.get(1).getNom());
        final Map<?, ?> ratios = (Map<?, ?>) appels("scoreParServiceQuestionImpromptue");
        // Accueil has 2 correct answers out of 3, giving 2/3; Atelier has 1 out of 1, giving 1.
        assertEquals(2f / 3, (Float) ratios.get(services.get(0)), 1e-6);
        assertEquals(1f, ratios.get(services.get(1)));
        assertEquals(services, appels("joueurHome.questionsTelephoniqueServiceList"));
        final Map<?, ?> parService = (Map<?, ?>) appels("questionsIdTelephoniqueService");
        // The service map is keyed by Service entities, with -1 where no telephone question is
        // pending.
        assertEquals(-1, parService.get(services.get(0)));
        assertEquals(questionAtelier.getQuestionId(), parService.get(services.get(1)));
        @SuppressWarnings("unchecked")
        final List<ServiceVo> listServices = (List<ServiceVo>) appels("joueurHome.listServices");
        assertEquals(2, listServices.size());
        // With no visitor question assigned, the visitor path and telephone service are null.
        assertNull(appels("joueurHome.questionVisiteurPath"));
        assertNull(appels("joueurHome.telephoneService()"));
        assertEquals(false, appels("joueurHome.questionImpromptueExist"));
    }

    @Test
    public void lesDecisionsAvecLeurHeure() throws Exception {
        connecterAlice();
        appels("coursCoursId=" + coursKanban.getCoursId(), "consultationCours.wire()");
        // Kanban consultation, then 30 minutes of inactivity, then the introduction consultation,
        // in that order.
        appels("joueurHome.wire()", "joueurHome.instance.addDecisionInactivite(30)", "joueurHome.horloge");
        appels("coursCoursId=" + introduction.getCoursId(), "consultationCours.wire()");
        em.clear();
        appels("joueurHome.joueurJoueurId=", "joueurHome.wire()");
        // Three decisions in all: two consultations and one inactivity; tempoAndDecisionsList
        // keeps only the two consultations.
        assertEquals(3, ((List<?>) appels("joueurHome.decisionsList")).size());
        @SuppressWarnings("unchecked")
        final List<Decision> consultations = (List<Decision>) appels("joueurHome.tempoAndDecisionsList");
        assertEquals(2, consultations.size());
        final Map<?, ?> heures = (Map<?, ?>) appels("tempoByDecisionsList");
        // The hours imply 10 minutes per consultation: 08:10 after the first, plus 30 idle and 10
        // more gives 08:50, and a tempo of 10 + 30 + 10 = 50.
        assertEquals("Jour 1 08:10", heures.get(consultations.get(0).getDecisionId()));
        assertEquals("Jour 1 08:50", heures.get(consultations.get(1).getDecisionId()));
        assertEquals(50, appels("joueurHome.tempo"));
        assertEquals(30, appels("joueurHome.tempsFrequenceInactivite"));
    }

    @Test
    public void leTuteurSuitUnJoueur() throws Exception {
        connecterAlice();
        appels("identity.username=tuteur", "identity.password=<TUTEUR_PASSWORD>", "authenticator.authenticate()",
                "joueurHome.joueurJoueurId=" + alice, "joueurHome.wireTuteur()");
        assertEquals(2, ((Map<?, ?>) appels("valeurIndicateurs")).size());
        // The player id is set again before each wireTuteur() call.
        assertPng((byte[]) appels("joueurHome.joueurJoueurId=" + alice, "joueurHome.wireTuteur()", "joueurHome.graphiqueIndicateurDansCoq"), 500, 300);
        assertNotNull(appels("joueurHome.graphiqueHistoriqueCoq"));
    }
}
