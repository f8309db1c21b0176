package ValdeDex.model;

import ValdeDex.model.jeu.JeuDEntreprise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Where;
import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;

@Entity
@Table (name = "scenario")
public class Scenario implements Serializable {
    
    private int scenarioId;
    private String nom;
    private int tempsFrequenceInactivite;
    private int tempsReponseQuestion;
    private List<Service> services = new ArrayList<>(0);
    private List<Outil> outils = new ArrayList<>(0);
    private List<Indicateur> indicateurs = new ArrayList<>(0);
    private List<Cours> courses= new ArrayList<>(0);   
    private List<BorneJournaliere> historiqueCoq= new ArrayList<>(0);
    private List<BorneJournaliere> historiqueCa= new ArrayList<>(0);
    private List<JeuDEntreprise> jeuxDEntreprises= new ArrayList<>(0);
    private float chiffreAffaire;
    private float coqInitial;
    private  Cours coursIntroduction;

    public Scenario() {
    }

    public Scenario(int scenarioId) {
        setScenarioId(scenarioId);
    }

    // coqInitial is not a parameter, so it stays 0 until setCoqInitial is called.
    public Scenario(int scenarioId, String nom, int tempsFrequenceInactivite, int tempsReponseQuestion, List<Service> services, 
            List<Outil> outils, List<Indicateur> indicateurs, List<Cours> courses,List<BorneJournaliere> historiqueCoq,List<BorneJournaliere> historiqueCa,List<JeuDEntreprise> jeuxDEntreprises,float chiffreAffaire, Cours coursIntroduction) {
        this.scenarioId = scenarioId;
        this.nom = nom;
        this.tempsFrequenceInactivite = tempsFrequenceInactivite;
        this.tempsReponseQuestion = tempsReponseQuestion;
        this.services = services;
        this.outils = outils;
        this.indicateurs = indicateurs;
        this.courses=courses;
        this.historiqueCoq=historiqueCoq;
        this.historiqueCa=historiqueCa;
        this.jeuxDEntreprises=jeuxDEntreprises;
        this.chiffreAffaire=chiffreAffaire;
        this.coursIntroduction=coursIntroduction;
    }

    @Id
    @Column(name = "scenario_id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    public int getScenarioId() {
        return scenarioId;
    }

    /**
     * Modifie le champ scenarioId
     * @param scenarioId Identifiant du scenario
     */
    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    @Column(name = "nom", length=30, nullable=false)
    @Length(max=30)
    @NotNull
    public String getNom() {
        return this.nom;
    }
           
    public void setNom(String nom) {
        this.nom = nom;
    }

    // Loaded sorted by nom; items added in memory are not re-sorted until the list is reloaded.
    // CascadeType.ALL means saving or deleting the scenario does the same to its services.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
    @OrderBy("nom")
    public List<Service> getServices() {
        return services;
    }

    /**
     * Modifie les services du scenario
     * @param services Liste des services
     */
    public void setServices(List<Service> services) {
        this.services = services;
    }

    // Same ordering by nom and same cascade as the services list.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
    @OrderBy("nom")
    public List<Outil> getOutils() {
        return outils;
    }

    /**
     * Modifie les outils du scenario
     * @param outils Liste des outils
     */
    public void setOutils(List<Outil> outils) {
        this.outils = outils;
    }

    // Same ordering by nom and same cascade as the services list.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
    @OrderBy("nom")
    public List<Indicateur> getIndicateurs() {
        return indicateurs;
    }

    /**
     * Modifie les indicateurs du scenario
     * @param indicateurs Liste des indicateurs
     */
    public void setIndicateurs(List<Indicateur> indicateurs) {
        this.indicateurs = indicateurs;
    }
    
        // Same ordering by nom and same cascade as the services list.
        @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
    @OrderBy("nom")
    public List<Cours> getCourses() {
        return courses;
    }

    /**
     * Modifie les cours du scenario
     * @param courses Liste des cours
     */
    public void setCourses(List<Cours> courses) {
        this.courses = courses;
    }
    
     // Loaded in no set order. CascadeType.ALL, so deleting the scenario deletes its company
     // games.
     @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
    public List<JeuDEntreprise> getJeuxDEntreprises() {
        return jeuxDEntreprises;
    }

    /**
     * Modifie les jeux d'entreprise du scenario
     * @param jeuxDEntreprises Liste des jeux d'entreprise
     */
    public void setJeuxDEntreprises(List<JeuDEntreprise> jeuxDEntreprises) {
        this.jeuxDEntreprises = jeuxDEntreprises;
    }
    
  

       @Column(name="tempsinactivite")
    public int getTempsFrequenceInactivite() {
        return tempsFrequenceInactivite;
    }

    /**
     * Modifie le tempsFrequenceInactivite du scnénario
     * @param tempsInactivite fréquence de l'inactivité du scenario
     */
    public void setTempsFrequenceInactivite(int tempsInactivite) {
        this.tempsFrequenceInactivite = tempsInactivite;
    }

    
         @Column(name="tempsreponsequestion")
    public int getTempsReponseQuestion() {
        return tempsReponseQuestion;
    }

    /**
     * Modifie le tempsReponseQuestion du scnénario
     * @param tempsQuestion temps de réponse à une question
     */
    public void setTempsReponseQuestion(int tempsQuestion) {
        this.tempsReponseQuestion  = tempsQuestion;
    }
    
      // Coq and CA history share the BorneJournaliere table and the same scenario link; only the
      // nature column separates them, 1 here and 2 for historiqueCa. A row added to this list is
      // read back here only if its nature is 1. Rows are loaded sorted by position.
      @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
      @Where(clause ="nature=1") 
      @OrderBy("position")
    public List<BorneJournaliere> getHistoriqueCoq() {
        return historiqueCoq;
    }

    /**
     * Modifie l'historique du coq du scenario
     * @param historiqueCoq Liste des bornes journalières
     */
    public void setHistoriqueCoq(List<BorneJournaliere> historiqueCoq) {
        this.historiqueCoq = historiqueCoq;
    }     
    
      // Same table and link as historiqueCoq, filtered on nature 2. A row with any other nature
      // never appears in this list when it is loaded.
      @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scenario")
      @Where(clause ="nature=2") 
      @OrderBy("position")
    public List<BorneJournaliere> getHistoriqueCa() {
        return historiqueCa;
    }

    /**
     * Modifie l'historique du chiffre d'affaire du scenario
     * @param historiqueCa Liste des bornes journalières
     */
    public void setHistoriqueCa(List<BorneJournaliere> historiqueCa) {
        this.historiqueCa = historiqueCa;
    }     
    
    // The column is not nullable and has a database default of 0.
    @Column(name="chiffre_affaire", nullable = false, columnDefinition = "float default 0")
    public float getChiffreAffaire() {
        return chiffreAffaire;
    }

    /**
     * Modifie le champs chiffreAffaire
     * @param chiffreAffaire Chiffre d'affaire du scenario
     */
    public void setChiffreAffaire(float chiffreAffaire) {
        this.chiffreAffaire = chiffreAffaire;
    }
    
    // The column is not nullable and has a database default of 0.
    @Column(name="coq_initial", nullable = false, columnDefinition = "float default 0")
    public float getCoqInitial() {
        return coqInitial;
    }

    /**
     * Modifie le champs coqInitial
     * @param coqInitial Coq initial du scenario
     */
    public void setCoqInitial(float coqInitial) {
        this.coqInitial = coqInitial;
    }
    
    // No cascade here: the introduction course must already be saved, and deleting the scenario
    // leaves it in place.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cours_introduction_fk")
    public Cours getCoursIntroduction() {
        return coursIntroduction;
    }

    /**
     * Modifie le champs coursIntroduction
     * @param coursIntroduction Cours d'introduction du scenario
     */
    public void setCoursIntroduction(Cours coursIntroduction) {
        this.coursIntroduction = coursIntroduction;
    }
    
  
    
    /**
     * Duplique le scénario sans ses collections ni son cours d'introduction
     * @return nouveau scénario
     */
    public Scenario duplication()
    {
      Scenario returnScenario = new Scenario();
      returnScenario.setChiffreAffaire(this.getChiffreAffaire());
      
      returnScenario.setCoqInitial(this.getCoqInitial());      
      // le nom de la copie garde la longueur maximale du nom (30)
      String nomCopie = "Copie de "+ this.getNom();
      returnScenario.setNom(nomCopie.substring(0, Math.min(30, nomCopie.length())));
      returnScenario.setTempsFrequenceInactivite(this.getTempsFrequenceInactivite());
      returnScenario.setTempsReponseQuestion(this.getTempsReponseQuestion());
      return returnScenario;
    }
}
