/*
 * Round-trips a built scenario through the scenario component's export, import and duplicate
 * actions, and compares the results field by field. decrire renders a scenario as text without
 * ids. Files are shown by size and hash, and all lines but the header are sorted, so two scenarios
 * match when their content matches even if ids and list order differ. Further tests check that
 * absent files and a missing introduction travel as null, that an archive lacking its question
 * file is refused without adding a scenario, that a copied long name is cut to 30 characters, and
 * that files are deployed to the temporary folder.
 */
package hqel.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ValdeDex.model.BorneJournaliere;
import ValdeDex.model.Cours;
import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Scenario;
import ValdeDex.model.Service;
import hqel.ServeurDeTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ScenarioHomeTest extends ServeurDeTest {

    /**
     * Length plus Arrays.hashCode fingerprints the bytes, and "aucun" stands for null, so an
     * absent file and an empty one render differently.
     */
    private static String octets(final byte[] fichier) {
        return fichier == null ? "aucun" : fichier.length + "#" + Arrays.hashCode(fichier);
    }

    /**
     * Sorts the caller's list in place; the trailing newline keeps the join of the header and the
     * lines regular.
     */
    private static String trie(final List<String> lignes) {
        Collections.sort(lignes);
        return String.join("\n", lignes) + "\n";
    }

    /** Tout ce qu'un scenario tient, champ par champ et lien par lien, sans les identifiants. */
    private String decrire(final int scenarioId, final boolean avecSons) {
        // The header line holds the scenario's scalar settings and stays unsorted, before the
        // sorted child lines.
        final Scenario scenario = em.find(Scenario.class, scenarioId);
        final StringBuilder texte = new StringBuilder(scenario.getTempsFrequenceInactivite() + " " + scenario.getTempsReponseQuestion()
                + " " + scenario.getChiffreAffaire() + " " + scenario.getCoqInitial() + " intro " + scenario.getCoursIntroduction().getNom() + "\n");
        final List<String> lignes = new ArrayList<String>();
        for (final Service service : scenario.getServices()) {
            lignes.add("service " + service.getNom() + " " + service.getProbabiliteQuestionTelephonique() + " " + service.getProbabiliteQuestionVisite()
                    + " " + octets(service.getImageFond()) + " " + octets(service.getImageVisite()) + " " + (avecSons ? octets(service.getSonVisite()) : ""));
            for (final Question question : service.getQuestions()) {
                lignes.add("question " + service.getNom() + " " + question.getOutil().getNom() + " " + question.getGenerale() + " " + octets(question.getFichier()));
            }
        }
        for (final Outil outil : scenario.getOutils()) {
            lignes.add("outil " + outil.getNom() + " " + outil.getCoutMiseEnPlace() + " " + outil.getTempsActivation() + " " + outil.getPrix()
                    + " " + octets(outil.getFichier()) + " " + outil.getCourses().stream().map(Cours::getNom).collect(Collectors.toCollection(TreeSet::new))
                    + " " + outil.getQuestions().size());
            for (final Impactoutilindicateur impact : outil.getImpactoutilindicateurs()) {
                lignes.add("impact " + outil.getNom() + " " + impact.getIndicateur().getNom() + " " + impact.getImpact());
            }
        }
        for (final Indicateur i : scenario.getIndicateurs()) {
            lignes.add("indicateur " + i.getNom() + " " + i.getPlancher() + " " + i.getObjectif() + " " + i.getMini() + " " + i.getMaxi() + " "
                    + i.getVisible() + " " + i.isInclusDansCoq() + " " + i.getImpactoutilindicateurs().size());
        }
        for (final Cours cours : scenario.getCourses()) {
            lignes.add("cours " + cours.getNom() + " " + cours.getTempsConsultation() + " " + octets(cours.getFichier()));
        }
        for (final BorneJournaliere borne : scenario.getHistoriqueCoq()) {
            lignes.add("coq " + borne.getPosition() + " " + borne.getValeurMin() + " " + borne.getValeurMax() + " " + borne.getNature());
        }
        for (final BorneJournaliere borne : scenario.getHistoriqueCa()) {
            lignes.add("ca " + borne.getPosition() + " " + borne.getValeurMin() + " " + borne.getValeurMax() + " " + borne.getNature());
        }
        return texte + trie(lignes);
    }

    private File exporter() throws Exception {
        // The export action returns a file name, resolved here against the server's temporary
        // folder.
        return new File(serveur.getDossierTmp(), (String) appels("scenarioHome.scenarioScenarioId=" + scenario.getScenarioId(), "scenarioHome.exporter()"));
    }

    private int importer(final File zip) throws Exception {
        // The context is cleared first, so the import does not run against entities cached by the
        // test.
        em.clear();
        return (Integer) appels("scenarioHome.fichierImportation=@" + zip.getPath(), "scenarioHome.importer()");
    }

    @Test
    public void unScenarioExporteEtImporteEstLeMeme() throws Exception {
        creerScenario();
        final File zip = exporter();
        try (ZipFile entrees = new ZipFile(zip)) {
            final List<String> noms = entrees.stream().map(e -> e.getName()).collect(Collectors.toList());
            assertTrue(noms.containsAll(Arrays.asList("Scenario.hqel", "Service.hqel", "Outil.hqel", "Indicateur.hqel", "Cours.hqel",
                    "HistoriqueCoq.hqel", "HistoriqueCa.hqel", "Question.hqel", "ImpactOutilIndicateur.hqel", "Outils_Cours.hqel",
                    "Cours_" + coursKanban.getCoursId() + ".fichier", "Question_" + questionAtelier.getQuestionId() + ".fichier")));
            // All entries sit at the archive root, with no folder paths.
            assertTrue(noms.stream().noneMatch(nom -> nom.contains("/")));
        }
        assertEquals(zip.getParentFile().getAbsoluteFile(), new File(serveur.getDossierTmp(), zip.getParentFile().getName()).getAbsoluteFile());
        // The archive sits in its own subfolder of the temporary folder, and that folder holds
        // nothing else.
        assertEquals(1, zip.getParentFile().list().length);

        final int importeId = importer(zip);
        assertNotEquals(scenario.getScenarioId(), importeId);
        em.clear();
        assertEquals("Usine", em.find(Scenario.class, importeId).getNom());
        // Same description with sounds, even though every id differs.
        assertEquals(decrire(scenario.getScenarioId(), true), decrire(importeId, true));
        // les fichiers du nouveau scenario sont deployes
        final Scenario importe = em.find(Scenario.class, importeId);
        final File tmp = serveur.getDossierTmp();
        // Importing also deploys files: Q<id> and C<id> folders with an index.htm, and
        // bonjour<serviceId>.wav holding the service's sound bytes.
        assertTrue(new File(tmp, "Q" + importe.getServices().get(0).getQuestions().get(0).getQuestionId() + "/index.htm").isFile());
        assertTrue(new File(tmp, "C" + importe.getCoursIntroduction().getCoursId() + "/index.htm").isFile());
        assertArrayEquals("son Accueil".getBytes("UTF-8"), Files.readAllBytes(new File(tmp, "bonjour" + importe.getServices().get(0).getServiceId() + ".wav").toPath()));
    }

    @Test
    public void lesFichiersAbsentsVoyagentCommeNull() throws Exception {
        creerScenario();
        em.getTransaction().begin();
        final Scenario sansIntro = em.find(Scenario.class, scenario.getScenarioId());
        sansIntro.setCoursIntroduction(null);
        // Both a null introduction and a null sound must survive export and import.
        sansIntro.getServices().get(0).setSonVisite(null);
        em.getTransaction().commit();
        em.clear();
        final File zip = exporter();
        final int importeId = importer(zip);
        em.clear();
        final Scenario importe = em.find(Scenario.class, importeId);
        // Clearing the introduction only drops the reference: both courses are still in the
        // scenario.
        assertEquals(2, importe.getCourses().size());
        assertEquals(null, importe.getServices().get(0).getSonVisite());
        assertEquals(null, importe.getCoursIntroduction());
    }

    @Test
    public void unZipSansFichierDeQuestionsNEstPasImporte() throws Exception {
        creerScenario();
        final File incomplet = new File("target/incomplet.zip");
        try (ZipFile entrees = new ZipFile(exporter()); ZipOutputStream sortie = new ZipOutputStream(new FileOutputStream(incomplet))) {
            // The copy keeps every entry except Question.hqel.
            for (final ZipEntry entree : Collections.list(entrees.entries())) {
                if (!"Question.hqel".equals(entree.getName())) {
                    sortie.putNextEntry(new ZipEntry(entree.getName()));
                    sortie.write(entrees.getInputStream(entree).readAllBytes());
                }
            }
        }
        try {
            importer(incomplet);
            fail();
        } catch (final Exception e) {
            // The exception is unwrapped to its deepest cause, which must be a
            // FileNotFoundException.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof FileNotFoundException);
        }
        // JPQL count returns a Long. Still one scenario, so the failed import left none behind.
        assertEquals(1L, em.createQuery("select count(s) from Scenario s").getSingleResult());
    }

    @Test
    public void unScenarioSansIntroductionAuNomLongSeDuplique() throws Exception {
        creerScenario();
        em.getTransaction().begin();
        final Scenario long30 = em.find(Scenario.class, scenario.getScenarioId());
        // A 30-character name: "Copie de " (9) plus the name would be 39, and the copy keeps the
        // first 30 characters.
        long30.setNom("Usine de montage du Nord-Est 2");
        long30.setCoursIntroduction(null);
        em.getTransaction().commit();
        em.clear();
        final int copieId = (Integer) appels("scenarioHome.scenarioScenarioId=" + scenario.getScenarioId(), "scenarioHome.dupliquer()");
        em.clear();
        final Scenario copie = em.find(Scenario.class, copieId);
        assertEquals("Copie de Usine de montage du N", copie.getNom());
        assertEquals(null, copie.getCoursIntroduction());
        assertEquals(2, copie.getCourses().size());
    }

    @Test
    public void unScenarioDuplique() throws Exception {
        creerScenario();
        final int copieId = (Integer) appels("scenarioHome.scenarioScenarioId=" + scenario.getScenarioId(), "scenarioHome.dupliquer()");
        em.clear();
        assertEquals("Copie de Usine", em.find(Scenario.class, copieId).getNom());
        // Compared without sounds, since avecSons is false.
        assertEquals(decrire(scenario.getScenarioId(), false), decrire(copieId, false));
        final Outil outil = em.find(Scenario.class, copieId).getOutils().get(0);
        // The copied tool has its own H<outilId> folder deployed.
        assertTrue(new File(serveur.getDossierTmp(), "H" + outil.getOutilId() + "/index.htm").isFile());
    }
}
