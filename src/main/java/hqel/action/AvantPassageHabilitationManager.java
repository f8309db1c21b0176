/*
 * Feeds a page shown before a tool habilitation with three factory-built values: the courses
 * linked to a tool, the tool's name and the player's latest habilitation score for it. Every query
 * uses the tool id read from the request parameter, so that parameter must be present when a
 * factory runs, and the id is also outjected to page scope.
 */
package hqel.action;

import ValdeDex.model.ValueObject.CoursVo;

import java.util.List;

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
@Name("avantPassageHabilitation")
public class AvantPassageHabilitationManager implements InterfaceAvantPassageHabilitation {
     @RequestParameter  ("outilOutilId")
    @Out(scope=ScopeType.PAGE,required=false)
    private Integer outilOutilId;
    
    @In(scope=ScopeType.SESSION,required=true)
    @Out(scope=ScopeType.SESSION,required=true)
    Integer joueurId;
    
    @PersistenceContext 
    private EntityManager em;

    @Override
    @Factory("listCoursPourCetOutil")
    public List<CoursVo> getListCours() {
	// Only the id and name of each course joined to the tool are loaded into CoursVo objects, and
	// an unknown tool id gives an empty list.
	return em.createQuery(
	"select new ValdeDex.model.ValueObject.CoursVo("+
	" cours.coursId as coursId, cours.nom as nom "+
	")"+
	" from Cours cours "+
	    "join cours.outils o where  o.outilId = :outilId ")
	    .setParameter("outilId",outilOutilId)
	    .getResultList() ;
    }
    
   
    
    @Override
    @Factory("nomOutil")
    public String getNomOutil() {
	// getSingleResult throws when no tool has this id.
	return (String) em.createQuery("select outil.nom as nom "+
			   "from Outil outil where  outil.outilId = :outilId ")
			  .setParameter("outilId", outilOutilId)		
			  .getSingleResult();
    }
    
    @Override
    @Factory("scoreOutilActif")
    public Double getScoreOutilActif() {
    	// dernier score d'habilitation du joueur pour cet outil
    	@SuppressWarnings("unchecked")
		final List<Double> lesScoreParOutil = em.createQuery(	"select outilActif.scoreHabilitation as score "+
    				" from OutilActif outilActif join outilActif.outil outil join outilActif.joueur joueur "+
    				"where outil.outilId = :outilId and joueur.joueurId= :joueurId order by outilActif.outilActifId asc")
    				.setParameter("outilId",outilOutilId)
    				.setParameter("joueurId", joueurId)
    				.getResultList();
    	if (lesScoreParOutil.size()==0){
    		return null;    		
    	} else {
    		// Rows come in ascending OutilActif id order, so the last one is the newest. With ids
    		// 3, 7 and 9, the score of row 9 is returned.
    		return  lesScoreParOutil.get(lesScoreParOutil.size()-1);
    	}	    
    	
    }
}
