/*
 * Follows an indicator through indicateurHome and impactoutilindicateurHome. The indicator is
 * created for the scenario, found by a name search, given an impact on Kanban, updated, and then
 * removed together with its impacts. The second test removes a single impact.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import hqel.ServeurDeTest;

import java.util.List;

import org.junit.Test;

public class IndicateurHomeTest extends ServeurDeTest {

    @Test
    public void unIndicateurEstEnregistreListeModifieEtSupprimeAvecSesImpacts() throws Exception {
        creerScenario();
        // Without a scenario id, wiring leaves the scenario empty.
        assertNull(appels("indicateurHome.wire()", "indicateurHome.instance.scenario"));
        appels("indicateurHome.scenarioScenarioId=" + scenario.getScenarioId(), "indicateurHome.instance.nom=Stock des pieces en attente de montage",
                "indicateurHome.instance.plancher=5", "indicateurHome.instance.objectif=50", "indicateurHome.instance.visible=true",
                "indicateurHome.wire()", "indicateurHome.persist()");
        final int indicateurId = (Integer) appels("indicateurHome.indicateurId");
        // "st" matches only the new indicator. Delai, Qualite and Amplification do not start with
        // it.
        final List<?> stocks = (List<?>) appels("indicateurList.indicateur.nom=st", "indicateurList.resultList");
        assertEquals(1, stocks.size());
        assertEquals(indicateurId, ((Indicateur) stocks.get(0)).getIndicateurId());

        // The tool and the indicator are chosen through their own homes' ids before the impact is
        // wired.
        appels("outilHome.outilOutilId=" + kanban.getOutilId(), "indicateurHome.indicateurIndicateurId=" + indicateurId,
                "impactoutilindicateurHome.instance.impact=3", "impactoutilindicateurHome.wire()", "impactoutilindicateurHome.persist()");
        final List<?> impacts = (List<?>) appels("impactoutilindicateurList.resultList");
        // Three impacts come from creerScenario, and the one just added makes four.
        assertEquals(4, impacts.size());
        final Impactoutilindicateur impact = (Impactoutilindicateur) appels("impactoutilindicateurHome.instance");
        assertEquals(kanban.getOutilId(), impact.getOutil().getOutilId());
        assertEquals(3, impact.getImpact(), 0);
        appels("impactoutilindicateurHome.instance.impact=4", "impactoutilindicateurHome.update()");
        // The query reads the stored value, which shows that update wrote 4.
        assertEquals(4f, em.createQuery("select i.impact from Impactoutilindicateur i where i.impactoutilindicateurId = :id")
                .setParameter("id", impact.getImpactoutilindicateurId()).getSingleResult());
        em.clear();
        // After the clear, the id is set empty and then set again. The indicator then lists
        // exactly the one impact added above.
        assertEquals(1, ((List<?>) appels("indicateurHome.indicateurIndicateurId=", "indicateurHome.indicateurIndicateurId=" + indicateurId,
                "indicateurHome.impactoutilindicateurs")).size());

        appels("indicateurHome.instance.objectif=70", "indicateurHome.update()");
        assertEquals(70f, em.createQuery("select i.objectif from Indicateur i where i.indicateurId = :id")
                .setParameter("id", indicateurId).getSingleResult());
        // Removing the indicator also removes its impact, which is checked just below.
        appels("indicateurHome.indicateurIndicateurId=" + indicateurId, "indicateurHome.remove()");
        em.clear();
        assertNull(em.find(Indicateur.class, indicateurId));
        assertNull(em.find(Impactoutilindicateur.class, impact.getImpactoutilindicateurId()));
    }

    @Test
    public void unImpactSeSupprime() throws Exception {
        creerScenario();
        // Only the Kanban to Delai impact has the value 2, so the query finds exactly one row.
        final Object impactId = em.createQuery("select i.impactoutilindicateurId from Impactoutilindicateur i where i.impact = 2").getSingleResult();
        appels("impactoutilindicateurHome.impactoutilindicateurImpactoutilindicateurId=" + impactId,
                "impactoutilindicateurHome.remove()");
        // Removing one of the three impacts from creerScenario leaves two.
        assertEquals(2, ((List<?>) appels("impactoutilindicateurList.resultList")).size());
    }
}
