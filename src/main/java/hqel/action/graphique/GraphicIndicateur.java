package hqel.action.graphique;

import ValdeDex.model.Indicateur;

import java.io.IOException;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Camembert des valeurs des indicateurs, en PNG
 */
public class GraphicIndicateur {

    /**
     * @param titre : le titre du graphique
     * @param valeurIndicateurs : la valeur de chaque indicateur
     * @return l'image PNG
     */
    public byte[] createImage(final String titre, final Map<Indicateur, Float> valeurIndicateurs) {
        final DefaultPieDataset<String> donnees = new DefaultPieDataset<String>();
        for (final Map.Entry<Indicateur, Float> valeurIndicateur : valeurIndicateurs.entrySet()) {
            donnees.setValue(valeurIndicateur.getKey().getNom(), valeurIndicateur.getValue());
        }
        final JFreeChart graphique = ChartFactory.createPieChart(titre, donnees, true, false, false);
        try {
            return ChartUtils.encodeAsPNG(graphique.createBufferedImage(500, 300));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
