/*
 * Lists indicators page by page, 25 at most, filtered by the start of their name.
 */
package hqel.action;

import ValdeDex.model.Indicateur;

import java.util.Arrays;
import java.util.List;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityQuery;

@Name("indicateurList")
public class IndicateurList 
		extends
		    EntityQuery {
	
	/**
	 * The name typed into the indicator example object is matched as a prefix, ignoring case: "ch"
	 * matches "Chiffre".
	 */
	private static final String[] RESTRICTIONS = { "lower(indicateur.nom)" +
	        " like concat(lower(#{indicateurList.indicateur.nom}),'%')", };
	
	private Indicateur indicateur= new Indicateur();
	
	public String getEjbql() {
		return "select indicateur from Indicateur indicateur";
	}
	
	public Integer getMaxResults() {
	    return 25;
	}
	
	public Indicateur getIndicateur() {
	    return indicateur;
	}
	
	public List<String> getRestrictions() {
	    return Arrays.asList(RESTRICTIONS);
	}
}
