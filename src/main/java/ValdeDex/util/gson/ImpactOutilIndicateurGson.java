/*
 * Writes an impact with its tool and indicator given by id. On reading, it looks both up among the
 * objects already imported, so tools and indicators must be read before impacts.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Impactoutilindicateur;
import ValdeDex.model.Indicateur;
import ValdeDex.model.Outil;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Un impact est rattache a son outil et a son indicateur par leurs
 * identifiants dans les fichiers ; il reste nouveau (identifiant 0)
 */
public class ImpactOutilIndicateurGson implements JsonSerializer<Impactoutilindicateur>, JsonDeserializer<Impactoutilindicateur> {

	public JsonElement serialize(Impactoutilindicateur impact, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("impactoutilindicateurId", impact.getImpactoutilindicateurId());
		json.addProperty("impact", impact.getImpact());
		json.addProperty("outilId", impact.getOutil().getOutilId());
		json.addProperty("indicateurId", impact.getIndicateur().getIndicateurId());
		return json;
	}

	public Impactoutilindicateur deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Outil outil = (Outil) FichierGson.objetImporte(Outil.class, json, "outilId");
		Indicateur indicateur = (Indicateur) FichierGson.objetImporte(Indicateur.class, json, "indicateurId");
		// The impactoutilindicateurId member written by serialize is never read back; passing 0
		// here is what keeps the impact new.
		Impactoutilindicateur impact = new Impactoutilindicateur(0, outil, indicateur, json.get("impact").getAsFloat());
		// Adding the impact on both sides keeps the collections of the tool and of the indicator
		// in step with the impact's own links during the import.
		outil.getImpactoutilindicateurs().add(impact);
		indicateur.getImpactoutilindicateurs().add(impact);
		return impact;
	}
}
