/*
 * Manages courses. It ties a course to the scenario selected in ScenarioHome and hands the
 * course's file to ZipFileStructure under a name built from the course id whenever the course is
 * wired, saved or updated. Before deleting a course, it detaches it from its scenario and tools.
 */
package hqel.action;

import ValdeDex.model.Cours;
import ValdeDex.model.Outil;
import ValdeDex.model.Scenario;
import ValdeDex.util.ZipFileStructure;

import java.util.Iterator;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("coursHome")
public class CoursHome extends EntityHome<Cours> {
    
    @In(create = true)
    ScenarioHome scenarioHome;
    
    public CoursHome() {
        setCreatedMessage("#{messages.createsuccessefully}");
        setUpdatedMessage("#{messages.updatesuccessefully}");
        setDeletedMessage("#{messages.deletesuccessefully}");
    }
    
    public void setCoursCoursId(final Integer id) {
        setId(id);
    }
    
    public Integer getCoursCoursId() {
        return (Integer) getId();
    }
    
    @Override
    protected Cours createInstance() {
        return new Cours();
    }
    
    public boolean isWired() {
        // Returns false until a scenario is set on the instance, whether by wire or earlier.
        if( getInstance().getScenario()==null) return false ;
        return true;
    }
    
    public Cours getDefinedInstance() {
        return isIdDefined() ? getInstance() : null;
    }
    
    public void wire() {
        final Scenario scenario = scenarioHome.getDefinedInstance();
        if (scenario != null) {
            getInstance().setScenario(scenario);
        }
        if (getInstance().getFichier() != null) {
            // Course 12 gives the name C12.
            final String fileName = ("C" + getCoursCoursId());
            if (getInstance().getFichier() != null) {
                ZipFileStructure.createZipFileAndGetMainFileName(
                        getInstance().getFichier(), fileName);
            }
        }
    }
    
    @Override
    public String remove() {
    	getInstance().setScenario(null);// une ref de moins dans le cours
	    // Each tool's course collection drops this course, so neither side of the tool link still
	    // refers to it when the row is deleted.
	    final Iterator <Outil> iteratorOutil= getInstance().getOutils().iterator();
	    while (iteratorOutil.hasNext()){
	    	final Outil currentOutil= iteratorOutil.next();
	    	currentOutil.getCourses().remove(getInstance());
	    }
	
	    // The course is also taken out of the course list of the scenario currently held by
	    // ScenarioHome.
	    scenarioHome.getInstance()
			    .getCourses().remove(getInstance());
	    getInstance().getOutils().clear();
	    return super.remove();
    }

    @Override
    public String persist() {
        // The file is handled after super.persist so that the id, and with it the file name, is
        // known. The flush then writes pending changes at once.
        final String returnPersist = super.persist();
        final String fileName = ("C" + getCoursCoursId());
        if (getInstance().getFichier() != null) {
            ZipFileStructure.createZipFileAndGetMainFileName(getInstance()
                    .getFichier(), fileName);
        }
        getEntityManager().flush();
        return returnPersist;
    }
    
    @Override
    public String update() {
        final String returnPersist = super.update();
        final String fileName = ("C" + getCoursCoursId());
        if (getInstance().getFichier() != null) {
            ZipFileStructure.createZipFileAndGetMainFileName(getInstance()
                    .getFichier(), fileName);
        }
        getEntityManager().flush();
        return returnPersist;
    }
}
