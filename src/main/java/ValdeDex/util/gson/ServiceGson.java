/*
 * Converts a service to JSON and back. Its three files, the background image, the visit image and
 * the visit sound, are written beside the export under names built from the id with the suffixes
 * _fond, _visite and _son, and are read back by those names.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ServiceGson implements JsonSerializer<Service>, JsonDeserializer<Service> {

	public JsonElement serialize(Service service, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("serviceId", service.getServiceId());
		json.addProperty("nom", service.getNom());
		json.addProperty("probabiliteQuestionTelephonique", service.getProbabiliteQuestionTelephonique());
		json.addProperty("probabiliteQuestionVisite", service.getProbabiliteQuestionVisite());
		// filename is optional on reading: deserialize sets it only when the member is present and
		// otherwise leaves the service's own value.
		json.addProperty("filename", service.getFilename());
		json.addProperty("imageFond", FichierGson.ecrire(service.getImageFond(), "Service_" + service.getServiceId() + "_fond.fichier"));
		json.addProperty("imageVisite", FichierGson.ecrire(service.getImageVisite(), "Service_" + service.getServiceId() + "_visite.fichier"));
		// For service 4 this gives Service_4_fond.fichier, Service_4_visite.fichier and
		// Service_4_son.fichier, each replaced by NULL when it was not written.
		json.addProperty("sonVisite", FichierGson.ecrire(service.getSonVisite(), "Service_" + service.getServiceId() + "_son.fichier"));
		return json;
	}

	public Service deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Service service = new Service(json.get("serviceId").getAsInt());
		service.setNom(json.get("nom").getAsString());
		// Both probabilities are read as ints.
		service.setProbabiliteQuestionTelephonique(json.get("probabiliteQuestionTelephonique").getAsInt());
		service.setProbabiliteQuestionVisite(json.get("probabiliteQuestionVisite").getAsInt());
		if (json.has("filename")) {
			service.setFilename(json.get("filename").getAsString());
		}
		service.setImageFond(FichierGson.lire(json, "imageFond"));
		service.setImageVisite(FichierGson.lire(json, "imageVisite"));
		service.setSonVisite(FichierGson.lire(json, "sonVisite"));
		return service;
	}
}
