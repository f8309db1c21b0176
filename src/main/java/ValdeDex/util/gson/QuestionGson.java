/*
 * Writes a question with its service and tool given by id, plus the name of its file. On reading,
 * it fetches that service and that tool from the objects already imported, so both must be read
 * first.
 */
package ValdeDex.util.gson;

import ValdeDex.model.Outil;
import ValdeDex.model.Question;
import ValdeDex.model.Service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Une question est rattachee a son service et a son outil par leurs
 * identifiants dans les fichiers
 */
public class QuestionGson implements JsonSerializer<Question>, JsonDeserializer<Question> {

	public JsonElement serialize(Question question, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("questionId", question.getQuestionId());
		json.addProperty("generale", question.getGenerale());
		json.addProperty("serviceId", question.getService().getServiceId());
		json.addProperty("outilId", question.getOutil().getOutilId());
		// Question 12 gives the file Question_12.fichier in the export folder.
		json.addProperty("fichier", FichierGson.ecrire(question.getFichier(), "Question_" + question.getQuestionId() + ".fichier"));
		return json;
	}

	public Question deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		JsonObject json = element.getAsJsonObject();
		Service service = (Service) FichierGson.objetImporte(Service.class, json, "serviceId");
		Outil outil = (Outil) FichierGson.objetImporte(Outil.class, json, "outilId");
		// The question keeps the id from the JSON; generale goes last to the constructor, after
		// the file bytes.
		Question question = new Question(json.get("questionId").getAsInt(), service, outil,
				FichierGson.lire(json, "fichier"), json.get("generale").getAsBoolean());
		// Adding the question to both parents' lists keeps their question collections consistent
		// with the question's own links.
		service.getQuestions().add(question);
		outil.getQuestions().add(question);
		return question;
	}
}
