/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.faces;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;

import org.jboss.serveur.Serveur;

/**
 * Messages de l'appel en cours ; les expressions #{...} y sont evaluees par le serveur.
 */
public class FacesMessages {

    private static final FacesMessages INSTANCE = new FacesMessages();

    private final List<FacesMessage> messages = new ArrayList<FacesMessage>();

    public static FacesMessages instance() {
        return INSTANCE;
    }

    public void add(final String message) {
        final Serveur serveur = Serveur.courant();
        messages.add(new FacesMessage(serveur == null ? message : serveur.interpoler(message)));
    }

    public List<FacesMessage> getCurrentMessages() {
        return messages;
    }
}
