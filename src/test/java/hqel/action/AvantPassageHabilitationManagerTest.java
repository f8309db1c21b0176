/*
 * Checks what is shown before a tool's qualification: the courses linked to the tool, its name,
 * and the selected player's most recent score. The score helper persists, in its own transaction,
 * an OutilActif for Kanban with the given score.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ValdeDex.model.Outil;
import ValdeDex.model.ValueObject.CoursVo;
import ValdeDex.model.jeu.Joueur;
import ValdeDex.model.jeu.OutilActif;
import hqel.ServeurDeTest;

import java.util.List;

import org.junit.Test;

public class AvantPassageHabilitationManagerTest extends ServeurDeTest {

    private void score(final int joueurId, final double score) {
        em.getTransaction().begin();
        final OutilActif outilActif = new OutilActif();
        outilActif.setJoueur(em.find(Joueur.class, joueurId));
        outilActif.setOutil(em.find(Outil.class, kanban.getOutilId()));
        outilActif.setScoreHabilitation(score);
        em.persist(outilActif);
        em.getTransaction().commit();
    }

    @Test
    public void avantLHabilitationLesCoursLeNomEtLeDernierScoreDeLOutil() throws Exception {
        creerScenario();
        connecter("alice", "mdp");
        @SuppressWarnings("unchecked")
        final List<CoursVo> cours = (List<CoursVo>) appels("outilOutilId=" + kanban.getOutilId(), "listCoursPourCetOutil");
        // coursKanban is the only course linked to Kanban in the scenario.
        assertEquals(1, cours.size());
        assertEquals("Kanban avance", cours.get(0).getNom());
        assertEquals("Kanban", appels("nomOutil"));
        // The score is null until the player has an OutilActif for the tool.
        assertNull(appels("scoreOutilActif"));
        final int alice = (Integer) appels("joueurId");
        score(alice, 30);
        score(alice, 70);
        connecter("bob", "mdp");
        score((Integer) appels("joueurId"), 90);
        // Alice's later score, 70, is returned, not her earlier 30 and not Bob's 90.
        assertEquals(70.0, appels("joueurId=" + alice, "scoreOutilActif"));
    }
}
