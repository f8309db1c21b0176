/*
 * Converts an indicator to a flat JSON object and back, with one member per field.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Indicateur;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IndicateurGson implements JsonSerializer<Indicateur>, JsonDeserializer<Indicateur> {

	public JsonElement serialize(Indicateur indicateur, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("indicateurId", indicateur.getIndicateurId());
		json.addProperty("nom", indicateur.getNom());
		json.addProperty("plancher", indicateur.getPlancher());
		json.addProperty("objectif", indicateur.getObjectif());
		json.addProperty("maxi", indicateur.getMaxi());
		json.addProperty("mini", indicateur.getMini());
		json.addProperty("visible", indicateur.getVisible());
		json.addProperty("inclusDansCoq", indicateur.isInclusDansCoq());
		return json;
	}

	/**
	 * Every member must be present: JsonObject.get returns null for a missing member, and the
	 * following getAs call then throws.
	 */
	public Indicateur deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		// The indicator keeps the id given in the JSON, whereas impacts are rebuilt with id 0.
		Indicateur indicateur = new Indicateur(json.get("indicateurId").getAsInt());
		indicateur.setNom(json.get("nom").getAsString());
		// plancher and objectif are read as float and maxi and mini as int, so the JSON numbers
		// must fit those types.
		indicateur.setPlancher(json.get("plancher").getAsFloat());
		indicateur.setObjectif(json.get("objectif").getAsFloat());
		indicateur.setMaxi(json.get("maxi").getAsInt());
		indicateur.setMini(json.get("mini").getAsInt());
		indicateur.setVisible(json.get("visible").getAsBoolean());
		indicateur.setInclusDansCoq(json.get("inclusDansCoq").getAsBoolean());
		return indicateur;
	}
}
