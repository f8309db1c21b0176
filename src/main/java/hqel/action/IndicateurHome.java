/*
 * Manages indicators. wire loads the scenario whose id is held in scenarioScenarioId and attaches
 * it to the indicator, and the indicator's tool links are exposed as a list. After persist and
 * update, the saved id is copied into indicateurId before the home's own id is cleared, so callers
 * can still read which indicator was just written.
 */
package hqel.action;

import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Scenario;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("indicateurHome")
public class IndicateurHome extends EntityHome<Indicateur> {
    
    private Scenario scenario;
    
    /**
     * Set from outside before wire. It is 0 until then.
     */
    private int scenarioScenarioId;
    
    /**
     * The id of the last indicator saved by persist or update. remove leaves it unchanged.
     */
    private int indicateurId;
    
    public IndicateurHome() {
        setCreatedMessage("#{messages.createsuccessefully}");
        setUpdatedMessage("#{messages.updatesuccessefully}");
        setDeletedMessage("#{messages.deletesuccessefully}");
    }
    
    public void setIndicateurIndicateurId(final Integer id) {
        setId(id);
    }
    
    public Integer getIndicateurIndicateurId() {
        return (Integer) getId();
    }
    
    public int getScenarioScenarioId() {
        return scenarioScenarioId;
    }
    
    public void setScenarioScenarioId(final int scenarioScenarioId) {
        this.scenarioScenarioId = scenarioScenarioId;
    }
    
    @Override
    protected Indicateur createInstance() {
        return new Indicateur();
    }
    
    public void wire() {
        final EntityManager em = getEntityManager();
        final List<?> scenarios = em
                .createQuery(
                        "from Scenario scenario where scenario.scenarioId= :scenarioid ")
                .setParameter("scenarioid", scenarioScenarioId)
                .getResultList();
        // Only the first match is used. With no match, the instance keeps the scenario it already
        // had.
        final Scenario scenario = scenarios.isEmpty() ? null : (Scenario) scenarios.get(0);
        if (scenario != null) {
            getInstance().setScenario(scenario);
        }
    }
    
    public boolean isWired() {
        return true;
    }
    
    public Indicateur getDefinedInstance() {
        return isIdDefined() ? getInstance() : null;
    }
    
    public List<Impactoutilindicateur> getImpactoutilindicateurs() {
        // A new ArrayList copy of the indicator's links, in the collection's order.
        return getInstance() == null ? null : new ArrayList<Impactoutilindicateur>(
                getInstance().getImpactoutilindicateurs());
    }
    
    @Override
    public String persist() {
        final String returnPersist = super.persist();
        // The id must be read before the next line clears it. After that, only indicateurId keeps
        // it.
        indicateurId = getIndicateurIndicateurId();
        setIndicateurIndicateurId(null);
        return returnPersist;
    }
    
    @Override
    public String update() {
        final String returnUpdate = super.update();
        indicateurId = getIndicateurIndicateurId();
        setIndicateurIndicateurId(null);

        return returnUpdate;
    }
    
    @Override
    public String remove() {
        final String returnRemove = super.remove();
        setIndicateurIndicateurId(null);
        return returnRemove;
    }
    
    public Scenario getScenario() {
        return scenario;
    }
    
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public int getIndicateurId() {
        return indicateurId;
    }

    public void setIndicateurId(int indicateurId) {
        this.indicateurId = indicateurId;
    }

}
