/*
 * exporter drives one step per output file in a fixed order: it opens the shared fileOutputStream
 * on the file's path, lets the step write to it and closes it before the next file is opened. Most
 * steps serialize each element with a Gson built around that type's adapter and end it with a
 * newline, giving one JSON document per line. Scenario.hqel holds a single document and
 * Outils_Cours.hqel a single array. The folder name computed in exporter stays in the fields
 * afterwards and can be read through the getters.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Writes a scenario as a set of .hqel JSON files in a fresh subfolder, then zips that folder. It
 * is created lazily, one per thread, and its fields hold the state of the current export.
 */
public class Exportation {
	/**
	 * One instance per thread, since the fields hold a single export in progress.
	 */
	private static ThreadLocal<Exportation> instance = new ThreadLocal<Exportation>();
	/**
	 * Opened in exporter just before each step and closed right after; every step writes through
	 * it and assumes it is open.
	 */
	FileOutputStream fileOutputStream;
	private Scenario scenario = null;
	/**
	 * folder is the full path dossierInitial + "/" + folderUnique; folderUnique alone begins the
	 * relative path that exporter returns.
	 */
	private String folder;
	private String folderUnique;
	

	public static Exportation getInstance() {
		if (instance.get() == null) {
			instance.set(new Exportation());
		}
		return instance.get();
	}

	/**
	 * dossierInitial must already exist: mkdir creates only the last level and its result is
	 * ignored, so a failure shows up as an IOException when the first file is opened. Returns the
	 * zip path relative to dossierInitial, built as folderUnique + "/" + zipFileName, or null when
	 * writing a file or zipping fails.
	 */
	public String exporter(Scenario scenario, String dossierInitial) {
		// Example: with dossierInitial "base" and a generated name "A", the files go to base/A; if
		// the zip is named "B.zip", it is written to base/A/B.zip and "A/B.zip" is returned.
		folderUnique = ZipFileStructure.getUniqueFilenName();
		folder = dossierInitial + "/" + folderUnique;
		File dossier = new File(getFolder());
		dossier.mkdir();
		this.scenario = scenario;
		try {
			fileOutputStream = new FileOutputStream(getFolder()
					+ "/Scenario.hqel");
			etape1Scenario();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/Service.hqel");
			etape2Services();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder() + "/Outil.hqel");
			etape3Outils();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/Indicateur.hqel");
			etape4Indicateurs();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder() + "/Cours.hqel");
			etape5Courses();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/HistoriqueCoq.hqel");
			etape6HistoriqueCoq();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/HistoriqueCa.hqel");
			etape7HistoriqueCa();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/Question.hqel");
			etape8Question();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/ImpactOutilIndicateur.hqel");
			etape9ImpactOutilIndicateur();
			fileOutputStream.close();

			fileOutputStream = new FileOutputStream(getFolder()
					+ "/Outils_Cours.hqel");
			etape11OutilsVersCours();
			fileOutputStream.close();
		} catch (IOException ex) {
			// Files written before the failure stay in the folder and no zip is made; the stream
			// in use is closed without throwing again.
			ex.printStackTrace();
			IOUtils.closeQuietly(fileOutputStream);
			return null;
		}
		// The zip gets its own unique name and is placed inside the folder it is built from.
		String zipFileName = ZipFileStructure.getUniqueFilenName() + ".zip";
		if (ZipFileStructure.createZipFielfromFolderToZip(getFolder(),
				getFolder() + "/" + zipFileName)) {
			return folderUnique + "/" + zipFileName;
		}
		return null;
	}

	private void etape1Scenario() throws IOException {
		Gson gson = new GsonBuilder().registerTypeAdapter(Scenario.class,
				new ScenarioGson()).create();
		// The whole scenario becomes one JSON document, with no trailing newline.
		fileOutputStream.write(gson.toJson(scenario).getBytes());
	}

	private void etape2Services() throws IOException {
		List<Service> services = scenario.getServices();
		// An empty service list leaves Service.hqel empty; otherwise each service takes one line.
		for (Service currentService : services) {
			Gson gson = new GsonBuilder().registerTypeAdapter(Service.class,
					new ServiceGson()).create();
			fileOutputStream.write(gson.toJson(currentService).getBytes());
			fileOutputStream.write('\n');
		}
	}

	private void etape3Outils() throws IOException {
		List<Outil> outils = scenario.getOutils();

		for (Outil currentOutil : outils) {
			Gson gson = new GsonBuilder().registerTypeAdapter(Outil.class,
					new OutilGson()).create();
			fileOutputStream.write(gson.toJson(currentOutil).getBytes());
			fileOutputStream.write('\n');
		}
	}

	private void etape4Indicateurs() throws IOException {
		List<Indicateur> indicateurs = scenario.getIndicateurs();

		for (Indicateur currentIndicateur : indicateurs) {
			Gson gson = new GsonBuilder().registerTypeAdapter(Indicateur.class,
					new IndicateurGson()).create();
			fileOutputStream.write(gson.toJson(currentIndicateur).getBytes());
			fileOutputStream.write('\n');
		}
	}

	/**
	 * Example: with introduction course 5 and courses 5 and 7, only course 7 is written; without
	 * an introduction course, every course is written.
	 */
	private void etape5Courses() throws IOException {
		List<Cours> courses = scenario.getCourses();
		for (Cours currentCours : courses) {
			// The introduction course is left out of this file
			if (scenario.getCoursIntroduction() == null
					|| scenario.getCoursIntroduction().getCoursId() != currentCours
							.getCoursId()) {
				Gson gson = new GsonBuilder().registerTypeAdapter(Cours.class,
						new CoursGson()).create();
				fileOutputStream.write(gson.toJson(currentCours).getBytes());
				fileOutputStream.write('\n');
			}
		}
	}

	private void etape6HistoriqueCoq() throws IOException {
		List<BorneJournaliere> historiqueCoq = scenario.getHistoriqueCoq();
		for (BorneJournaliere currentBorneJournaliere : historiqueCoq) {
			Gson gson = new GsonBuilder().registerTypeAdapter(
					BorneJournaliere.class, new BorneJournaliereGson()).create();
			fileOutputStream.write(gson.toJson(currentBorneJournaliere)
					.getBytes());
			fileOutputStream.write('\n');
		}
	}

	private void etape7HistoriqueCa() throws IOException {
		List<BorneJournaliere> historiqueCa = scenario.getHistoriqueCa();
		for (BorneJournaliere currentBorneJournaliere : historiqueCa) {
			Gson gson = new GsonBuilder().registerTypeAdapter(
					BorneJournaliere.class, new BorneJournaliereGson()).create();
			fileOutputStream.write(gson.toJson(currentBorneJournaliere)
					.getBytes());
			fileOutputStream.write('\n');
		}
	}

	private void etape8Question() throws IOException {
		// Questions are collected service by service, in the order of the scenario's services and
		// then of each service's questions.
		List<Service> services = scenario.getServices();
		for (Service currentService : services) {
			List<Question> questions = currentService.getQuestions();
			for (Question currentQuestion : questions) {
				Gson gson = new GsonBuilder().registerTypeAdapter(
						Question.class, new QuestionGson()).create();
				fileOutputStream.write(gson.toJson(currentQuestion).getBytes());
				fileOutputStream.write('\n');
			}
		}
	}

	private void etape9ImpactOutilIndicateur() throws IOException {
		// Impacts are reached through the tools only, giving one line each time an impact appears
		// in a tool's list.
		List<Outil> outils = scenario.getOutils();
		for (Outil currentOutil : outils) {
			List<Impactoutilindicateur> impactoutilindicateurs = currentOutil
					.getImpactoutilindicateurs();
			for (Impactoutilindicateur currentImpactoutilindicateur : impactoutilindicateurs) {
				Gson gson = new GsonBuilder().registerTypeAdapter(
						Impactoutilindicateur.class, new ImpactOutilIndicateurGson()).create();
				fileOutputStream.write(gson.toJson(
						currentImpactoutilindicateur).getBytes());
				fileOutputStream.write('\n');
			}
		}
	}

	private void etape11OutilsVersCours() throws IOException {
		// Example: tool 4 linked to courses 5 and 7 gives the pairs (4, 5) and (4, 7); a tool with
		// no course adds nothing, and with no pairs at all the file holds an empty JSON array.
		List<OutilCoursValueObject> outils_cours = new ArrayList<OutilCoursValueObject>();
		List<Outil> outils = scenario.getOutils();
		for(Outil currentOutil:outils){
			List<Cours> courses = currentOutil.getCourses();
			for(Cours currentCours:courses){
				outils_cours.add(new OutilCoursValueObject(currentOutil.getOutilId(),currentCours.getCoursId()));
			}
		}
		
		// A plain Gson writes the whole list as one array on a single line, unlike the per-line
		// files written by the other steps.
		Gson gson = new Gson();
		fileOutputStream.write(gson.toJson(outils_cours).getBytes());
		fileOutputStream.write('\n');
	}
	
	/**
	 * Return the values from the last exporter call on this thread, and null before any call.
	 */
	public String getFolder() {
		return folder;
	}

	public String getFolderUnique() {
		return folderUnique;
	}

	public void setFolderUnique(String folderUnique) {
		this.folderUnique = folderUnique;
	}
}
