package hqel.action;

import ValdeDex.model.Scenario;
import ValdeDex.util.DeploiementParBash;
import ValdeDex.util.Duplication;
import ValdeDex.util.Exportation;
import ValdeDex.util.Importation;
import ValdeDex.util.ZipFileStructure;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.framework.EntityHome;

@Name("scenarioHome")
public class ScenarioHome extends EntityHome<Scenario> {

    /**
     * Le zip d'un scenario exporte, envoye par la page d'importation
     */
    private byte[] fichierImportation;

    public void setScenarioScenarioId(final Integer id) {
        setId(id);
    }

    public Integer getScenarioScenarioId() {
        return (Integer) getId();
    }

    @Override
    protected Scenario createInstance() {
        return new Scenario();
    }

    public Scenario getDefinedInstance() {
        return isIdDefined() ? getInstance() : null;
    }

    public void setFichierImportation(final byte[] fichierImportation) {
        this.fichierImportation = fichierImportation;
    }

    /**
     * @return le chemin du zip du scenario dans le dossier temporaire
     */
    public String exporter() {
        return Exportation.getInstance().exporter(getInstance(),
                ZipFileStructure.getServerTemporaryFolder());
    }

    /**
     * Le zip recu devient un nouveau scenario, dont les fichiers sont deployes
     * @return l'identifiant du nouveau scenario
     */
    public Integer importer() {
        final String dossier = ZipFileStructure.createZipFileAndGetFolderName(
                fichierImportation, "I" + ZipFileStructure.getUniqueFilenName());
        final Scenario scenario = Importation.getInstance().importerPhaseProfondeur(dossier);
        Importation.getInstance().importerPhaseTransversale();
        Importation.getInstance().importerPhaseFinale();
        getEntityManager().persist(scenario);
        getEntityManager().flush();
        new DeploiementParBash(getEntityManager(), scenario.getScenarioId()).deployer();
        setScenarioScenarioId(scenario.getScenarioId());
        return getScenarioScenarioId();
    }

    /**
     * Copie le scenario et deploie les fichiers de la copie
     * @return l'identifiant de la copie
     */
    public Integer dupliquer() {
        Duplication.getInstance().setEntityManager(getEntityManager());
        final int scenarioId = Duplication.getInstance().dupliquer(getInstance());
        new DeploiementParBash(getEntityManager(), scenarioId).deployer();
        return scenarioId;
    }
}
