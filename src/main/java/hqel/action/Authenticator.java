package hqel.action;

import ValdeDex.model.jeu.JeuDEntreprise;
import ValdeDex.model.jeu.Joueur;
import ValdeDex.util.Md5;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.persistence.EntityManager;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.security.Identity;

/**
 * Authentification de l'administrateur, du tuteur et des joueurs
 */
@Name("authenticator")
public class Authenticator {

    /**
     * Identite de l'utilisateur qui se connecte
     */
    @In private Identity identity;
    /**
     * EntityManager injecte par seam
     */
    @In EntityManager entityManager;
    
    /**
     *Injection du jeu  d'entreprise
     */
    @In(required =false)JeuDEntreprise jeuDEntreprise;
    
    
    /**
     * Sortie du Joueur , ce sera la clef primaire du joueur valide par le
     * login et mot de passe dans le jeu d'entreprise
     */
    @Out(scope = ScopeType.SESSION, required = false)
    Integer joueurId;
   
    /**
     * Sortie de l'id du scenario du jeu d'entreprise
     */

    @Out(scope = ScopeType.SESSION, required = false)
    private int scenarioId;
    
    private void addUniqueNewMessages(final String aNewMessage){
	boolean findMessage=false;
	for( final FacesMessage currentFacesMessage: FacesMessages.instance().getCurrentMessages() ){
	    if ( currentFacesMessage.getDetail().equals(aNewMessage) ){
		findMessage=true;
	    }		    
	}
	if (!findMessage ){
	    FacesMessages.instance().add(aNewMessage);	    	    
	}
    }
    
    /**
     * @return succes ou echec de la connexion
     */
    public boolean authenticate() {
    	
    	String loginAdministrateur=System.getProperty("hqel.administrateur.login");
    	String motDePasseAdministrateur=System.getProperty("hqel.administrateur.password");
    	String loginTuteur=System.getProperty("hqel.tuteur.login");
    	String motDePasseTuteur=System.getProperty("hqel.tuteur.password");
    	
    	if (loginAdministrateur==null) loginAdministrateur="admin"   ;
    	if (motDePasseAdministrateur==null) motDePasseAdministrateur="<ADMIN_PASSWORD>" ;
    	if (loginTuteur==null) loginTuteur="tuteur"   ;
    	if (motDePasseTuteur==null) motDePasseTuteur="<TUTEUR_PASSWORD>" ;
    	
	// Verification du login et du mot de passe
	if ("".equalsIgnoreCase(identity.getUsername().trim())) {
	    FacesMessages.instance().add("#{messages.nom_utilisateur_vide}");
	    return false;
	}

	// verification du login et du mot de passe de l'administrateur
	
	if ((" " + loginAdministrateur).equalsIgnoreCase(" "+ identity.getUsername())) {
	    if( (" "+ motDePasseAdministrateur).equals(" "+ identity.getPassword())){
		identity.setUsername("admin");
		identity.addRole("admin");
		return true;
	    }
	    FacesMessages.instance().add("#{messages.password_admin_false}");
	    return false;
	}
	
	//verification du login et du mot de passe du tuteur
	
	if ((" " + loginTuteur).equalsIgnoreCase(" " + identity.getUsername())) {
	    if( (" "+ motDePasseTuteur).equals(" "+ identity.getPassword())){
		identity.setUsername("tuteur");
		identity.addRole("tuteur");
		return true;
	    }
	    FacesMessages.instance().add("#{messages.password_tuteur_false}");return false;
	}
	
	// sans jeu d'entreprise, pas de connexion de joueur
	
	if (jeuDEntreprise == null){
	    return false;
	}
	
	scenarioId = jeuDEntreprise.getScenario().getScenarioId();
	
	// ici on valide le joueur par le nom, le mot de passe et la reference au
	// jeu d'entreprise
	
	@SuppressWarnings("unchecked")
	final List<Joueur> joueurs = entityManager.createQuery(
	        "from Joueur joueur where joueur.nom = :username and joueur.motdepasse = :password and joueur.jeuDEntreprise.jeuDEntrepriseId = :jeudentrepriseId ")
	    .setParameter("username", identity.getUsername())
	    .setParameter("password", Md5.encode(identity.getPassword()))
	    .setParameter("jeudentrepriseId",jeuDEntreprise.getJeuDEntrepriseId()).getResultList();
	
    if ((joueurs == null)||(joueurs.size() == 0)) {
	    // On le cree ssi le jeu a ete demarre
	if (jeuDEntreprise.getDemarrage() == false) {
		addUniqueNewMessages("#{messages.jeux_inactif_aucune_nouvelle_connection}");
		return false;
	    }
	    return testAndCreateJoueur();
	} else if (joueurs.size() == 1) {
	    joueurId = new Integer(joueurs.get(0).getJoueurId());
	    return true;
	} else {
		addUniqueNewMessages("#{messages.jeux_inactif_aucune_nouvelle_connection}");
		return false;
	}
    }

    /**
     * Test if the current user can be created (another user has not the
     * same name in the game) and creates it
     */
    public boolean testAndCreateJoueur(){
	@SuppressWarnings("unchecked")
	final List<Joueur> lesjoueurs = entityManager.createQuery(
	  "from Joueur joueur where nom = :username and joueur.jeuDEntreprise.jeuDEntrepriseId = :jeudentrepriseId ")
	  .setParameter("username", identity.getUsername())
	  .setParameter("jeudentrepriseId", jeuDEntreprise.getJeuDEntrepriseId()).getResultList();
	if (lesjoueurs.size() == 0) {
	    creationNouveauJoueur();
	    return true;
	}
	else{
	    FacesMessages.instance().add("#{messages.login_deja_utilise}");
	    return false;
	}
    }
    
    public void creationNouveauJoueur(){
        // Creation du joueur avec tous les champs obligatoires
        // notamment la question de visiteur...
        final Joueur joueur = new Joueur();
        joueur.setNom(identity.getUsername());
        joueur.setMotdepasse(Md5.encode(identity.getPassword()));
        joueur.setJeuDEntreprise(jeuDEntreprise);
        joueur.setQuestionVisiteur(null);
        // une CA intial associé au scenario
        joueur.setCa(jeuDEntreprise.getScenario().getChiffreAffaire());
        // et une coq initial associé au scenario
        joueur.setCoq(jeuDEntreprise.getScenario().getCoqInitial());

        // les ajoutes dans le jeu
        jeuDEntreprise.getJoueurs().add(joueur);

        // la mise a jour de l'utilisateur
        entityManager.persist(joueur);

        entityManager.flush();
        joueurId = joueur.getJoueurId();

        float coqCalcule = joueur.buildCoq();
        // un coq calcule nul garde le coq initial
        if (coqCalcule != 0) {
            joueur.setCoq(coqCalcule);
        }
    }

}
