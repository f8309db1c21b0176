/*
 * Seam component outilHome that loads an Outil by id or creates a new one; getDefinedInstance
 * returns null instead of an empty new tool when no id is set.
 */
package hqel.action;

import ValdeDex.model.Outil;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("outilHome")
public class OutilHome extends EntityHome<Outil> {

    public void setOutilOutilId(final Integer id) {
        setId(id);
    }

    public Integer getOutilOutilId() {
        return (Integer) getId();
    }

    @Override
    protected Outil createInstance() {
        return new Outil();
    }

    public Outil getDefinedInstance() {
        return isIdDefined() ? getInstance() : null;
    }
}
