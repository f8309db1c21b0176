/*
 * The local EJB view for the course consultation bean, covering the file name and the visit
 * recording.
 */
package hqel.action;

import javax.ejb.Local;

@Local
public interface InterfaceConsultationCours {
    public String getCoursPath();
	public void wire();
}
