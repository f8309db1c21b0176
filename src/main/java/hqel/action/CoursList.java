/*
 * Lists courses page by page, 25 at most, filtered by the start of their name.
 */
package hqel.action;

import ValdeDex.model.Cours;

import java.util.Arrays;
import java.util.List;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityQuery;

@Name("coursList")

public class CoursList extends EntityQuery {
    
    /**
     * A case-insensitive prefix match on the name typed into the cours example object: "ma"
     * matches "Marketing".
     */
    private static final String[] RESTRICTIONS = { "lower(cours.nom)" +
            " like concat(lower(#{coursList.cours.nom}),'%')", };
    
    private Cours cours = new Cours();
    
    public String getEjbql() {
        return "select cours from Cours cours";
    }
    
    public Integer getMaxResults() {
        return 25;
    }
    
    public Cours getCours() {
        return cours;
    }
    
    public List<String> getRestrictions() {
        return Arrays.asList(RESTRICTIONS);
    }
}
