/*
 * Remplacant de Seam 2 (org.jboss.seam), qu'aucun depot de paquets joignable ici ne sert :
 * seuls les membres appeles par hqel, executes par le serveur de remplacement org.jboss.serveur.Serveur.
 */
package org.jboss.seam.framework;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.persistence.EntityManager;

import org.jboss.seam.annotations.In;
import org.jboss.seam.faces.FacesMessages;

/**
 * Gestion d'une entite par son identifiant, sur l'EntityManager donne par le conteneur.
 */
public class EntityHome<E> {

    @In
    private EntityManager entityManager;

    private Object id;
    private E instance;
    private String createdMessage;
    private String updatedMessage;
    private String deletedMessage;

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public Object getId() {
        return id;
    }

    /**
     * Un autre identifiant oublie l'entite chargee.
     */
    public void setId(final Object id) {
        if (id == null ? this.id != null : !id.equals(this.id)) {
            instance = null;
        }
        this.id = id;
    }

    public boolean isIdDefined() {
        return id != null && !"".equals(id);
    }

    public E getInstance() {
        if (instance == null) {
            instance = isIdDefined() ? getEntityManager().find(getEntityClass(), id) : null;
            // An id with no matching row ends here with a new empty instance in this stub, unlike
            // Seam, where finding nothing throws EntityNotFoundException.
            if (instance == null) {
                instance = createInstance();
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    protected E createInstance() {
        try {
            return getEntityClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String persist() {
        getEntityManager().persist(getInstance());
        getEntityManager().flush();
        id = getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(instance);
        ajouterMessage(createdMessage);
        return "persisted";
    }

    public String update() {
        getEntityManager().flush();
        ajouterMessage(updatedMessage);
        return "updated";
    }

    public String remove() {
        getEntityManager().remove(getInstance());
        getEntityManager().flush();
        ajouterMessage(deletedMessage);
        return "removed";
    }

    public void setCreatedMessage(final String createdMessage) {
        this.createdMessage = createdMessage;
    }

    public void setUpdatedMessage(final String updatedMessage) {
        this.updatedMessage = updatedMessage;
    }

    public void setDeletedMessage(final String deletedMessage) {
        this.deletedMessage = deletedMessage;
    }

    private void ajouterMessage(final String message) {
        // With no message set, nothing is added in this stub, unlike Seam, which falls back to
        // default texts such as "Successfully created".
        if (message != null && !message.isEmpty()) {
            FacesMessages.instance().add(message);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<E> getEntityClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return (Class<E>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
