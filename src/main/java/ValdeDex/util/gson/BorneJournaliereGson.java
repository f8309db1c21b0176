/*
 * Converts a daily bound to and from a flat JSON object holding its id, max, min, position and
 * nature.
 */
package ValdeDex.util.gson;

import ValdeDex.model.BorneJournaliere;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BorneJournaliereGson implements JsonSerializer<BorneJournaliere>, JsonDeserializer<BorneJournaliere> {

	public JsonElement serialize(BorneJournaliere borneJournaliere, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("borneJournaliereId", borneJournaliere.getBorneJournaliereId());
		json.addProperty("valeurMax", borneJournaliere.getValeurMax());
		json.addProperty("valeurMin", borneJournaliere.getValeurMin());
		json.addProperty("position", borneJournaliere.getPosition());
		json.addProperty("nature", borneJournaliere.getNature());
		return json;
	}

	public BorneJournaliere deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		// Every member must be present: JsonObject.get returns null for a missing one, and the
		// getAs call then throws. The sixth constructor argument is passed as null, so whatever it
		// holds must be set elsewhere if it is needed.
		return new BorneJournaliere(json.get("borneJournaliereId").getAsInt(), json.get("valeurMax").getAsDouble(),
				json.get("valeurMin").getAsDouble(), json.get("position").getAsInt(), json.get("nature").getAsInt(), null);
	}
}
