/*
 * Checks bornejournaliereHome. A bound saved with nature "coq" gets 1 and one saved with "CA" gets
 * 2. The list is ordered by position, an update to the position moves a bound to its new place,
 * and remove deletes it.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;

import ValdeDex.model.BorneJournaliere;
import hqel.ServeurDeTest;

import java.util.List;

import org.junit.Test;

public class BornejournaliereHomeTest extends ServeurDeTest {

    @SuppressWarnings("unchecked")
    private List<BorneJournaliere> bornes() throws Exception {
        return (List<BorneJournaliere>) appels("bornejournaliereHome.borneJournalieres");
    }

    @Test
    public void lesBornesSontEnregistreesSelonLeurNatureEtListeesParPosition() throws Exception {
        creerScenario();
        // Wiring links the instance to the scenario before persist saves it with nature coq,
        // bounds 30 to 70 and position 0.
        appels("bornejournaliereHome.scenarioId=" + scenario.getScenarioId(), "bornejournaliereHome.nature=coq",
                "bornejournaliereHome.instance.valeurMin=30", "bornejournaliereHome.instance.valeurMax=70",
                "bornejournaliereHome.instance.position=0", "bornejournaliereHome.wire()", "bornejournaliereHome.persist()");
        // This bound is saved with the nature given as "CA" and position 3.
        appels("bornejournaliereHome.nature=CA", "bornejournaliereHome.instance.position=3", "bornejournaliereHome.wire()",
                "bornejournaliereHome.persist()");
        final List<BorneJournaliere> bornes = bornes();
        // Two bounds come from creerScenario at position 1, and two more were added at positions 0
        // and 3.
        assertEquals(4, bornes.size());
        assertEquals(0, bornes.get(0).getPosition());
        assertEquals(1, bornes.get(0).getNature());
        assertEquals(70, bornes.get(0).getValeurMax(), 0);
        assertEquals(2, bornes.get(3).getNature());

        final int borneId = bornes.get(0).getBorneJournaliereId();
        appels("bornejournaliereHome.borneJournaliereBorneJournaliereId=" + borneId, "bornejournaliereHome.instance.position=9",
                "bornejournaliereHome.update()");
        // Moved to position 9, the bound comes last in the list.
        assertEquals(borneId, bornes().get(3).getBorneJournaliereId());
        appels("bornejournaliereHome.borneJournaliereBorneJournaliereId=" + borneId, "bornejournaliereHome.remove()");
        // Removing one bound of four leaves three.
        assertEquals(3, bornes().size());
    }
}
