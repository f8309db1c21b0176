/*
 * Stores in reponse_question the answer state of one player for one question. Both links are
 * required and loaded lazily. The class does nothing to tie its two flags together, so callers
 * keep them consistent.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.Question;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.validator.NotNull;

/**
 * <b>Reponse d'un joueur a une question</b> : complete quand il y a repondu,
 * correcte quand sa reponse est juste
 */
@Entity
@Table(name = "reponse_question")
public class ReponseQuestion implements Serializable {

	private int reponseId;
	private Joueur joueur;
	private Question question;
	/**
	 * Both flags are primitive booleans, so a new answer starts as neither complete nor correct.
	 */
	private boolean complete;
	private boolean correcte;

	@Id
	@Column(name = "reponse_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getReponseId() {
		return reponseId;
	}

	public void setReponseId(int reponseId) {
		this.reponseId = reponseId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "joueur_fk")
	@NotNull
	public Joueur getJoueur() {
		return joueur;
	}

	public void setJoueur(Joueur joueur) {
		this.joueur = joueur;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "question_fk")
	@NotNull
	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	@Column(name = "complete")
	public boolean getComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	@Column(name = "correcte")
	public boolean getCorrecte() {
		return correcte;
	}

	public void setCorrecte(boolean correcte) {
		this.correcte = correcte;
	}
}
