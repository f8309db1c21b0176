/*
 * Maps a service of a scenario to the service table: a name, two integer chances for phone and
 * visit questions, the questions it owns, and background, visit image and visit sound blobs plus a
 * file name. Annotations on getters make the provider use these accessors, so the image setters'
 * filter also runs when rows are loaded. duplication copies the scalar fields and image references
 * into an unsaved service under a given scenario.
 */
package ValdeDex.model;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;

@Entity
@Table(name = "service")
public class Service implements Serializable {
    
    private int serviceId;
    private Scenario scenario;
    private String nom;
    private int probabiliteQuestionTelephonique;
    private int probabiliteQuestionVisite;
    private List<Question> questions = new ArrayList<>(0);
    private byte[] imageFond;
    private int tailleImageFond;
    private byte[] imageVisite;
    private byte[] sonVisite;
    private String filename;    
    private int tailleImageVisite;

    public Service() {
    }

    public Service(int serviceId) {
        setServiceId(serviceId);
    }

    /**
     * Stores every argument as given, including null or empty images, bypassing the filters in
     * setImageFond and setImageVisite, and leaves sonVisite null.
     */
    public Service(int serviceId, Scenario scenario, String nom, int probabiliteQuestionTelephonique, int probabiliteQuestionVisite, List<Question> questions, byte[] imageFond, int tailleImageFond, byte[] imageVisite, int tailleImageVisite,String filename) {
        this.serviceId = serviceId;
        this.scenario = scenario;
        this.nom = nom;
        this.probabiliteQuestionTelephonique=probabiliteQuestionTelephonique;
        this.probabiliteQuestionVisite = probabiliteQuestionVisite;
        this.questions = questions;
        this.imageFond = imageFond;
        this.tailleImageFond = tailleImageFond;
        this.imageVisite = imageVisite;
        this.tailleImageVisite = tailleImageVisite;        
        this.filename = filename;
        
    }

    @Id
    @Column(name = "service_id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    public int getServiceId() {
        return serviceId;
    }

    /**
     * Modifie le champs serviceId
     * @param serviceId Identifiant du service
     */
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "scenario_fk")
    @NotNull
    public Scenario getScenario() {
        return scenario;
    }

    /**
     * Modifie le champs scenario
     * @param scenario Scenario contenant le service
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    @Column(name = "nom", length=50, nullable=false)
    @Length(max=50)
    @NotNull
    public String getNom() {
        return this.nom;
    }
    
    /**
     * Modifie le champs nom
     * @param nom Nom du service
     */
    public void setNom(String nom) {
        this.nom = nom;
    }

    /**
     * Question's service field owns the foreign key; with cascade ALL, saving or deleting the
     * service does the same to its questions.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "service")
    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Modifie les questions du service
     * @param questions Liste des questions
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * LAZY on a basic column is only a hint to the provider, so the blob may still be loaded
     * together with the row.
     */
    @Basic(fetch = FetchType.LAZY)
    @Column(name="image_fond", columnDefinition="LONGBLOB")
    public byte[] getImageFond() {
        return imageFond;
    }

    /**
     * Modifie l'imageFond, une image null ou vide est ignorée
     * @param fichier Image de fond du service.
     */
    public void setImageFond(byte[] fichier) {
        // Null and zero-length arrays are ignored, so an empty upload keeps the old background and
        // this setter cannot clear it.
        if ( fichier != null && fichier.length != 0 ) {
            this.imageFond = fichier;
        }
    }

    @Basic(fetch = FetchType.LAZY)
    @Column(name="image_visite", columnDefinition="LONGBLOB")
    public byte[] getImageVisite() {
        return imageVisite;
    }

    /**
     * Modifie l'imageVisite, une image null ou vide est ignorée
     * @param fichier Image passé dans le visualisateur.
     */
    public void setImageVisite(byte[] fichier) {
        if ( fichier != null && fichier.length != 0 ) {
            this.imageVisite = fichier;
        }
    }

    /**
     * Stored as a plain int; no range is enforced here, so callers must keep it within whatever
     * scale the game uses.
     */
    @Column(name = "proba_question_telephone")
    public int getProbabiliteQuestionTelephonique() {
        return probabiliteQuestionTelephonique;
    }

    /**
     * Modifie le champs probabilité d'avoir une question téléphonique
     * @param probabiliteQuestionTelephonique 
     */
    public void setProbabiliteQuestionTelephonique(int probabiliteQuestionTelephonique) {
        this.probabiliteQuestionTelephonique = probabiliteQuestionTelephonique;
    }

    @Column(name = "proba_question_visite")
    public int getProbabiliteQuestionVisite() {
        return probabiliteQuestionVisite;
    }

    /**
     * Modifie le champs probabilité d'avoir une question en visite
     * @param probabiliteQuestionVisite 
     */
    public void setProbabiliteQuestionVisite(int probabiliteQuestionVisite) {
        this.probabiliteQuestionVisite = probabiliteQuestionVisite;
    }
    
    @Basic(fetch = FetchType.LAZY)
    @Column(name="son_visite", columnDefinition="LONGBLOB")
    public byte[] getSonVisite() {
        return sonVisite;
    }

    /**
     * Modifie sonVisite
     * @param fichier Son passé dans le visualisateur.
     */
    public void setSonVisite(byte[] fichier) {
         // Unlike the image setters, this one stores null or empty arrays too, so it is the only
         // blob setter here that can clear its value.
         this.sonVisite = fichier; 
    }
 
      @Column(name="filename")
    public String getFilename() {
        return filename;
    }    
    
    public void setFilename(String filename) {
        this.filename = filename;
    }   
    
    public Service duplication(Scenario scenario)
    {
      // The new service has id 0 and an empty question list, and sonVisite and filename are not
      // copied, so the caller sets those and copies questions, for example with
      // Question.duplication, if needed.
      Service returnService = new Service();
      // The byte arrays are passed by reference, so the copy shares them with this service; a null
      // or empty image stays null in the copy because the setter ignores it.
      returnService.setImageFond(this.getImageFond());
      returnService.setImageVisite(this.getImageVisite());
      returnService.setNom(this.getNom());    
      returnService.setProbabiliteQuestionTelephonique(this.getProbabiliteQuestionTelephonique());
      returnService.setProbabiliteQuestionVisite(this.getProbabiliteQuestionVisite());
      returnService.setScenario(scenario);
      return returnService;
    }
}
