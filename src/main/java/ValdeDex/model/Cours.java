/*
 * JPA entity for the cours table: a course owned by a Scenario, with a name of at most 80
 * characters, a file stored as LONGBLOB, and a consultation time. It is the inverse side of the
 * many-to-many with Outil, whose getCourses owns the outil_cours join table. It also owns a
 * cascading one-to-many list of ConsultationCours. equals and hashCode depend only on the
 * identifier, and duplication copies the course into another scenario.
 */
package ValdeDex.model;

import ValdeDex.model.jeu.ConsultationCours;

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
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;

/**
 * <b>Cours</b> Table des cours
 */
@Entity
@Table(name = "cours")
public class Cours implements Serializable {


	// Fields

	private int coursId;
	private Scenario scenario;
	private String nom;
	private byte[] fichier;
	private int tempsConsultation;
	/**
	 * Inverse side of the tool link: adding an Outil here alone writes no outil_cours row; the
	 * course must also be added to that tool's courses list.
	 */
	private List<Outil> outils = new ArrayList<Outil>(0);
	/**
	 * Starts as an empty list so a new course never returns null here.
	 */
	private List<ConsultationCours> lesConsultationCours = new ArrayList<ConsultationCours>(0);

	// Constructors

	/** default constructor */
	public Cours() {
	}

	/** minimal constructor */
	public Cours(int coursId) {
		this.coursId = coursId;
	}

	/** full constructor */
	public Cours(int coursId , Scenario scenario, String nom, byte[] fichier, int tempsConsultation, List<Outil> outils, List<ConsultationCours> lesConsultationCours) {
		this.coursId = coursId;
		this.scenario = scenario;
		this.nom = nom;
		this.fichier = fichier;
		this.tempsConsultation = tempsConsultation;
		// The lists are stored as given, not copied, so later changes by the caller show through.
		this.outils = outils;
		this.lesConsultationCours = lesConsultationCours;
	}

	// Property accessors
	@Id
	@Column(name = "cours_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getCoursId() {
		return this.coursId;
	}

	public void setCoursId(int coursId) {
		this.coursId = coursId;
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

	/**
	 * The file is mapped lazily and as LONGBLOB, a MySQL column type, so a large document is not
	 * meant to load with every course.
	 */
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "fichier", columnDefinition = "LONGBLOB")
	public byte[] getFichier() {
		return this.fichier;
	}

	public void setFichier(byte[] fichier) {
		this.fichier = fichier;
	}

	/**
	 * Cascade ALL means saving or deleting a course does the same to its consultations.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "cours")
	public List<ConsultationCours> getLesConsultationCours() {
		return this.lesConsultationCours;
	}

	public void setLesConsultationCours(List<ConsultationCours> lesConsultationCours) {
		this.lesConsultationCours = lesConsultationCours;
	}

	@Column(name = "tempsconsultation")
	public int getTempsConsultation() {
		return tempsConsultation;
	}

	public void setTempsConsultation(int tempsConsultation) {
		this.tempsConsultation = tempsConsultation;
	}

	@ManyToMany(mappedBy="courses")
	public List<Outil> getOutils() {
		return outils;
	}

	public void setOutils(List<Outil> outils) {
		this.outils = outils;
	}
	
	/**
	 * Two courses are equal when their ids match, so two unsaved courses, both with id 0, compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Cours))
			return false;
	    Cours cours=(Cours)o;
	    
	    if(cours==null)
	        return false;

	    return((cours.getCoursId()==this.getCoursId()));
    }
	
	/**
	 * Returns the id, so courses that are equal by id also share a hash.
	 */
	@Override
	public int hashCode()
	{
		return this.getCoursId();
	}
	
	/**
	 * Copies name, file and consultation time into a new course for the given scenario; tools and
	 * consultations are not copied.
	 */
	public Cours duplication(Scenario scenario)
	{
		Cours returnCours= new Cours();
		// The byte array is cloned, so the copy does not share the original's buffer; a course
		// with no file throws NullPointerException here.
		returnCours.setFichier(this.getFichier().clone());
		returnCours.setNom(this.getNom());
		returnCours.setScenario(scenario);
		returnCours.setTempsConsultation(this.getTempsConsultation());
		return returnCours;
	}

}
