/*
 * Checks that consulting a course returns its folder name, C followed by the course id, and
 * records a decision each time. Two consultations give two decisions and a tempo of 20.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;

import ValdeDex.model.jeu.ConsultationCours;
import ValdeDex.model.jeu.Decision;
import hqel.ServeurDeTest;

import java.util.List;

import org.junit.Test;

public class ConsultationCoursManagerTest extends ServeurDeTest {

    @Test
    public void consulterUnCoursAjouteUneDecisionDeTempoDix() throws Exception {
        creerScenario();
        connecter("alice", "mdp");
        assertEquals("C" + coursKanban.getCoursId(), appels("coursCoursId=" + coursKanban.getCoursId(), "consultationCours.wire()", "coursFilename"));
        // Consulting the same course again adds a second decision.
        appels("consultationCours.wire()");
        // Clearing makes joueurHome read the decisions back from the database.
        em.clear();
        @SuppressWarnings("unchecked")
        final List<Decision> decisions = (List<Decision>) appels("joueurHome.wire()", "joueurHome.decisionsList");
        assertEquals(2, decisions.size());
        assertEquals("Consultation de cours", decisions.get(0).getNature());
        assertEquals(coursKanban.getCoursId(), ((ConsultationCours) decisions.get(0)).getCours().getCoursId());
        assertEquals(20, appels("joueurHome.tempo"));
    }
}
