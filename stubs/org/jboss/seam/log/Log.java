/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.log;

/**
 * Journal d'un composant : les marques #0, #1... du message sont remplacees par les parametres.
 */
public class Log {

    private final String categorie;

    public Log(final Class<?> classe) {
        categorie = classe.getSimpleName();
    }

    public void info(final Object message, final Object... parametres) {
        ecrire("INFO", message, parametres);
    }

    public void error(final Object message, final Object... parametres) {
        ecrire("ERREUR", message, parametres);
    }

    private void ecrire(final String niveau, final Object message, final Object... parametres) {
        String texte = String.valueOf(message);
        for (int i = 0; i < parametres.length; i++) {
            texte = texte.replace("#" + i, String.valueOf(parametres[i]));
        }
        System.err.println(niveau + " [" + categorie + "] " + texte);
    }
}
