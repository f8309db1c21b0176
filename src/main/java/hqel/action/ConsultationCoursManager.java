/*
 * Serves a course page: it builds the course's file name from the course id in the request and
 * records that the session player consulted that course.
 */
package hqel.action;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.web.RequestParameter;

@Stateless
@Name("consultationCours")
public class ConsultationCoursManager implements InterfaceConsultationCours{
    @RequestParameter  ("coursCoursId")
    @Out(scope=ScopeType.PAGE,required=false)
    private Integer coursCoursId;
    
    @In(scope=ScopeType.SESSION,required=true)
    @Out(scope=ScopeType.SESSION,required=true)
    Integer joueurId;
    
    @PersistenceContext 
    private EntityManager em;
    
    @Override
    @Factory("coursFilename")
	public String getCoursPath(){
	// Course 12 gives "C12", the same name CoursHome uses when it handles the course file.
	return "C" + coursCoursId;
    }
    
    @Override
	public void wire(){
	// A bulk insert-select writes one ConsultationCours row with tempo 10 for the matching player
	// and course, so no row is written when either id matches nothing.
	final String hqlInsert="insert into ConsultationCours(tempo,joueur, cours) "+
	" select 10, joueur , cours "+
	" from Joueur joueur, Cours cours "+
	"where joueur.joueurId=:joueurId and cours.coursId=:coursId";
	em.createQuery(hqlInsert)
	.setParameter("joueurId",joueurId)
	.setParameter("coursId",coursCoursId)
	.executeUpdate();
    }
    
}
