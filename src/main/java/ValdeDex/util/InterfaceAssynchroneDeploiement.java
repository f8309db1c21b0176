/*
 * Local contract for a deployment call marked for Seam asynchronous execution, taking an entity
 * manager, scenario id, folder and flag.
 */
package ValdeDex.util;

import javax.ejb.Local;
import javax.persistence.EntityManager;

import org.jboss.seam.annotations.async.Asynchronous;

@Local
public interface InterfaceAssynchroneDeploiement {

	@Asynchronous
	public void deploiement(EntityManager entityManager, int idScenario, String pathFolderWhereToDeploy, boolean isFileLocal);
}
