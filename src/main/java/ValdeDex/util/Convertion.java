package ValdeDex.util;

public class Convertion {
	/**
	 * 
	 * @param temps : le temps en minute virtuel à convertir
	 * @return une date au format "Jour j hh:mm"
	 */
	public static String convertVirtualMinuteIntoHorloge(int temps){
		// A virtual day lasts 600 minutes, from 8:00 for ten hours. For example, 665 gives day
		// index 1, hour 1 and minute 5, which returns "Jour 2 09:05".
		int jours = temps / 600; // 1res heures du j1 démarre à 8h de matin
		int heure = (temps - (jours * 600)) / 60;
		int minute = temps - (jours * 600) - (heure * 60);
		String representationJour = "Jour "+ (jours+1);
		String representationHeure = String.valueOf(heure + 8); // 8h de matin
		if ((heure + 8) < 10){
			representationHeure = "0" + String.valueOf(heure + 8);
		}
		String representationMinute = String.valueOf(minute);
		if (minute < 10){
			representationMinute = "0" + String.valueOf(minute);
		}
		return representationJour + " " + representationHeure + ":" + representationMinute;
	}

}
