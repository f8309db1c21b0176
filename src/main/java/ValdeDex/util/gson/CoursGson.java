/*
 * Converts a course to JSON and back. Its content file is written beside the export under a name
 * built from the id, and only that name is kept in the JSON.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Cours;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CoursGson implements JsonSerializer<Cours>, JsonDeserializer<Cours> {

	public JsonElement serialize(Cours cours, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("coursId", cours.getCoursId());
		json.addProperty("nom", cours.getNom());
		json.addProperty("tempsConsultation", cours.getTempsConsultation());
		// For course 7 the file is Cours_7.fichier, or the text NULL if ecrire could not write it.
		json.addProperty("fichier", FichierGson.ecrire(cours.getFichier(), "Cours_" + cours.getCoursId() + ".fichier"));
		return json;
	}

	public Cours deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Cours cours = new Cours(json.get("coursId").getAsInt());
		cours.setNom(json.get("nom").getAsString());
		cours.setTempsConsultation(json.get("tempsConsultation").getAsInt());
		// lire reads back, from the import, the file named by the fichier member.
		cours.setFichier(FichierGson.lire(json, "fichier"));
		return cours;
	}
}
