/*
 * Remplacant du serveur JBoss AS qui execute Seam 2, qu'aucun depot de paquets joignable ici ne
 * sert : il joue le conteneur pour les composants @Name de hqel et fait les appels que font les
 * pages JSF (qui ne sont pas ecrites).
 */
package org.jboss.serveur;

import ValdeDex.util.ZipFileStructure;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.el.ELContext;
import javax.el.ELProcessor;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.EntityType;

import org.hibernate.Hibernate;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.web.RequestParameter;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.framework.EntityHome;
import org.jboss.seam.framework.EntityQuery;
import org.jboss.seam.log.Log;
import org.jboss.seam.security.Identity;

/**
 * Un contexte (valeurs de session et de requete) et un EntityManager pour toute l'execution ;
 * chaque appel tourne dans une transaction, avec l'injection (@In, @RequestParameter,
 * @PersistenceContext, @Logger) des composants qu'il touche puis leur outjection (@Out).
 */
public class Serveur {

    private static final Pattern EXPRESSION = Pattern.compile("#\\{([^}]*)\\}");
    private static final Pattern AFFECTATION = Pattern.compile("([\\w.]+)=(.*)", Pattern.DOTALL);
    private static final Pattern ENTITE = Pattern.compile("([A-Z]\\w*):(\\d+)");
    private static final Logger HIBERNATE = Logger.getLogger("org.hibernate");

    private static Serveur courant;

    private final File dossier;
    private final File dossierTmp;
    private final EntityManagerFactory fabrique;
    private final EntityManager entityManager;
    private final Map<String, Object> contexte = new HashMap<String, Object>();
    private final Map<String, Class<?>> classesDesComposants = new HashMap<String, Class<?>>();
    private final Map<String, Method> methodesFactory = new HashMap<String, Method>();
    private final Map<String, Object> composants = new HashMap<String, Object>();
    private final Map<String, Object> composantsEvenement = new HashMap<String, Object>();
    private final Set<Object> composantsDeLAppel = new LinkedHashSet<Object>();
    private final List<String> sortiesDeLAppel = new ArrayList<String>();
    private final Properties messages = new Properties();
    private final ELProcessor el = new ELProcessor();
    private final ExpressionFactory expressions = ExpressionFactory.newInstance();
    private int images;

    public static Serveur courant() {
        return courant;
    }

    /**
     * Demarre le serveur dans son dossier (qui tient deploy/hqel.ear/hqel.war/tmp) puis appelle
     * les observateurs de org.jboss.seam.postInitialization.
     */
    public Serveur(final File dossier) throws Exception {
        courant = this;
        HIBERNATE.setLevel(Level.WARNING);
        this.dossier = dossier.getAbsoluteFile();
        dossierTmp = new File(this.dossier, "deploy/hqel.ear/hqel.war/tmp");
        dossierTmp.mkdirs();
        System.setProperty("jboss.server.home.url", this.dossier.toURI().toString());
        fabrique = Persistence.createEntityManagerFactory("hqel", System.getProperties());
        entityManager = fabrique.createEntityManager();
        try (InputStream in = Serveur.class.getResourceAsStream("/messages.properties")) {
            messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        contexte.put("entityManager", entityManager);
        contexte.put("messages", messages);
        el.getELManager().addELResolver(new ResolveurDeComposants());
        final List<Method> observateurs = new ArrayList<Method>();
        final Path racine = Paths.get(Serveur.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> fichiers = Files.walk(racine)) {
            for (final Path fichier : fichiers.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                final String nomDeClasse = racine.relativize(fichier).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                final Class<?> classe = Class.forName(nomDeClasse, false, Serveur.class.getClassLoader());
                if (classe.isAnnotationPresent(Name.class)) {
                    classesDesComposants.put(classe.getAnnotation(Name.class).value(), classe);
                    for (final Method methode : classe.getDeclaredMethods()) {
                        final Observer observer = methode.getAnnotation(Observer.class);
                        if (methode.isAnnotationPresent(Factory.class)) {
                            methodesFactory.put(methode.getAnnotation(Factory.class).value(), methode);
                        }
                        if (observer != null && "org.jboss.seam.postInitialization".equals(observer.value())) {
                            observateurs.add(methode);
                        }
                    }
                }
            }
        }
        composant("identity");
        for (final Method observateur : observateurs) {
            appel(() -> observateur.invoke(composantDeLAppel(observateur.getDeclaringClass().getAnnotation(Name.class).value())));
        }
    }

    public File getDossierTmp() {
        return dossierTmp;
    }

    /**
     * Un argument de page : nom=valeur (valeur du contexte), composant.chemin=valeur (propriete),
     * sinon une expression evaluee. Une valeur Classe:id charge l'entite, @fichier lit ses octets.
     */
    public Object traiter(final String argument) throws Exception {
        final Matcher affectation = AFFECTATION.matcher(argument);
        if (!affectation.matches()) {
            return appel(() -> el.eval(argument));
        }
        final String nom = affectation.group(1);
        final String texte = affectation.group(2);
        return appel(() -> {
            Object valeur = texte;
            final Matcher entite = ENTITE.matcher(texte);
            if (texte.startsWith("@")) {
                valeur = Files.readAllBytes(Paths.get(texte.substring(1)));
            } else if (entite.matches()) {
                for (final EntityType<?> type : entityManager.getMetamodel().getEntities()) {
                    if (type.getName().equals(entite.group(1))) {
                        valeur = entityManager.find(type.getJavaType(), Integer.valueOf(entite.group(2)));
                    }
                }
            }
            if (nom.contains(".")) {
                final ValueExpression propriete = expressions.createValueExpression(el.getELManager().getELContext(), "#{" + nom + "}", Object.class);
                propriete.setValue(el.getELManager().getELContext(), convertir(valeur, propriete.getType(el.getELManager().getELContext())));
            } else {
                contexte.put(nom, valeur);
            }
            return null;
        });
    }

    /**
     * Valeur d'une expression #{...}.
     */
    public Object evaluer(final String expression) {
        final Matcher corps = EXPRESSION.matcher(expression);
        return el.eval(corps.matches() ? corps.group(1) : expression);
    }

    /**
     * Texte ou chaque #{...} est remplace par sa valeur.
     */
    public String interpoler(final String texte) {
        final Matcher expression = EXPRESSION.matcher(texte);
        final StringBuffer resultat = new StringBuffer();
        while (expression.find()) {
            expression.appendReplacement(resultat, Matcher.quoteReplacement(String.valueOf(evaluer(expression.group()))));
        }
        return expression.appendTail(resultat).toString();
    }

    /**
     * Valeurs posees dans le contexte par les @Out du dernier appel.
     */
    public List<String> getSortiesDeLAppel() {
        return sortiesDeLAppel;
    }

    public void fermer() {
        entityManager.close();
        fabrique.close();
        courant = null;
    }

    private Object appel(final Callable<Object> travail) throws Exception {
        ZipFileStructure.setDeployementPathForlderForPostEvent(dossierTmp.getPath());
        FacesMessages.instance().getCurrentMessages().clear();
        sortiesDeLAppel.clear();
        final EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        try {
            final Object resultat = travail.call();
            // @Out fields are written back only once, at the end of the whole call, unlike Seam,
            // which outjects after each intercepted method returns.
            for (final Object composant : composantsDeLAppel) {
                outjecter(composant);
            }
            transaction.commit();
            return resultat;
        } finally {
            composantsDeLAppel.clear();
            composantsEvenement.clear();
            if (transaction.isActive()) {
                transaction.rollback();
            }
        }
    }

    /**
     * Les Home et Query (conversation) et l'identite (session) durent toute l'execution ; les
     * autres composants (evenement, sans etat) sont refaits a chaque appel.
     */
    private Object composant(final String nom) throws ReflectiveOperationException {
        Object composant = composants.containsKey(nom) ? composants.get(nom) : composantsEvenement.get(nom);
        final Class<?> classe = classesDesComposants.get(nom);
        if (composant == null && classe != null) {
            composant = classe.getDeclaredConstructor().newInstance();
            // Lifetime is chosen here by type alone and any @Scope annotation is ignored, unlike
            // Seam, which honours a component's declared scope.
            final boolean durable = EntityHome.class.isAssignableFrom(classe) || EntityQuery.class.isAssignableFrom(classe) || classe == Identity.class;
            (durable ? composants : composantsEvenement).put(nom, composant);
        }
        return composant;
    }

    /**
     * Le composant, injecte la premiere fois qu'il sert dans l'appel.
     */
    private Object composantDeLAppel(final String nom) throws ReflectiveOperationException {
        final Object composant = composant(nom);
        // Injection runs once, on the component's first use within the call, unlike Seam, which
        // injects before and disinjects after every intercepted method call.
        if (composant != null && composantsDeLAppel.add(composant)) {
            injecter(composant);
        }
        return composant;
    }

    private void injecter(final Object composant) throws ReflectiveOperationException {
        for (final Field champ : champs(composant)) {
            final In in = champ.getAnnotation(In.class);
            final RequestParameter parametre = champ.getAnnotation(RequestParameter.class);
            if (in != null) {
                final String nom = in.value().isEmpty() ? champ.getName() : in.value();
                Object valeur = nom.startsWith("#{") ? evaluer(nom) : contexte.get(nom);
                if (valeur == null && (composants.containsKey(nom) || in.create())) {
                    valeur = composantDeLAppel(nom);
                }
                if (valeur == null && in.required()) {
                    // A missing required value fails with IllegalStateException in this stub,
                    // unlike Seam, which throws its own RequiredException.
                    throw new IllegalStateException("@In attribute requires non-null value: " + composant.getClass().getSimpleName() + "." + champ.getName());
                }
                affecter(composant, champ, valeur);
            } else if (parametre != null) {
                // Request parameters are read from the shared context, which nom=valeur arguments
                // fill, not from an HTTP request as in Seam.
                affecter(composant, champ, contexte.get(parametre.value().isEmpty() ? champ.getName() : parametre.value()));
            } else if (champ.isAnnotationPresent(PersistenceContext.class)) {
                affecter(composant, champ, entityManager);
            } else if (champ.isAnnotationPresent(org.jboss.seam.annotations.Logger.class)) {
                affecter(composant, champ, new Log(composant.getClass()));
            }
        }
    }

    private void outjecter(final Object composant) throws ReflectiveOperationException {
        for (final Field champ : champs(composant)) {
            final Out out = champ.getAnnotation(Out.class);
            if (out != null) {
                final String nom = out.value().isEmpty() ? champ.getName() : out.value();
                final Object valeur = champ.get(composant);
                if (valeur == null && out.required()) {
                    throw new IllegalStateException("@Out attribute requires non-null value: " + composant.getClass().getSimpleName() + "." + champ.getName());
                }
                final Object avant = valeur == null ? contexte.remove(nom) : contexte.put(nom, valeur);
                if (valeur != null && !valeur.equals(avant)) {
                    sortiesDeLAppel.add(nom + "=" + texte(valeur));
                }
            }
        }
    }

    private List<Field> champs(final Object composant) {
        final List<Field> champs = new ArrayList<Field>();
        for (Class<?> classe = composant.getClass(); classe != Object.class; classe = classe.getSuperclass()) {
            for (final Field champ : classe.getDeclaredFields()) {
                if (!Modifier.isStatic(champ.getModifiers())) {
                    champ.setAccessible(true);
                    champs.add(champ);
                }
            }
        }
        return champs;
    }

    private void affecter(final Object composant, final Field champ, final Object valeur) throws IllegalAccessException {
        if (valeur != null || !champ.getType().isPrimitive()) {
            champ.set(composant, convertir(valeur, champ.getType()));
        }
    }

    private Object convertir(final Object valeur, final Class<?> type) {
        return valeur == null || type.isInstance(valeur) ? valeur : expressions.coerceToType(valeur, type);
    }

    /**
     * Texte d'un resultat : une entite par Classe:id, des octets par le fichier .png ecrit, une
     * liste un element par ligne.
     */
    public String texte(final Object valeur) {
        if (valeur instanceof byte[]) {
            final File image = new File(dossier, "images/image" + (++images) + ".png");
            image.getParentFile().mkdirs();
            try {
                Files.write(image.toPath(), (byte[]) valeur);
            } catch (final java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return image.getPath();
        }
        if (valeur instanceof Collection) {
            final StringBuilder liste = new StringBuilder();
            for (final Object element : (Collection<?>) valeur) {
                liste.append("\n  ").append(texte(element));
            }
            return liste.toString();
        }
        if (valeur instanceof Map) {
            final StringBuilder table = new StringBuilder();
            for (final Map.Entry<?, ?> entree : ((Map<?, ?>) valeur).entrySet()) {
                table.append("\n  ").append(texte(entree.getKey())).append(" = ").append(texte(entree.getValue()));
            }
            return table.toString();
        }
        if (valeur == null || valeur.getClass().getName().startsWith("java.")) {
            return String.valueOf(valeur);
        }
        if (Hibernate.getClass(valeur).isAnnotationPresent(Entity.class)) {
            return Hibernate.getClass(valeur).getSimpleName() + ":" + fabrique.getPersistenceUnitUtil().getIdentifier(valeur);
        }
        try {
            final StringBuilder proprietes = new StringBuilder(valeur.getClass().getSimpleName()).append(" {");
            for (final PropertyDescriptor propriete : Introspector.getBeanInfo(valeur.getClass(), Object.class).getPropertyDescriptors()) {
                if (propriete.getReadMethod() != null) {
                    proprietes.append(' ').append(propriete.getName()).append('=').append(texte(propriete.getReadMethod().invoke(valeur)));
                }
            }
            return proprietes.append(" }").toString();
        } catch (final ReflectiveOperationException | java.beans.IntrospectionException e) {
            return String.valueOf(valeur);
        }
    }

    /**
     * java [-Dhqel.serveur=dossier] org.jboss.serveur.Serveur argument... : chaque argument est
     * traite dans l'ordre, son resultat puis les messages de l'appel sont ecrits.
     */
    public static void main(final String[] arguments) throws Exception {
        final Serveur serveur = new Serveur(new File(System.getProperty("hqel.serveur", "target/serveur")));
        int erreurs = 0;
        for (final String argument : arguments) {
            try {
                final Object resultat = serveur.traiter(argument);
                System.out.println(argument + (AFFECTATION.matcher(argument).matches() ? "" : " -> " + serveur.texte(resultat)));
            } catch (final Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println(argument + " -> ERREUR " + cause);
                erreurs++;
            }
            for (final String sortie : serveur.getSortiesDeLAppel()) {
                System.out.println("  contexte : " + sortie);
            }
            for (final FacesMessage message : FacesMessages.instance().getCurrentMessages()) {
                System.out.println("  message : " + message.getSummary());
            }
        }
        serveur.fermer();
        System.exit(erreurs == 0 ? 0 : 1);
    }

    /**
     * Resout les noms de premier niveau : valeurs du contexte, puis composants (crees au besoin),
     * puis methodes @Factory (recalculees a chaque appel), sinon null comme dans une page.
     */
    private class ResolveurDeComposants extends ELResolver {

        @Override
        public Object getValue(final ELContext context, final Object base, final Object property) {
            if (base != null) {
                return null;
            }
            try {
                Object valeur = contexte.containsKey(property) ? contexte.get(property) : composantDeLAppel(String.valueOf(property));
                final Method factory = methodesFactory.get(property);
                // A factory result is returned but never stored in the context, unlike Seam, which
                // places it in a context variable so later lookups reuse it.
                if (valeur == null && factory != null) {
                    valeur = factory.invoke(composantDeLAppel(factory.getDeclaringClass().getAnnotation(Name.class).value()));
                }
                context.setPropertyResolved(true);
                return valeur;
            } catch (final ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Class<?> getType(final ELContext context, final Object base, final Object property) {
            return null;
        }

        @Override
        public void setValue(final ELContext context, final Object base, final Object property, final Object value) {
        }

        @Override
        public boolean isReadOnly(final ELContext context, final Object base, final Object property) {
            return true;
        }

        @Override
        public java.util.Iterator<java.beans.FeatureDescriptor> getFeatureDescriptors(final ELContext context, final Object base) {
            return null;
        }

        @Override
        public Class<?> getCommonPropertyType(final ELContext context, final Object base) {
            return String.class;
        }
    }
}
