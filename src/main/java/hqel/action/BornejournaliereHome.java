/*
 * Creates, edits and deletes the daily bounds of a scenario one BorneJournaliere at a time, and
 * lists the bounds of the scenario whose id is held in scenarioId. The scenario id and the nature
 * text are set from outside first. wire attaches the scenario, and persist turns the nature text
 * into the stored code. persist, update and remove each clear the home's id afterwards.
 */
package hqel.action;

import ValdeDex.model.BorneJournaliere;
import ValdeDex.model.Scenario;
import ValdeDex.model.jeu.historique.HistoriqueValeur;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("bornejournaliereHome")
public class BornejournaliereHome
	extends
	    EntityHome<BorneJournaliere> {
    
    /**
     * The scenario whose bounds are listed and attached by wire. It is 0 until set.
     */
    private int scenarioId;
    private String nature;
    
    public int getScenarioId() {
        return scenarioId;
    }
    
    public void setScenarioId(final int scenarioId) {
        this.scenarioId = scenarioId;
    }
    
    public BornejournaliereHome() {
        // The status messages are empty strings here, where the other homes use message bundle
        // keys.
        setCreatedMessage("");
        setUpdatedMessage("");
        setDeletedMessage("");
    }
    
    public void setBorneJournaliereBorneJournaliereId(final Integer id) {
        setId(id);
    }
    
    public Integer getBorneJournaliereBorneJournaliereId() {
        return (Integer) getId();
    }
    
    @Override
    protected BorneJournaliere createInstance() {
        return new BorneJournaliere();
    }
    
    public void wire() {
        final EntityManager em = getEntityManager();
        @SuppressWarnings("unchecked")
        final List<Scenario> lesScenario = em
                .createQuery("from Scenario scenario where scenario.scenarioId= :scenarioid ")
                .setParameter("scenarioid", scenarioId).getResultList();
        Scenario scenario = null;
        // Zero or several matches leave the scenario null, and that null is still set on the
        // instance, replacing any scenario it held.
        if ((lesScenario!=null)&& (lesScenario.size() == 1)) {
            scenario = lesScenario.get(0);
        }
        getInstance().setScenario(scenario);
    }
    
    public boolean isWired() {
        return true;
    }
    
    public BorneJournaliere getDefinedInstance() {
        return isIdDefined() ? getInstance() : null;
    }
    
    public List<BorneJournaliere> getBorneJournalieres() {
        final EntityManager em = getEntityManager();
        @SuppressWarnings("unchecked")
        final List<BorneJournaliere> borneJournalieres = em
                .createQuery(
                        "from BorneJournaliere borneJournaliere where borneJournaliere.scenario.scenarioId= :scenarioid order by borneJournaliere.position asc")
                .setParameter("scenarioid", scenarioId).getResultList();
        // The rows are sorted by position, smallest first, and returned as a new ArrayList.
        return new ArrayList<BorneJournaliere>(borneJournalieres);
    }
    
    @Override
    public String persist() {
        // nature 1 pour COQ, 2 sinon
        if ("COQ".equalsIgnoreCase(getNature())) {
            getInstance().setNature(HistoriqueValeur.NATURE_COQ);
        }else {
            getInstance().setNature(HistoriqueValeur.NATURE_CA);
        }
        final String returnPersist = super.persist();
        // Clearing the id after saving leaves the home with no selected row for its next use.
        setBorneJournaliereBorneJournaliereId(null);
        return returnPersist;
    }
    
    @Override
    public String update() {
        final String returnPersist = super.update();
        setBorneJournaliereBorneJournaliereId(null);
        return returnPersist;
    }
    
    @Override
    public String remove() {
        final String returnRemove = super.remove();
        setBorneJournaliereBorneJournaliereId(null);
        return returnRemove;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(final String nature) {
        this.nature = nature;
    }
}
