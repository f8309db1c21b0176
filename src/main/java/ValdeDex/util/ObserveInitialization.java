/*
 * After Seam finishes initializing, finds the application's temporary folder under the JBoss
 * server home and starts a deployment into it. Two layouts are tried: an exploded deploy/hqel.ear
 * directory, otherwise the tmp/deploy subfolders whose names match the ear-contents pattern. A
 * folder that is found is set on ZipFileStructure before the deploiement call and cleared to null
 * after it.
 */
package ValdeDex.util;

import java.io.File;
import java.io.IOException;

import javax.persistence.EntityManager;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.log.Log;

@Name("observeInitialization")
public class ObserveInitialization {
	@In
	EntityManager entityManager;
	
	@Logger
	private Log log;

	/**
	 * Au demarrage de Seam, recherche le dossier temporaire de l'application
	 * deployee et y lance le deploiement, sauf si la propriete systeme
	 * hqel.deploiement vaut autre chose que "true".
	 * 
	 * @throws IOException
	 */
	@Observer("org.jboss.seam.postInitialization")
	public void observe() throws IOException {
		// A missing property counts as "true", so deployment runs by default; any other value,
		// compared ignoring case, skips it.
		String deploiement = System.getProperty("hqel.deploiement");
		if (deploiement == null) {
			deploiement = "true";
		}
		if ("true".equalsIgnoreCase(deploiement)) {
			String temporaryFolderToStoreDocuments = null;
			String jboss_server_home_url_without_file= System.getProperty("jboss.server.home.url");
			String file_separator=System.getProperty("file.separator");
			// With a backslash separator the slash after "file:" is dropped too, so
			// "file:/C:/jboss/" becomes "C:/jboss/"; otherwise "file:/opt/jboss/" keeps its
			// leading slash as "/opt/jboss/". Later paths append "deploy/..." directly, so the
			// home URL must end with a slash.
			if ("\\".equals(file_separator)) {
				jboss_server_home_url_without_file=jboss_server_home_url_without_file.substring("file:/".length());				
			} else {
				jboss_server_home_url_without_file=jboss_server_home_url_without_file.substring("file:".length());
			}

			File dossierDeployHqel= new File(jboss_server_home_url_without_file+"deploy/hqel.ear/");
			if (dossierDeployHqel.isDirectory()){
				File dossierDeployHqelTmp = new File(jboss_server_home_url_without_file+"deploy/hqel.ear/"+"hqel.war/tmp/");
				if (dossierDeployHqelTmp.isDirectory()){
					temporaryFolderToStoreDocuments = jboss_server_home_url_without_file+"deploy/hqel.ear/"+"hqel.war/tmp";
				}
			} else  {
				dossierDeployHqel = new File(jboss_server_home_url_without_file+"tmp/deploy/");
				if (dossierDeployHqel.exists()){
					String[] subFolders = dossierDeployHqel.list();
					String nomSousDossier = null;
					// Every subfolder is tested, so when several match, the last one listed that
					// has a tmp directory wins.
					for (int i=0; i<subFolders.length;i++){     
						nomSousDossier=subFolders[i];
						// matches needs the whole name to fit, so "tmp123hqel.ear-contents"
						// qualifies but a name with a suffix after "contents" does not.
						if (nomSousDossier.matches("tmp.*hqel.ear-contents")) {
							File dossierDeployHqelTmp = new File(jboss_server_home_url_without_file+"tmp/deploy/"+nomSousDossier+"/hqel-exp.war/tmp");
							if (dossierDeployHqelTmp.isDirectory()) {
								temporaryFolderToStoreDocuments = jboss_server_home_url_without_file+"tmp/deploy/"+nomSousDossier+"/hqel-exp.war/tmp";
							}
						}
					}
				}
			}
			log.info("-------> Deploiement dans "+temporaryFolderToStoreDocuments);

			if(temporaryFolderToStoreDocuments!=null){
				ZipFileStructure.setDeployementPathForlderForPostEvent(temporaryFolderToStoreDocuments);
				InterfaceAssynchroneDeploiement interfaceAssynchroneDeploiement=new AssynchroneDeploiement();
				interfaceAssynchroneDeploiement.deploiement(entityManager,0,temporaryFolderToStoreDocuments, true);
				// Cleared once the deploiement call returns.
				ZipFileStructure.setDeployementPathForlderForPostEvent(null);
			} else {
				log.error("Pas de trace d'un dossier temporaire de deploiement dans #0", jboss_server_home_url_without_file);
			}
		}
	}
}
