/*
 * The local EJB view through which Seam calls the three factory methods of the habilitation page.
 */
package hqel.action;

import ValdeDex.model.ValueObject.CoursVo;

import java.util.List;

import javax.ejb.Local;

@Local
public interface InterfaceAvantPassageHabilitation {
    public List<CoursVo> getListCours();
    public String getNomOutil();
    public Double getScoreOutilActif();
        
}
