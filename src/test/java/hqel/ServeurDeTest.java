/*
 * Base class for the server tests. Before each test it starts a Serveur on hqel_test with the
 * schema recreated, and it closes the server after the test. Subclasses build the "Usine" scenario
 * with creerScenario, then drive the server with appels and connecter, which pass strings to
 * serveur.traiter one after another. The protected fields keep the detached scenario entities so
 * that tests can reuse their ids. zip makes the file contents stored on services, tools, questions
 * and courses.
 */
package hqel;

import ValdeDex.model.BorneJournaliere;
import ValdeDex.model.Cours;
import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Scenario;
import ValdeDex.model.Service;
import ValdeDex.model.jeu.JeuDEntreprise;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;

import org.jboss.serveur.Serveur;
import org.junit.After;
import org.junit.Before;

/**
 * Demarre le serveur de remplacement sur la base hqel_test (videe a chaque demarrage) et
 * construit un scenario complet et une partie demarree.
 */
public abstract class ServeurDeTest {

    // la base videe ne connait pas encore les contraintes que "create" commence par supprimer
    private static final Logger SCHEMA = Logger.getLogger("org.hibernate.tool.schema");

    protected Serveur serveur;
    protected EntityManager em;
    protected Scenario scenario;
    protected Service accueil, atelier;
    protected Outil kanban, cinqS;
    protected Question questionAccueil, questionAtelier;
    protected Indicateur delai, qualite, amplification;
    protected Cours introduction, coursKanban;
    protected JeuDEntreprise jeu;

    @Before
    public void demarrer() throws Exception {
        SCHEMA.setLevel(Level.OFF);
        // The properties are set before the Serveur is built, in the same order
        // ObserveInitializationTest uses when it restarts.
        System.setProperty("javax.persistence.jdbc.url", "jdbc:mariadb://localhost:3306/hqel_test");
        System.setProperty("hibernate.hbm2ddl.auto", "create");
        // deploiement() returns false here, so a test starts with nothing deployed unless a
        // subclass overrides it.
        System.setProperty("hqel.deploiement", String.valueOf(deploiement()));
        serveur = new Serveur(new File("target/serveur-test"));
        em = (EntityManager) serveur.traiter("entityManager");
    }

    @After
    public void arreter() {
        serveur.fermer();
    }

    protected boolean deploiement() {
        return false;
    }

    /** Les arguments dans l'ordre, comme une page ; renvoie le resultat du dernier. */
    protected Object appels(final String... arguments) throws Exception {
        // With no arguments, the result is null.
        Object resultat = null;
        for (final String argument : arguments) {
            resultat = serveur.traiter(argument);
        }
        return resultat;
    }

    /** Connexion d'un joueur a la partie, comme la page de connexion. */
    protected Object connecter(final String nom, final String motDePasse) throws Exception {
        // The game is named by its id, so creerScenario must run first to set jeu.
        return appels("identity.username=" + nom, "identity.password=" + motDePasse,
                "jeuDEntreprise=JeuDEntreprise:" + jeu.getJeuDEntrepriseId(), "authenticator.authenticate()");
    }

    /** Un zip des entrees donnees par paires nom, contenu. */
    protected static byte[] zip(final String... nomsEtContenus) throws IOException {
        final ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            // Arguments come in name and content pairs, so their count must be even. An odd count
            // makes nomsEtContenus[i + 1] go past the end of the array.
            for (int i = 0; i < nomsEtContenus.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nomsEtContenus[i]));
                // Contents are encoded in UTF-8. The tests read them back with the same charset.
                zip.write(nomsEtContenus[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The bytes are taken after the try block, once the ZipOutputStream has been closed and
        // the archive finished.
        return octets.toByteArray();
    }

    /**
     * Scenario "Usine" : deux services (Accueil visite a 100 %, Atelier sans question impromptue),
     * deux outils avec une question chacun, trois indicateurs dont l'Amplification, des impacts,
     * deux cours (dont l'introduction), des bornes ; une partie demarree. Les entites sont ensuite
     * detachees, comme a la requete suivante.
     */
    protected void creerScenario() throws Exception {
        // The whole scenario is persisted in one transaction.
        em.getTransaction().begin();
        scenario = new Scenario();
        scenario.setNom("Usine");
        scenario.setTempsFrequenceInactivite(30);
        scenario.setTempsReponseQuestion(5);
        scenario.setChiffreAffaire(1000);
        scenario.setCoqInitial(50);
        em.persist(scenario);
        // The arguments are the telephone and visit probabilities: 0 and 100 for Accueil, 0 and 0
        // for Atelier.
        accueil = service("Accueil", 0, 100);
        atelier = service("Atelier", 0, 0);
        kanban = outil("Kanban", 100);
        cinqS = outil("5S", 50);
        questionAccueil = question(accueil, kanban);
        questionAtelier = question(atelier, cinqS);
        // The arguments are visible, in COQ, plancher and objectif. Delai is the only indicator in
        // the COQ, and Amplification is the only one not visible.
        delai = indicateur("Delai", true, true, 10, 60);
        qualite = indicateur("Qualite", true, false, 20, 80);
        amplification = indicateur("Amplification", false, false, 100, 200);
        // Kanban gets two impacts and 5S gets one, three in total. Only the Kanban to Delai impact
        // has the value 2.
        impact(kanban, delai, 2);
        impact(cinqS, qualite, 1);
        impact(kanban, amplification, 1);
        introduction = cours("Introduction");
        coursKanban = cours("Kanban avance");
        // Both sides of the course and tool link are set, so the objects in memory match what is
        // stored.
        kanban.getCourses().add(coursKanban);
        coursKanban.getOutils().add(kanban);
        scenario.setCoursIntroduction(introduction);
        // Nature 1 gives a COQ bound of 40 to 60, around coqInitial 50. Nature 2 gives a CA bound
        // of 900 to 1100, around chiffreAffaire 1000. Both are at position 1.
        borne(1, 1, 40, 60);
        borne(1, 2, 900, 1100);
        jeu = new JeuDEntreprise();
        jeu.setScenario(scenario);
        // The game is started so that new players can connect. AuthenticatorTest shows that a
        // stopped game refuses new names.
        jeu.setDemarrage(true);
        scenario.getJeuxDEntreprises().add(jeu);
        em.persist(jeu);
        em.getTransaction().commit();
        // Clearing detaches every entity, as at the next request. The fields are then used only
        // for their ids and values.
        em.clear();
    }

    private Service service(final String nom, final int telephone, final int visite) throws IOException {
        final Service service = new Service();
        service.setNom(nom);
        service.setScenario(scenario);
        service.setProbabiliteQuestionTelephonique(telephone);
        service.setProbabiliteQuestionVisite(visite);
        // The background image is stored as a zip. The visit image and the visit sound are plain
        // bytes, and the sound is what deployment writes as a .wav file.
        service.setImageFond(zip("fond.txt", nom));
        service.setImageVisite(("image " + nom).getBytes(StandardCharsets.UTF_8));
        service.setSonVisite(("son " + nom).getBytes(StandardCharsets.UTF_8));
        scenario.getServices().add(service);
        em.persist(service);
        return service;
    }

    private Outil outil(final String nom, final float prix) throws IOException {
        final Outil outil = new Outil();
        outil.setNom(nom);
        outil.setScenario(scenario);
        outil.setPrix(prix);
        outil.setFichier(zip("outil.htm", nom));
        scenario.getOutils().add(outil);
        em.persist(outil);
        return outil;
    }

    private Question question(final Service service, final Outil outil) throws IOException {
        // The question page holds the service name. That is why the deployed question for Accueil
        // reads "Accueil".
        final Question question = new Question(0, service, outil, zip("question.htm", service.getNom()), false);
        service.getQuestions().add(question);
        outil.getQuestions().add(question);
        em.persist(question);
        return question;
    }

    private Indicateur indicateur(final String nom, final boolean visible, final boolean coq, final float plancher, final float objectif) {
        final Indicateur indicateur = new Indicateur();
        indicateur.setNom(nom);
        indicateur.setScenario(scenario);
        indicateur.setVisible(visible);
        indicateur.setInclusDansCoq(coq);
        indicateur.setPlancher(plancher);
        indicateur.setObjectif(objectif);
        // Every indicator gets the range 0 to 100, whatever its plancher and objectif.
        indicateur.setMini(0);
        indicateur.setMaxi(100);
        scenario.getIndicateurs().add(indicateur);
        em.persist(indicateur);
        return indicateur;
    }

    private void impact(final Outil outil, final Indicateur indicateur, final float valeur) {
        final Impactoutilindicateur impact = new Impactoutilindicateur(0, outil, indicateur, valeur);
        outil.getImpactoutilindicateurs().add(impact);
        indicateur.getImpactoutilindicateurs().add(impact);
        em.persist(impact);
    }

    private Cours cours(final String nom) throws IOException {
        final Cours cours = new Cours();
        cours.setNom(nom);
        cours.setScenario(scenario);
        cours.setFichier(zip("page.htm", nom));
        scenario.getCourses().add(cours);
        em.persist(cours);
        return cours;
    }

    private void borne(final int position, final int nature, final double min, final double max) {
        // The constructor takes max before min.
        final BorneJournaliere borne = new BorneJournaliere(0, max, min, position, nature, scenario);
        (nature == 1 ? scenario.getHistoriqueCoq() : scenario.getHistoriqueCa()).add(borne);
        em.persist(borne);
    }
}
