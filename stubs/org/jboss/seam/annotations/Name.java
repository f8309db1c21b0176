/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Name {
    String value();
}
