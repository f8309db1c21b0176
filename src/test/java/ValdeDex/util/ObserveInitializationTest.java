/*
 * Checks how stored files are deployed when the server restarts on data that already exists. With
 * deployment on, the zips of questions, tools and courses are unpacked into folders named by a
 * letter and the id, and service sounds are written as .wav files. With deployment off, the
 * temporary folder stays empty until DeploiementParBash deploys one scenario on request.
 */
package ValdeDex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ValdeDex.model.Cours;
import hqel.ServeurDeTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.jboss.serveur.Serveur;
import org.junit.Test;

public class ObserveInitializationTest extends ServeurDeTest {

    /** Redemarre le serveur sur les donnees creees, le dossier temporaire vide. */
    private File redemarrer(final boolean deploiement) throws Exception {
        serveur.fermer();
        // Emptying the folder means that every file found afterwards was written by the new
        // server.
        FileUtils.cleanDirectory(serveur.getDossierTmp());
        // "update" keeps the rows built by creerScenario, which the "create" mode set in demarrer
        // would drop.
        System.setProperty("hibernate.hbm2ddl.auto", "update");
        System.setProperty("hqel.deploiement", String.valueOf(deploiement));
        serveur = new Serveur(new File("target/serveur-test"));
        return serveur.getDossierTmp();
    }

    @Test
    public void auDemarrageLesFichiersStockesSontDeployes() throws Exception {
        creerScenario();
        em.getTransaction().begin();
        em.find(Cours.class, introduction.getCoursId()).setFichier(zip("index.htm", "Sommaire", "autre.htm", "Autre", "annexe/page.htm", "Annexe"));
        em.getTransaction().commit();
        final File tmp = redemarrer(true);
        // The question zip holds only question.htm with the service name, and the tool zip holds
        // only outil.htm, yet both are read back as index.htm.
        assertEquals("Accueil", new String(Files.readAllBytes(new File(tmp, "Q" + questionAccueil.getQuestionId() + "/index.htm").toPath()), "UTF-8"));
        assertEquals("Kanban", new String(Files.readAllBytes(new File(tmp, "H" + kanban.getOutilId() + "/index.htm").toPath()), "UTF-8"));
        // une seule page d'entree, les autres pages et les sous-dossiers sans entree de dossier restent
        final File intro = new File(tmp, "C" + introduction.getCoursId());
        assertEquals("Sommaire", new String(Files.readAllBytes(new File(intro, "index.htm").toPath()), "UTF-8"));
        assertTrue(new File(intro, "autre.htm").isFile());
        assertTrue(new File(intro, "annexe/page.htm").isFile());
        // The bytes are the visit sound set in ServeurDeTest.service, written unchanged.
        assertArrayEquals("son Atelier".getBytes("UTF-8"), Files.readAllBytes(new File(tmp, "bonjour" + atelier.getServiceId() + ".wav").toPath()));
        // Once the zips are unpacked, no .zip file remains in the folder.
        assertTrue(Arrays.stream(tmp.list()).noneMatch(nom -> nom.endsWith(".zip")));
    }

    @Test
    public void leDeploiementSePasseSurDemande() throws Exception {
        creerScenario();
        // With deployment off, the restart writes nothing at all.
        assertEquals(0, redemarrer(false).list().length);
    }

    @Test
    public void unScenarioSeDeploieSeul() throws Exception {
        creerScenario();
        final File tmp = redemarrer(false);
        em = (javax.persistence.EntityManager) serveur.traiter("entityManager");
        // The target folder is set before deployer is called.
        ZipFileStructure.setDeployementPathForlderForPostEvent(tmp.getPath());
        // No scenario has the next id, so this deployment writes nothing.
        new DeploiementParBash(em, scenario.getScenarioId() + 1).deployer();
        assertEquals(0, tmp.list().length);
        new DeploiementParBash(em, scenario.getScenarioId()).deployer();
        assertTrue(new File(tmp, "C" + coursKanban.getCoursId() + "/index.htm").isFile());
        assertTrue(new File(tmp, "bonjour" + accueil.getServiceId() + ".wav").isFile());
        // Files go only into the per-item folders, never straight into the root.
        assertFalse(new File(tmp, "index.htm").exists());
    }
}
