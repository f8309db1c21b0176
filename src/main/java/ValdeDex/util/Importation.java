package ValdeDex.util;

import ValdeDex.model.BorneJournaliere;
import ValdeDex.model.Cours;
import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Scenario;
import ValdeDex.model.Service;
import ValdeDex.util.gson.BorneJournaliereGson;
import ValdeDex.util.gson.CoursGson;
import ValdeDex.util.gson.ImpactOutilIndicateurGson;
import ValdeDex.util.gson.IndicateurGson;
import ValdeDex.util.gson.OutilCoursValueObject;
import ValdeDex.util.gson.OutilGson;
import ValdeDex.util.gson.QuestionGson;
import ValdeDex.util.gson.ScenarioGson;
import ValdeDex.util.gson.ServiceGson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Cette classe (une instance par thread) s'occupe d'importer les fichiers .hqel d'un dossier.
 * Les objets importes sont conserves comme elements transitoires, indexes par
 * une cle de la forme [classe de l'objet]:[identifiant de l'objet], afin de
 * pouvoir les associer entre eux avant que leurs identifiants soient effaces.
 */
public class Importation {

    private String folder;
    public Map<String, ElementTransitoire> getObjets() {
        return objets;
    }

    private static ThreadLocal<Importation> instance = new ThreadLocal<Importation>();
    private BufferedReader bufferedReader = null;
    private Scenario scenario = null;
    /**
     * Keys are Class.toString() plus ":" plus the id, for example "class ValdeDex.model.Outil:12".
     * Lookups must build the same string.
     */
    private Map<String, ElementTransitoire> objets = new HashMap<String, ElementTransitoire>();

    /**
     * Created lazily, one per thread, so two requests never share an import. The objets map is
     * cleared when an import starts.
     */
    public static Importation getInstance() {
		if (instance.get() == null) {
			instance.set(new Importation());
		}
		return instance.get();
	}
    
    public byte[] getContentFromFile(String filename) {
        // The literal "NULL", in any case, means no file, and null is returned. A read error also
        // returns null.
        if (!"NULL".equalsIgnoreCase(filename)){
            File file = new File(folder +'/'+filename);
            try {
                FileInputStream localFileInputStream = new FileInputStream(file);
                // The buffer is sized from the file length at the time of the call.
                byte [] fileContent = new byte[(int) file.length()];
                localFileInputStream.read(fileContent);
                localFileInputStream.close();
                return fileContent ;
            } catch (IOException ex) {
                return null;
            }
        } else { return null;}
    }

    private Importation() {
        
    }
    
    /**
     * Returns the canonical path of the file named prefix + ".hqel" (or ".HQEL"). If the folder is
     * missing or nothing matches, the expected path is returned, so opening it fails as an I/O
     * error. Longer names that begin with the prefix, such as Outils_Cours.hqel for "Outil", do not
     * qualify.
     */
    private String FirstImportFileDotHqelFromDirectory(String folderWhereFileAreStore, final String prefix) {
        File localFolder =new File(folderWhereFileAreStore);
        if (localFolder.isDirectory()){
            FilenameFilter filenameFilter = new FilenameFilter() {
              /*
               * Accepte le fichier d'extension .hqel (ou .HQEL) dont le nom
               * est le prefixe demande.
               */
              public boolean accept(File dir, String name) {
                  return (name.equals(prefix + ".hqel") || name.equals(prefix + ".HQEL"));
              }
            } ;
            File [] fichiers = localFolder.listFiles(filenameFilter);
            for (int i=0;i< fichiers.length;i++){
                try {
                    return fichiers[i].getCanonicalPath();
                } catch (IOException e1) {
                    continue;
                }
            }
            return folderWhereFileAreStore + "/" + prefix + ".hqel";
        } else {
            return folderWhereFileAreStore + "/" + prefix + ".hqel";
        }
    }

    /**
     * Importe les fichiers de la phase profondeur (scenario, services, outils,
     * indicateurs, cours et historiques) contenus dans le dossier.
     * 
     * @param folder
     *            dossier contenant les fichiers d'importation
     * @return un objet scenario
     */
    public Scenario importerPhaseProfondeur(String folder) {
        // Kept for importerPhaseTransversale, importerPhaseFinale and getContentFromFile, so this
        // phase must run before them.
        this.folder = folder;
        objets.clear();
        FileInputStream file = null;
        DataInputStream in = null;
        // Tout d'abord on parse le fichier de scenario qui doit etre
        // necessairement le premier fichier a etre interprete.
        try {
            file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Scenario"));
            in = new DataInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(new DataInputStream(file)));
            // The scenario is read first because every later step attaches its objects to it and
            // adds them to its lists.
            etape1Scenario();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Service"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                // Services, tools, indicators and courses are registered in objets so the
                // transversal phase can link them by their file ids.
                etape2Services();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Outil"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                etape3Outils();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Indicateur"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                etape4Indicateurs();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Cours"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                etape5Courses();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"HistoriqueCoq"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                etape6HistoriqueCoq();
                in.close();
                file.close();
                file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"HistoriqueCa"));
                in = new DataInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                etape7HistoriqueCa();
                in.close();
                file.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } finally {
            IOUtils.closeQuietly(file);
        }

        // Ids are reset to 0 after reading. From then on, the original ids survive only in the
        // objets keys.
        etape12EffacerIdPhaseProfondeur();
        return scenario;

    }

    /**
     * Importe les fichiers de la phase transversale (questions et association
     * des outils aux cours) du dossier utilise lors de la phase profondeur.
     * 
     * @return un objet scenario
     */
    public Scenario importerPhaseTransversale() {
        FileInputStream file = null;
        DataInputStream in = null;
        try {
            // Relies on folder and scenario set by importerPhaseProfondeur.
            file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Question"));
            in = new DataInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            etape8Question();
            in.close();
            file.close();
            file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"Outils_Cours"));
            in = new DataInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            etape11OutilsVersCours(); // Définit les outils qui sont associés à un cours.
            in.close();
            file.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } finally {
            IOUtils.closeQuietly(file);
        }
        // Question ids are reset only for questions reachable through the scenario's services.
        etape12EffacerIdPhaseTransversale();
        return scenario;
    }

    /**
     * Cette fonction d'importation construit une liste d'impactoutilindicateur
     * a partir du fichier ImpactOutilIndicateur.
     * 
     * @return une liste de construction d'impact
     * 
     * @see ValdeDex.model.Impactoutilindicateur
     */
    public List<Impactoutilindicateur> importerPhaseFinale() {
        List<Impactoutilindicateur> returnListImpactoutilindicateur = new ArrayList<Impactoutilindicateur>();
        FileInputStream file = null;
        DataInputStream in = null;
        try {
            file = new FileInputStream(getInstance().FirstImportFileDotHqelFromDirectory(folder,"ImpactOutilIndicateur"));
            in = new DataInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            // The returned impacts are not attached to the scenario here.
            returnListImpactoutilindicateur = etape9ImpactOutilIndicateur();
            in.close();
            file.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } finally {
            IOUtils.closeQuietly(file);
        }
        // A file that cannot be read fails the import, as in the other phases.
        return returnListImpactoutilindicateur;
    }

    private void etape1Scenario() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(
                Scenario.class, new ScenarioGson()).create();
        // Only the first line of the Scenario file is parsed.
        scenario = gson.fromJson(bufferedReader.readLine(), Scenario.class);
    }

    /**
     * Cette méthode construit toutes les instances des objets services du
     * fichier Service.hqel. Elle en crée une instance qui a l'attribut Scenario
     * comme celui de la construction courante et l'ajoute à la liste courante.
     */
    private void etape2Services() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(Service.class, new ServiceGson()).create();
        String ligneFichier ="";
        // Each line holds one JSON object, and reading continues to end of file.
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Service currentService = gson.fromJson(ligneFichier, Service.class);
            currentService.setScenario(scenario);
            scenario.getServices().add(currentService);
            // A repeated id replaces the earlier map entry, but both objects stay in the
            // scenario's list.
            objets.put(Service.class + ":" + currentService.getServiceId(), new ElementTransitoire("Service", currentService));
            }
    }
    
    private void etape3Outils() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(Outil.class, new OutilGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Outil currentOutil = gson.fromJson(ligneFichier, Outil.class);
            currentOutil.setScenario(scenario);
            scenario.getOutils().add(currentOutil);
            objets.put(Outil.class + ":" + currentOutil.getOutilId(), new ElementTransitoire("Outil", currentOutil));
        }       
    }

    private void etape4Indicateurs() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(Indicateur.class, new IndicateurGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Indicateur currentIndicateur =  gson.fromJson(ligneFichier, Indicateur.class);
            currentIndicateur.setScenario(scenario);
            scenario.getIndicateurs().add(currentIndicateur);
            objets.put(Indicateur.class + ":" + currentIndicateur.getIndicateurId(), new ElementTransitoire("Indicateur", currentIndicateur));
            }
    }
    
    private void etape5Courses() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(Cours.class, new CoursGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Cours currentCours = gson.fromJson(ligneFichier, Cours.class);
            currentCours.setScenario(scenario);
            scenario.getCourses().add(currentCours);
            objets.put(Cours.class + ":" + currentCours.getCoursId(), new ElementTransitoire("Cours", currentCours));
        }   
    }
    
    private void etape6HistoriqueCoq() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(BorneJournaliere.class, new BorneJournaliereGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            BorneJournaliere currentBorneJournaliere = gson.fromJson(ligneFichier, BorneJournaliere.class);
            currentBorneJournaliere.setScenario(scenario);
            // History bounds are not put in objets, so no later step can look them up by id.
            scenario.getHistoriqueCoq().add(currentBorneJournaliere);
        }
      
    }

    private void etape7HistoriqueCa() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(BorneJournaliere.class, new BorneJournaliereGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            BorneJournaliere currentBorneJournaliere = gson.fromJson(ligneFichier, BorneJournaliere.class);
            currentBorneJournaliere.setScenario(scenario);
            scenario.getHistoriqueCa().add(currentBorneJournaliere);
        }
    }

    private void etape8Question() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapter(Question.class, new QuestionGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Question currentQuestion = gson.fromJson(ligneFichier, Question.class);
            // Questions go only into objets and are not attached to the scenario in this step.
            objets.put(Question.class + ":" + currentQuestion.getQuestionId(), new ElementTransitoire("Question", currentQuestion));
        }
    }
    
    private List<Impactoutilindicateur> etape9ImpactOutilIndicateur() throws IOException {
        List<Impactoutilindicateur> returnListImpactoutilindicateur = new ArrayList<Impactoutilindicateur>();
        Gson gson = new GsonBuilder().registerTypeAdapter(Impactoutilindicateur.class, new ImpactOutilIndicateurGson()).create();
        String ligneFichier ="";
        while ((ligneFichier = bufferedReader.readLine()) != null ) {
            Impactoutilindicateur currentImpactoutilindicateur = gson.fromJson(ligneFichier, Impactoutilindicateur.class);
            returnListImpactoutilindicateur.add(currentImpactoutilindicateur);
        }
        return returnListImpactoutilindicateur;
    }

    private void etape11OutilsVersCours() throws IOException {
            Gson gson = new Gson();            
            Type collectionType = new TypeToken<ArrayList<OutilCoursValueObject>>(){}.getType();
            // The Outils_Cours file holds one JSON array on its first line.
            List<OutilCoursValueObject> outils_cours = gson.fromJson(bufferedReader.readLine(), collectionType);
            Iterator<OutilCoursValueObject> iteratorOutilCours = outils_cours.iterator();
            ElementTransitoire elementTransitoireCours,elementTransitoireOutil;
            Outil outil;
            Cours cours;
            OutilCoursValueObject currentOutilCoursValueObject;
            while (iteratorOutilCours.hasNext()) {
                currentOutilCoursValueObject = iteratorOutilCours.next();
                // Récupère les éléments transitoires des mêmes objet que dans les données,
                // permet d'associer les objets persistant et de ne pas en faire créer des nouveaux dans la base.
                // Initialisés par les fonctions etape3Outils et etape5Courses.
                elementTransitoireCours = objets.get(Cours.class + ":" + currentOutilCoursValueObject.getCoursId());
                elementTransitoireOutil = objets.get(Outil.class + ":" + currentOutilCoursValueObject.getOutilId());
                // An id absent from objets gives a null element, and this call then throws.
                outil = (Outil)elementTransitoireOutil.getInstance();
                cours = (Cours)elementTransitoireCours.getInstance();
                // The link is added on both sides so each object's collection reflects the
                // association.
                outil.getCourses().add(cours);
                cours.getOutils().add(outil);
            }
    }
    
    private void etape12EffacerIdPhaseProfondeur() {
        scenario.setScenarioId(0);
        for (Service currentService : scenario.getServices() ) {
            currentService.setServiceId(0);
        }
        for (Outil currentOutil : scenario.getOutils() ) {
            currentOutil.setOutilId(0);
        }
        for (Indicateur currentIndicateur : scenario.getIndicateurs() ) {
            currentIndicateur.setIndicateurId(0);
        }
        for (Cours currentCours : scenario.getCourses() ) {
            currentCours.setCoursId(0);
        }
        // Efface les identifiant des bornes journalieres
        for (BorneJournaliere currentBorneJournaliere : scenario.getHistoriqueCoq() ) {
            currentBorneJournaliere.setBorneJournaliereId(0);
        }
        for (BorneJournaliere currentBorneJournaliere : scenario.getHistoriqueCa() ) {
            currentBorneJournaliere.setBorneJournaliereId(0);
        }
    }
    
    private void etape12EffacerIdPhaseTransversale() {
        // Questions present only in objets keep their ids.
        for (Service currentService : scenario.getServices() ) {
            // Efface les identifiant des questions
            for (Question currentQuestion : currentService.getQuestions() ) {
                currentQuestion.setQuestionId(0);
            }
        }
        for (Outil currentOutil : scenario.getOutils() ) {
            // Efface les identifiant des impact outil indicateur
            for (Impactoutilindicateur currentImpactoutilindicateur : currentOutil.getImpactoutilindicateurs() ) {
                currentImpactoutilindicateur.setImpactoutilindicateurId(0);
            }
        }
    }
}
