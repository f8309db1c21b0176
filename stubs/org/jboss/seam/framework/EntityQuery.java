/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jboss.seam.annotations.In;
import org.jboss.serveur.Serveur;

/**
 * Requete EJBQL d'une liste : chaque restriction dont la valeur #{...} n'est ni nulle ni vide
 * est ajoutee avec cette valeur en parametre, les autres sont ecartees.
 */
public abstract class EntityQuery {

    private static final Pattern EXPRESSION = Pattern.compile("#\\{[^}]*\\}");

    @In
    private EntityManager entityManager;

    public abstract String getEjbql();

    public List<String> getRestrictions() {
        return Collections.emptyList();
    }

    public Integer getMaxResults() {
        return null;
    }

    public List<?> getResultList() {
        final StringBuilder ejbql = new StringBuilder(getEjbql());
        final List<Object> valeurs = new ArrayList<Object>();
        for (final String restriction : getRestrictions()) {
            final Matcher expression = EXPRESSION.matcher(restriction);
            if (expression.find()) {
                final Object valeur = Serveur.courant().evaluer(expression.group());
                if (valeur == null || "".equals(valeur)) {
                    continue;
                }
                ejbql.append(valeurs.isEmpty() ? " where " : " and ")
                        .append(expression.replaceFirst(":valeur" + valeurs.size()));
                valeurs.add(valeur);
            }
        }
        final Query query = entityManager.createQuery(ejbql.toString());
        for (int i = 0; i < valeurs.size(); i++) {
            query.setParameter("valeur" + i, valeurs.get(i));
        }
        if (getMaxResults() != null) {
            query.setMaxResults(getMaxResults());
        }
        return query.getResultList();
    }
}
