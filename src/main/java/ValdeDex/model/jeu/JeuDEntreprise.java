/*
 * Maps one game session of a scenario: the scenario it runs, a start flag, its players and two
 * histories of daily bounds. Both histories read the same bound rows through the jeudentreprise
 * link and are split only by the nature column. Rows with nature 1 go to the coq list and rows
 * with nature 2 to the ca list; rows with any other nature appear in neither. All three
 * collections are lazy and mapped by the other side, so editing these lists does not by itself
 * change the links stored in the database.
 */
package ValdeDex.model.jeu;

import ValdeDex.model.BorneJournaliereJeu;
import ValdeDex.model.Scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Where;
import org.hibernate.validator.NotNull;

/**
 * <b>Jeu d'entreprise</b> une partie d'un scenario : ses joueurs et les bornes
 * journalieres de la partie, une par journee dans l'ordre des journees
 */
@Entity
@Table(name = "jeu_d_entreprise")
public class JeuDEntreprise implements Serializable {

	private int jeuDEntrepriseId;
	private Scenario scenario;
	private boolean demarrage;
	/**
	 * The collections start empty rather than null, so a new session not yet read from the
	 * database can be iterated at once.
	 */
	private List<Joueur> joueurs = new ArrayList<Joueur>(0);
	private List<BorneJournaliereJeu> historiqueCoq = new ArrayList<BorneJournaliereJeu>(0);
	private List<BorneJournaliereJeu> historiqueCa = new ArrayList<BorneJournaliereJeu>(0);

	@Id
	@Column(name = "jeu_d_entreprise_id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getJeuDEntrepriseId() {
		return jeuDEntrepriseId;
	}

	public void setJeuDEntrepriseId(int jeuDEntrepriseId) {
		this.jeuDEntrepriseId = jeuDEntrepriseId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "scenario_fk")
	@NotNull
	public Scenario getScenario() {
		return scenario;
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

	// une partie demarree accepte de nouveaux joueurs
	@Column(name = "demarrage")
	public boolean getDemarrage() {
		return demarrage;
	}

	public void setDemarrage(boolean demarrage) {
		this.demarrage = demarrage;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "jeuDEntreprise")
	public List<Joueur> getJoueurs() {
		return joueurs;
	}

	public void setJoueurs(List<Joueur> joueurs) {
		this.joueurs = joueurs;
	}

	// bornes du coq (nature 1), la journee i a l'indice i
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "jeudentreprise")
	@Where(clause = "nature=1")
	@OrderBy("borneJournaliereId")
	public List<BorneJournaliereJeu> getHistoriqueCoq() {
		// The list is ordered by borneJournaliereId, so the day-to-index match holds only if bound
		// ids grow with the day.
		return historiqueCoq;
	}

	public void setHistoriqueCoq(List<BorneJournaliereJeu> historiqueCoq) {
		this.historiqueCoq = historiqueCoq;
	}

	// bornes du ca (nature 2), la journee i a l'indice i
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "jeudentreprise")
	@Where(clause = "nature=2")
	@OrderBy("borneJournaliereId")
	public List<BorneJournaliereJeu> getHistoriqueCa() {
		return historiqueCa;
	}

	public void setHistoriqueCa(List<BorneJournaliereJeu> historiqueCa) {
		this.historiqueCa = historiqueCa;
	}
}
