/*
 * Lists every tool-indicator link page by page, 25 at most, with no filter.
 */
package hqel.action;

import ValdeDex.model.Impactoutilindicateur;

import java.util.Arrays;
import java.util.List;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityQuery;

@Name("impactoutilindicateurList")
public class ImpactoutilindicateurList
        extends
            EntityQuery {

    /**
     * Empty, so setting fields on the example object filters nothing.
     */
    private static final String[] RESTRICTIONS = {};

    private Impactoutilindicateur impactoutilindicateur = new Impactoutilindicateur();

    public String getEjbql() {
        return "select impactoutilindicateur from Impactoutilindicateur impactoutilindicateur";
    }

    /**
     * A fixed page size: each page reads at most 25 rows.
     */
    public Integer getMaxResults() {
        return 25;
    }

    public Impactoutilindicateur getImpactoutilindicateur() {
        return impactoutilindicateur;
    }

    public List<String> getRestrictions() {
        return Arrays.asList(RESTRICTIONS);
    }
}
