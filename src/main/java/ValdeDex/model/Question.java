/*
 * Maps a question to the question table, tied to one Service and one Outil, with an optional file
 * stored as a large blob and inverse lists of the players and answers that point to it. Because
 * the id annotations sit on getters, the persistence provider reads and writes through these
 * accessors, so setter rules also apply when rows are loaded. Equality and hashing rest only on
 * the id, and duplication builds an unsaved copy under the caller's service and tool.
 */
package ValdeDex.model;

import ValdeDex.model.jeu.Joueur;
import ValdeDex.model.jeu.ReponseQuestion;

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
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.NotNull;

@Entity
@Table(name = "question")
public class Question implements Serializable {
    
    private int questionId;
    private Service service;
    private Outil outil;
    private byte[] fichier; 
    private boolean generale;
    private List<Joueur> visiteurs = new ArrayList<>(0);
    private List<Joueur> telephoniques = new ArrayList<>(0);
    private List<ReponseQuestion> reponsesQuestion = new ArrayList<>(0);

    public Question() {
    }

    /**
     * Builds a reference carrying only the id, which is enough for equals and hashCode to match a
     * loaded question with that id.
     */
    public Question(int questionId) {
        this.questionId = questionId;
    }

    public Question(int questionId, Service service, Outil outil, byte[] fichier, boolean generale) {
        this.questionId = questionId;
        this.service = service;
        this.outil = outil;
        this.fichier = fichier;
        this.generale = generale;
    }

    @Id
    @Column(name = "question_id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    public int getQuestionId() {
        return questionId;
    }

    /**
     * Modifie le champs questionId
     *
     * @param questionId Identifiant de la question
     */
    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_fk")
    @NotNull
    public Service getService() {
        return service;
    }

    /**
     * Modifie le champs service
     *
     * @param service Service associé à la question
     */
    public void setService(Service service) {
        this.service = service;
    }

    @Lob @Column(name="fichier", columnDefinition="LONGBLOB")
    public byte[] getFichier() {
        return fichier;
    }
    
    /**
     * Modifie le champs fichier.
     * Un fichier null ou vide est ignoré et le fichier actuel est conservé.
     * @param fichier 
     */
    public void setFichier(byte[] fichier) {
        // Null and zero-length arrays are dropped, so this setter cannot clear a stored file; with
        // property access an empty blob read from the database also leaves the field null.
        if (fichier != null && fichier.length != 0) {
            this.fichier = fichier;
        }
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="outil_fk")
    @NotNull
    public Outil getOutil() {
        return outil;
    }

    /**
     * Modifie le champs outil
     *
     * @param outil Outil associé à la question
     */
    public void setOutil(Outil outil) {
        this.outil = outil;
    }

    /**
     * Joueur's questionVisiteur field owns the foreign key, so adding to this list alone does not
     * link a player in the database; with cascade ALL, persisting or removing the question also
     * persists or removes the listed players.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "questionVisiteur")
    public List<Joueur> getVisiteurs() {
        return visiteurs;
    }

    /**
     * Modifie les visiteurs associé à la question
     *
     * @param visiteurs Liste des visiteurs associés à la question
     */
    public void setVisiteurs(List<Joueur> visiteurs) {
        this.visiteurs = visiteurs;
    }

    /**
     * The join table is owned by Joueur's telephoniques list, so links must be changed on that
     * side to be stored.
     */
    @ManyToMany(mappedBy="telephoniques")
    public List<Joueur> getTelephoniques() {
        return telephoniques;
    }

    public void setTelephoniques(List<Joueur> telephoniques) {
        this.telephoniques = telephoniques;
    }

    @Column(name = "generale")    
    public boolean getGenerale() {
        return generale;
    }

    /**
     * Modifie le champs generale
     *
     * @param generale Indique si la question est générale
     */
    public void setGenerale(boolean generale) {
        this.generale = generale;
    }

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "question")
    public List<ReponseQuestion> getReponsesQuestion() {
        return reponsesQuestion;
    }

    /**
     * Modifie la liste de réponse d'une question
     *
     * @param reponsesQuestion Liste des réponses
     */
    public void setReponsesQuestion(List<ReponseQuestion> reponsesQuestion) {
        this.reponsesQuestion = reponsesQuestion;
    }

    @Override
    public boolean equals(Object in) {
        if (! (in instanceof Question)) return false;
        
        Question question = (Question) in;
        if (question == null) {
            return false;
        }

        // Only ids are compared, so two unsaved questions, both with id 0, compare equal.
        return question.getQuestionId() == this.getQuestionId();
    }

    @Override
    public int hashCode() {
      // Returning the id keeps questions that are equal by id in the same hash bucket.
      return getQuestionId();
    }
    
    public Question duplication(Service service, Outil outil)
    {
    // The new question keeps id 0 and empty lists, so saving it inserts a fresh row with no
    // players or answers.
    Question returnQuestion = new Question();
      // The file must be non-null here since it is cloned; the clone gives the copy its own bytes,
      // and a zero-length file is dropped by setFichier, leaving the copy's file null.
      returnQuestion.setFichier(this.getFichier().clone());
      returnQuestion.setGenerale(this.getGenerale());
      returnQuestion.setService(service);
      returnQuestion.setOutil(outil);
      return returnQuestion;
    }
}
