/*
 * Manages the link between a tool and an indicator. wire copies onto the instance the tool and
 * indicator currently selected in their own homes, so those homes must hold a defined instance
 * before wire runs.
 */
package hqel.action;

import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("impactoutilindicateurHome")
public class ImpactoutilindicateurHome
        extends
            EntityHome<Impactoutilindicateur> {

    @In(create = true)
    OutilHome outilHome;

    @In(create = true)
    IndicateurHome indicateurHome;

    public ImpactoutilindicateurHome() {
        setCreatedMessage("#{messages.createsuccessefully}");
        setUpdatedMessage("#{messages.updatesuccessefully}");
        setDeletedMessage("#{messages.deletesuccessefully}");
    }

    public void setImpactoutilindicateurImpactoutilindicateurId(
            final Integer id) {
	
        setId(id);
    }

    public Integer getImpactoutilindicateurImpactoutilindicateurId() {
        return (Integer) getId();
    }

    @Override
    protected Impactoutilindicateur createInstance() {
        return new Impactoutilindicateur();
    }

    public void wire() {
        final Outil outil = outilHome.getDefinedInstance();
        // A home without a defined id gives null, and the link's current tool or indicator is then
        // kept rather than cleared.
        if (outil != null) {
            getInstance().setOutil(outil);
        }

        final Indicateur indicateur = indicateurHome.getDefinedInstance();
        if (indicateur != null) {
            getInstance().setIndicateur(indicateur);
        }
    }

    public boolean isWired() {
        return true;
    }

    public Impactoutilindicateur getDefinedInstance() {
        // Null while no id is set, so other homes can tell a stored row from a new one.
        return isIdDefined() ? getInstance() : null;
    }
}
