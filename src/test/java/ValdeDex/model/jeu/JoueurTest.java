/*
 * Exercises Joueur on the shared "Usine" scenario, with a player created through connecter. One
 * test records three kinds of decisions in a transaction, rereads the player from a cleared entity
 * manager, and checks the decision list, the summed tempo and the XML with escaped characters. The
 * other checks that the adaptation score follows the player's indicator history.
 */
package ValdeDex.model.jeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ValdeDex.model.Cours;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.jeu.historique.HistoriqueIndicateur;
import hqel.ServeurDeTest;

import java.util.List;

import org.junit.Test;

public class JoueurTest extends ServeurDeTest {

    @Test
    public void lesDecisionsSontEnregistreesAvecLeJoueurEtEcritesEnXml() throws Exception {
        creerScenario();
        // The name holds an apostrophe and the three XML special characters, so the expected XML
        // below shows how each one is escaped.
        connecter("o'neil <&>", "mdp");
        final int joueurId = (Integer) appels("joueurId");
        // Clearing drops the entities loaded during login, so find returns copies managed inside
        // the transaction opened next.
        em.clear();
        em.getTransaction().begin();
        final Joueur joueur = em.find(Joueur.class, joueurId);
        final Cours cours = em.find(Cours.class, coursKanban.getCoursId());
        final ConsultationCours consultation = joueur.addDecisionConsultationCours(cours);
        // A second consultation of the same course returns null and adds nothing, which is why
        // only three decisions are counted below.
        assertNull(joueur.addDecisionConsultationCours(cours));
        final PassageHabilitation passage = joueur.addDecisionPasserHabilitation(em.find(Outil.class, kanban.getOutilId()));
        final DecisionInactivite inactivite = joueur.addDecisionInactivite(30);
        em.getTransaction().commit();
        em.clear();

        final Joueur relu = em.find(Joueur.class, joueurId);
        final List<Decision> decisions = relu.getDecisions();
        assertEquals(3, decisions.size());
        // 31 is the sum of the tempos 0, 1 and 30 that the XML shows for the three decisions.
        assertEquals(31, relu.calculTempo());
        assertEquals("<Joueur id='" + joueurId + "' ><nom>o&apos;neil &lt;&amp;&gt;</nom><motdepasse>" + relu.getMotdepasse() + "</motdepasse>"
                + "<Decision id='" + consultation.getDecisionId() + "' ><nature>Consultation de cours</nature><tempo>0</tempo>"
                + "<cours id='" + coursKanban.getCoursId() + "' >Kanban avance</cours></Decision>"
                + "<Decision id='" + passage.getDecisionId() + "' ><nature>Passage d&apos;habilitation</nature><tempo>1</tempo>"
                + "<Outil id='" + kanban.getOutilId() + "'><score>0.0</score></Outil></Decision>"
                + "<Decision id='" + inactivite.getDecisionId() + "' ><nature>Inactivite</nature><tempo>30</tempo></Decision></Joueur>",
                relu.toXml());
    }

    @Test
    public void leScoreDAdaptationSommeLesIndicateursVisiblesHorsCoq() throws Exception {
        creerScenario();
        connecter("alice", "mdp");
        final Joueur joueur = em.find(Joueur.class, appels("joueurId"));
        // Only Qualite is both visible and outside the COQ, so the score starts at its plancher of
        // 20. Delai is in the COQ and Amplification is not visible.
        assertEquals(20f, joueur.getScoreAdaptation(), 0);
        em.getTransaction().begin();
        joueur.getHistorique().add(new HistoriqueIndicateur(0, 35, em.find(Indicateur.class, qualite.getIndicateurId()), joueur));
        joueur.getHistorique().add(new HistoriqueIndicateur(0, 99, em.find(Indicateur.class, delai.getIndicateurId()), joueur));
        em.getTransaction().commit();
        // The 35 recorded for Qualite replaces its plancher. The 99 given to Delai does not count,
        // because Delai is in the COQ.
        assertEquals(35f, joueur.getScoreAdaptation(), 0);
    }
}
