/*
 * Runs the authenticator through the server. It covers the administrator and a tutor whose
 * credentials come from system properties, a player joining a started game and being found again
 * on reconnection, each refusal with its message, and the initial COQ when no indicator is
 * included. message() joins the summaries of the current faces messages so that a refusal can be
 * checked as one string.
 */
package hqel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ValdeDex.model.Indicateur;
import ValdeDex.model.jeu.Joueur;
import ValdeDex.util.Md5;
import hqel.ServeurDeTest;

import javax.faces.application.FacesMessage;

import org.jboss.seam.faces.FacesMessages;
import org.junit.Test;

public class AuthenticatorTest extends ServeurDeTest {

    private String message() {
        // The summaries are joined with no separator, so two messages would read as one run-on
        // string.
        final StringBuilder messages = new StringBuilder();
        for (final FacesMessage message : FacesMessages.instance().getCurrentMessages()) {
            messages.append(message.getSummary());
        }
        return messages.toString();
    }

    @Test
    public void administrateurEtTuteurSeConnectent() throws Exception {
        assertEquals(true, appels("identity.username=admin", "identity.password=<ADMIN_PASSWORD>", "authenticator.authenticate()"));
        assertEquals(true, appels("identity.hasRole('admin')"));
        // The tutor login and password are read from these properties. They are cleared in finally
        // so that no other test sees them.
        System.setProperty("hqel.tuteur.login", "prof");
        System.setProperty("hqel.tuteur.password", "secret");
        try {
            assertEquals(true, appels("identity.username=prof", "identity.password=secret", "authenticator.authenticate()"));
            assertEquals(true, appels("identity.hasRole('tuteur')"));
            assertEquals(false, appels("identity.username=prof", "identity.password=faux", "authenticator.authenticate()"));
            assertEquals("Mot de passe tuteur incorrect", message());
            // The password check is case-sensitive, so "SECRET" is refused.
            assertEquals(false, appels("identity.username=prof", "identity.password=SECRET", "authenticator.authenticate()"));
        } finally {
            System.clearProperty("hqel.tuteur.login");
            System.clearProperty("hqel.tuteur.password");
        }
        assertEquals(false, appels("identity.username=admin", "identity.password=faux", "authenticator.authenticate()"));
        assertEquals("Mot de passe administrateur incorrect", message());
        // A username made of a single space counts as empty.
        assertEquals(false, appels("identity.username= ", "authenticator.authenticate()"));
        assertEquals("Le nom d'utilisateur est vide", message());
    }

    @Test
    public void unJoueurSeConnecteAUnePartie() throws Exception {
        creerScenario();
        assertEquals(true, connecter("alice", "mdp"));
        final Integer joueurId = (Integer) appels("joueurId");
        assertEquals(scenario.getScenarioId(), appels("scenarioId"));
        em.clear();
        final Joueur alice = em.find(Joueur.class, joueurId);
        assertEquals("alice", alice.getNom());
        // The stored password is the Md5 of the one that was typed.
        assertEquals(Md5.encode("mdp"), alice.getMotdepasse());
        assertEquals(jeu.getJeuDEntrepriseId(), alice.getJeuDEntreprise().getJeuDEntrepriseId());
        // CA starts at the scenario's chiffreAffaire, 1000.
        assertEquals(1000, alice.getCa(), 0);
        // COQ des indicateurs inclus (Delai, a son plancher 10) plutot que le COQ initial 50
        assertEquals(10, alice.getCoq(), 0);
        // After joueurId is reset, logging in again with the same name and password finds the same
        // player instead of creating a new one.
        appels("joueurId=0");
        assertEquals(true, connecter("alice", "mdp"));
        assertEquals(joueurId, appels("joueurId"));
    }

    @Test
    public void connexionsRefusees() throws Exception {
        creerScenario();
        assertEquals(true, connecter("alice", "mdp"));
        // A known name with a different password is refused as a name already in use.
        assertEquals(false, connecter("alice", "autre"));
        assertEquals("Ce nom est déjà utilisé dans ce jeu", message());
        // The game is stopped through an expression on the entity manager, which stores demarrage
        // as false.
        appels("entityManager.find(jeuDEntreprise.getClass(), jeuDEntreprise.jeuDEntrepriseId).setDemarrage(false)");
        assertEquals(false, connecter("bob", "mdp"));
        assertEquals("Le jeu n'est pas démarré : aucune nouvelle connexion", message());
        // A player who already exists can still reconnect to a stopped game. Only new names are
        // refused.
        assertEquals(true, connecter("alice", "mdp"));
        // With no game set, authentication fails and no player id is kept.
        assertEquals(false, appels("jeuDEntreprise=", "authenticator.authenticate()"));
        assertNull(appels("joueurId"));
    }

    @Test
    public void sansIndicateurDuCoqLeCoqInitialReste() throws Exception {
        creerScenario();
        em.getTransaction().begin();
        // Delai was the only indicator in the COQ, so none remains.
        em.find(Indicateur.class, delai.getIndicateurId()).setInclusDansCoq(false);
        em.getTransaction().commit();
        assertTrue((Boolean) connecter("carole", "mdp"));
        // With no indicator in the COQ, the player keeps coqInitial, which is 50.
        assertEquals(50f, (Float) appels("entityManager.find(jeuDEntreprise.getClass(), jeuDEntreprise.jeuDEntrepriseId).joueurs[0].coq"), 0);
    }
}
