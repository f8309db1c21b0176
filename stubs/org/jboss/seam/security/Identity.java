/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.security;

import java.util.HashSet;
import java.util.Set;

import org.jboss.seam.annotations.Name;

/**
 * Identite de l'utilisateur de la session : nom, mot de passe et roles.
 */
@Name("identity")
public class Identity {

    private String username;
    private String password;
    private final Set<String> roles = new HashSet<String>();

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void addRole(final String role) {
        roles.add(role);
    }

    public boolean hasRole(final String role) {
        return roles.contains(role);
    }
}
