package hqel.action.graphique;

import ValdeDex.model.BorneJournaliereJeu;
import ValdeDex.model.jeu.historique.HistoriqueValeur;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Courbe de l'historique journalier d'un joueur (coq ou ca) entre les bornes
 * min et max du jeu, avec la valeur du jour, en PNG
 */
public class GraphicHistorique {

    /**
     * @param titre : le titre du graphique
     * @param journee : le libelle des journees
     * @param libelleValeur : le libelle des valeurs
     * @param historiqueJoueur : les valeurs du joueur, une par journee
     * @param bornes : les bornes du jeu, une par journee
     * @param valeurCourante : la valeur du jour en cours
     * @param coq : vrai pour le coq (courbe rouge), faux pour le ca (courbe bleue)
     * @param maintenant : le libelle de la valeur du jour
     * @return l'image PNG
     */
    public byte[] createImage(final String titre, final String journee, final String libelleValeur,
            final List<HistoriqueValeur> historiqueJoueur, final List<BorneJournaliereJeu> bornes,
            final float valeurCourante, final boolean coq, final String maintenant) {
        final DefaultCategoryDataset donnees = new DefaultCategoryDataset();
        for (int i = 0; i < historiqueJoueur.size(); i++) {
            donnees.addValue(historiqueJoueur.get(i).getValeur(), libelleValeur, String.valueOf(i + 1));
        }
        for (int i = 0; i < bornes.size(); i++) {
            donnees.addValue(bornes.get(i).getValeurMin(), "min", String.valueOf(i + 1));
            donnees.addValue(bornes.get(i).getValeurMax(), "max", String.valueOf(i + 1));
        }
        donnees.addValue(valeurCourante, maintenant, String.valueOf(historiqueJoueur.size() + 1));
        final JFreeChart graphique = ChartFactory.createLineChart(titre, journee, libelleValeur, donnees);
        final LineAndShapeRenderer rendu = (LineAndShapeRenderer) graphique.getCategoryPlot().getRenderer();
        rendu.setDefaultShapesVisible(true);
        if (donnees.getRowIndex(libelleValeur) >= 0) {
            rendu.setSeriesPaint(donnees.getRowIndex(libelleValeur), coq ? Color.RED : Color.BLUE);
        }
        try {
            return ChartUtils.encodeAsPNG(graphique.createBufferedImage(500, 300));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
