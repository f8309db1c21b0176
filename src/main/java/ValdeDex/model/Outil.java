/*
 * JPA entity for the outil table: a tool owned by a Scenario, with a name, setup cost, price,
 * activation time and optional file. It owns the many-to-many with Cours through the outil_cours
 * join table. It is the inverse side of cascading one-to-many lists of Impactoutilindicateur,
 * PassageHabilitation and Question. equals matches either another Outil or an OutilActif by tool
 * id. duplication copies the scalar values into a new scenario.
 */
package ValdeDex.model;

import ValdeDex.model.jeu.OutilActif;
import ValdeDex.model.jeu.PassageHabilitation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;

@Entity
@Table(name = "outil")
public class Outil implements Serializable {

	// Fields
	private int outilId;
	private Scenario scenario;
	private String nom;
	private int coutMiseEnPlace;
	private List<Impactoutilindicateur> impactoutilindicateurs = new ArrayList<Impactoutilindicateur>(0);
	private List<PassageHabilitation> passagesHabilitation = new ArrayList<PassageHabilitation>(0);
	private List<Cours> courses = new ArrayList<Cours>(0);
	/**
	 * Defaults to 0 so a new tool has no activation time until one is set.
	 */
	private int tempsActivation = 0;
	private byte[] fichier;
	private List<Question> questions=new ArrayList<Question>(0);
	/**
	 * Starts at 0, in line with the column's float default 0.
	 */
	private float prix =0;
	
	// Constructors

	/** default constructor */
	public Outil() {
	}

	/** minimal constructor */
	public Outil(int outilId) {
		this.outilId = outilId;
	}

	/** full constructor */
	public Outil(int outilId, Scenario scenario, String nom, int coutMiseEnPlace,  List<Impactoutilindicateur> impactoutilindicateurs, List<PassageHabilitation> passagesHabilitation, List<Cours> courses, int tempsActivation, byte[] fichier, List<Question> questions, float prix) {
		super();
		this.outilId = outilId;
		this.scenario = scenario;
		this.nom = nom;
		this.coutMiseEnPlace = coutMiseEnPlace;
		this.impactoutilindicateurs = impactoutilindicateurs;
		this.passagesHabilitation = passagesHabilitation;
		this.tempsActivation = tempsActivation;
		this.fichier = fichier;
		this.questions = questions;
		this.prix = prix;
		// Non sauvé car lien dans les 2 sens
	}

	// Property accessors
	@Id
	@Column(name = "outil_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getOutilId() {
		return this.outilId;
	}

	public void setOutilId(int outilId) {
		this.outilId = outilId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "scenario_fk")
	@NotNull
	public Scenario getScenario() {
		return scenario;}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;}

	@Column(name = "nom", length = 80, nullable = false)
	@Length(max = 80)
	@NotNull
	public String getNom() {
		return this.nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "outil")
	public List<Impactoutilindicateur> getImpactoutilindicateurs() {
		return this.impactoutilindicateurs;
	}

	public void setImpactoutilindicateurs(List<Impactoutilindicateur> impactoutilindicateurs) {
		this.impactoutilindicateurs = impactoutilindicateurs;
	}	

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "outil")
	public List<PassageHabilitation> getPassagesHabilitation() {
		return passagesHabilitation;
	}

	public void setPassagesHabilitation(List<PassageHabilitation> passagesHabilitation) {
		this.passagesHabilitation = passagesHabilitation;
	}	
	
	/**
	 * Accepts either type. For example, a tool with id 7 equals another Outil with id 7, or an
	 * OutilActif whose getOutil() has id 7.
	 */
	@Override
	public boolean equals(Object o)
	{
		Outil outil=null;
		if(o instanceof Outil)
		{
			outil=(Outil)o;
			return ((outil.getOutilId()==this.getOutilId()));
		}
		else
		{
			if(!(o instanceof OutilActif))
				return false;
		    OutilActif outilActif=(OutilActif)o;
		    
		    if(outilActif==null)
		        return false;

		    // An OutilActif whose getOutil() returns null throws NullPointerException here.
		    return ((this.getOutilId()==outilActif.getOutil().getOutilId()));
		}
    }

	/**
	 * Matches equals: two tools with the same id have the same hash.
	 */
	@Override
	public int hashCode()
	{
		return this.getOutilId();
	}
	
	/**
	 * Builds only an opening element carrying the id; a tool with id 7 gives <Outil id='7'>.
	 */
	public String toXml(){
		
		String returnString="";
		
		returnString=returnString+"<Outil id='"+this.getOutilId()+"'>";
		
		return returnString;
		
	}

	@Basic(fetch = FetchType.LAZY)
	@Column(name = "fichier", columnDefinition="LONGBLOB")
	public byte[] getFichier() {
		return fichier;
	}

	/**
	 * Null or empty arrays are ignored and the previous file is kept. For example, setFichier(new
	 * byte[0]) leaves fichier unchanged, so this setter cannot clear a file.
	 */
	public void setFichier(byte[] fichier) {
		if(fichier!=null){
			if (fichier.length!=0)
			this.fichier = fichier;
		}
	}

	@Column(name = "tempsactivation")
	public int getTempsActivation() {
		return tempsActivation;
	}

	public void setTempsActivation(int tempsActivation) {
		this.tempsActivation = tempsActivation;
	}

	/**
	 * Owning side of the link to Cours: rows in outil_cours are written from this list, which
	 * Cours.getOutils mirrors through mappedBy courses.
	 */
	@ManyToMany()
	@JoinTable(name="outil_cours")
	public List<Cours> getCourses() {
		return courses;
	}

	public void setCourses(List<Cours> courses) {
		this.courses = courses;
	}

	/**
	 * Not nullable; generated schemas get int(11) with default 0.
	 */
	@Column(name="coutmisenplace",nullable = false,columnDefinition="int(11) default 0")
	public int getCoutMiseEnPlace() {
		return coutMiseEnPlace;
	}

	public void setCoutMiseEnPlace(int coutMiseEnPlace) {
		this.coutMiseEnPlace = coutMiseEnPlace;
	}

	/**
	 * Cascade ALL means deleting a tool also deletes its questions.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "outil")
	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	@Column(name="prix",nullable = false,columnDefinition="float default 0")
	public float getPrix() {
		return prix;
	}

	public void setPrix(float prix) {
		this.prix = prix;
	}

	/**
	 * Copies the scalar values and the file into a new tool for the given scenario. Impacts,
	 * courses and questions are not copied, and the identifier stays 0.
	 */
	public Outil duplication(Scenario scenario) {
		Outil returnOutil= new Outil();
		returnOutil.setCoutMiseEnPlace(this.getCoutMiseEnPlace());
		// The same byte array is shared with the original, not cloned as Cours.duplication does; a
		// tool with no file leaves the copy's file null.
		returnOutil.setFichier(this.getFichier());
		returnOutil.setNom(this.getNom());
		returnOutil.setPassagesHabilitation(new ArrayList<PassageHabilitation>(0));
		returnOutil.setPrix(this.getPrix());
		returnOutil.setTempsActivation(this.getTempsActivation());
		// The owner is taken from the argument, so the copy belongs to the target scenario.
		returnOutil.setScenario(scenario);
		return returnOutil;
	}
	
}
