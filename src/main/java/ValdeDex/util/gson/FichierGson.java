package ValdeDex.util.gson;

import ValdeDex.util.Exportation;
import ValdeDex.util.Importation;
import ValdeDex.util.ZipFileStructure;

import com.google.gson.JsonObject;

/**
 * Les fichiers des entites voyagent a cote des .hqel : le JSON ne porte que le
 * nom du fichier, "NULL" quand il n'y en a pas
 */
class FichierGson {

	// ecrit le fichier dans le dossier de l'exportation et renvoie son nom
	static String ecrire(byte[] contenu, String nomFichier) {
		if (ZipFileStructure.writeAFile(contenu, Exportation.getInstance().getFolder(), nomFichier) == null) {
			return "NULL";
		}
		return nomFichier;
	}

	// relit le fichier nomme dans le JSON, null pour "NULL"
	static byte[] lire(JsonObject json, String membre) {
		return Importation.getInstance().getContentFromFile(json.get(membre).getAsString());
	}

	// l'objet deja importe de cette classe et de cet identifiant
	static Object objetImporte(Class<?> classe, JsonObject json, String membre) {
		return Importation.getInstance().getObjets().get(classe + ":" + json.get(membre).getAsInt()).getInstance();
	}
}
