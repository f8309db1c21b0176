package hqel.action.graphique;

import ValdeDex.model.Indicateur;
import ValdeDex.model.ValueObject.Image;

import java.io.IOException;

import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

/**
 * Cadran d'un indicateur : sa valeur sur son intervalle mini..maxi
 */
public class GraphismeIndicateur {

    /**
     * @param indicateur : l'indicateur, qui donne le titre et l'intervalle
     * @param legende : vrai pour afficher la legende
     * @param valeur : la valeur de l'indicateur
     * @param largeur : la largeur de l'image
     * @param hauteur : la hauteur de l'image
     * @return l'image PNG
     */
    public Image createImage(final Indicateur indicateur, final boolean legende, final Float valeur,
            final int largeur, final int hauteur) {
        final MeterPlot cadran = new MeterPlot(new DefaultValueDataset(valeur));
        cadran.setRange(new Range(indicateur.getMini(), indicateur.getMaxi()));
        cadran.setUnits("");
        final JFreeChart graphique = new JFreeChart(indicateur.getNom(), JFreeChart.DEFAULT_TITLE_FONT, cadran, legende);
        try {
            return new Image(ChartUtils.encodeAsPNG(graphique.createBufferedImage(largeur, hauteur)));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
