/*
 * Follows a course through coursHome. Persisting from an uploaded zip unpacks it into the C+id
 * folder, each update replaces what is in the folder, and remove unlinks the course from its tools
 * and its scenario. coursList searches by the start of the name, ignoring case.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ValdeDex.model.Cours;
import ValdeDex.model.Outil;
import ValdeDex.model.Scenario;
import hqel.ServeurDeTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class CoursHomeTest extends ServeurDeTest {

    @Test
    public void unCoursEstEnregistreDezippeModifieEtSupprime() throws Exception {
        creerScenario();
        final File zip = new File("target/cours-test.zip");
        // The zip is written to disk and handed to coursHome by its path, after a leading @.
        Files.write(zip.toPath(), zip("lecon.htm", "Lecon un"));
        appels("scenarioHome.scenarioScenarioId=" + scenario.getScenarioId(), "coursHome.instance.nom=Qualite totale",
                "coursHome.instance.fichier=@" + zip.getPath(), "coursHome.wire()", "coursHome.persist()");
        final Integer coursId = (Integer) appels("coursHome.coursCoursId");
        final File dossier = new File(serveur.getDossierTmp(), "C" + coursId);
        // The single page lecon.htm is deployed as index.htm.
        assertEquals("Lecon un", new String(Files.readAllBytes(new File(dossier, "index.htm").toPath()), "UTF-8"));
        assertEquals(scenario.getScenarioId(), em.createQuery("select c.scenario.scenarioId from Cours c where c.coursId = :id")
                .setParameter("id", coursId).getSingleResult());

        Files.write(zip.toPath(), zip("index.html", "Lecon deux"));
        appels("coursHome.instance.fichier=@" + zip.getPath(), "coursHome.update()");
        // A page that is already named index.html keeps that name.
        assertEquals("Lecon deux", new String(Files.readAllBytes(new File(dossier, "index.html").toPath()), "UTF-8"));
        // The index.htm from the previous upload is gone, so an update clears the folder before
        // unpacking.
        assertFalse(new File(dossier, "index.htm").exists());
        Files.write(zip.toPath(), zip("lecon.htm", "Lecon trois", "images/schema.txt", "Schema"));
        appels("coursHome.instance.fichier=@" + zip.getPath(), "coursHome.update()");
        // With a subfolder present, the single page at the top still becomes index.htm, and the
        // subfolder is kept.
        assertEquals("Lecon trois", new String(Files.readAllBytes(new File(dossier, "index.htm").toPath()), "UTF-8"));
        assertTrue(new File(dossier, "images/schema.txt").isFile());

        // Both sides of the link to Kanban are set before removal, so the removal itself must
        // break the link.
        appels("outilHome.outilOutilId=" + kanban.getOutilId(), "outilHome.instance.courses.add(coursHome.instance)",
                "coursHome.instance.outils.add(outilHome.instance)", "coursHome.remove()");
        em.clear();
        assertNull(em.find(Cours.class, coursId));
        assertFalse(em.find(Outil.class, kanban.getOutilId()).getCourses().stream().anyMatch(c -> c.getCoursId() == coursId));
        // The scenario is back to the two courses made by creerScenario.
        assertEquals(2, em.find(Scenario.class, scenario.getScenarioId()).getCourses().size());
    }

    @Test
    public void laRechercheParDebutDeNomIgnoreLaCasse() throws Exception {
        creerScenario();
        assertEquals(2, ((List<?>) appels("coursList.resultList")).size());
        // "kANB" matches "Kanban avance" whatever the case, and "Introduction" does not match.
        final List<?> trouves = (List<?>) appels("coursList.cours.nom=kANB", "coursList.resultList");
        assertEquals(1, trouves.size());
        assertEquals("Kanban avance", ((Cours) trouves.get(0)).getNom());
        // "Avance" appears inside a name but not at its start, so nothing is found.
        assertTrue(((List<?>) appels("coursList.cours.nom=Avance", "coursList.resultList")).isEmpty());
    }
}
