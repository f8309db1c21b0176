/*
 * Converts a scenario's scalar settings to JSON and back, and nests its introduction course inside
 * it through CoursGson. On reading, the rebuilt course is tied to the scenario on both sides. It
 * is also registered in Importation's object map under the class-and-id key that
 * FichierGson.objetImporte reads, so later objects can find it by id.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Cours;
import ValdeDex.model.Scenario;
import ValdeDex.util.ElementTransitoire;
import ValdeDex.util.Importation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Le scenario porte son cours d'introduction, absent de Cours.hqel
 */
public class ScenarioGson implements JsonSerializer<Scenario>, JsonDeserializer<Scenario> {

	public JsonElement serialize(Scenario scenario, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("scenarioId", scenario.getScenarioId());
		json.addProperty("nom", scenario.getNom());
		json.addProperty("tempsFrequenceInactivite", scenario.getTempsFrequenceInactivite());
		json.addProperty("tempsReponseQuestion", scenario.getTempsReponseQuestion());
		json.addProperty("chiffreAffaire", scenario.getChiffreAffaire());
		json.addProperty("coqInitial", scenario.getCoqInitial());
		// When there is no introduction course the member is left out entirely, and deserialize
		// tests json.has to match.
		if (scenario.getCoursIntroduction() != null) {
			json.add("coursIntroduction", new CoursGson().serialize(scenario.getCoursIntroduction(), Cours.class, context));
		}
		return json;
	}

	public Scenario deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Scenario scenario = new Scenario(json.get("scenarioId").getAsInt());
		scenario.setNom(json.get("nom").getAsString());
		scenario.setTempsFrequenceInactivite(json.get("tempsFrequenceInactivite").getAsInt());
		scenario.setTempsReponseQuestion(json.get("tempsReponseQuestion").getAsInt());
		scenario.setChiffreAffaire(json.get("chiffreAffaire").getAsFloat());
		scenario.setCoqInitial(json.get("coqInitial").getAsFloat());
		if (json.has("coursIntroduction")) {
			// CoursGson is called directly rather than through context, so no course adapter
			// registered on the Gson instance takes part here.
			Cours cours = new CoursGson().deserialize(json.get("coursIntroduction"), Cours.class, context);
			cours.setScenario(scenario);
			scenario.getCourses().add(cours);
			scenario.setCoursIntroduction(cours);
			// For course 5 the key is the Class object's string form, a colon and the id, as in
			// class ValdeDex.model.Cours:5.
			Importation.getInstance().getObjets().put(Cours.class + ":" + cours.getCoursId(), new ElementTransitoire("Cours", cours));
		}
		return scenario;
	}
}
