/*
 * Converts a tool to JSON and back. Its file is written next to the export as Outil_<id>.fichier,
 * and only that name, or NULL, goes into the JSON.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Outil;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OutilGson implements JsonSerializer<Outil>, JsonDeserializer<Outil> {

	public JsonElement serialize(Outil outil, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("outilId", outil.getOutilId());
		json.addProperty("nom", outil.getNom());
		json.addProperty("coutMiseEnPlace", outil.getCoutMiseEnPlace());
		json.addProperty("tempsActivation", outil.getTempsActivation());
		json.addProperty("prix", outil.getPrix());
		// Serializing has a side effect: ecrire writes the bytes into the folder given by
		// Exportation.getInstance(), so the JSON and the file are produced together.
		json.addProperty("fichier", FichierGson.ecrire(outil.getFichier(), "Outil_" + outil.getOutilId() + ".fichier"));
		return json;
	}

	public Outil deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Outil outil = new Outil(json.get("outilId").getAsInt());
		outil.setNom(json.get("nom").getAsString());
		outil.setCoutMiseEnPlace(json.get("coutMiseEnPlace").getAsInt());
		outil.setTempsActivation(json.get("tempsActivation").getAsInt());
		// prix is read as a float, while coutMiseEnPlace and tempsActivation are read as ints.
		outil.setPrix(json.get("prix").getAsFloat());
		outil.setFichier(FichierGson.lire(json, "fichier"));
		return outil;
	}
}
