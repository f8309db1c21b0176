package ValdeDex.util.gson;

/**
 * Un lien entre un outil et un cours, par leurs identifiants
 */
public class OutilCoursValueObject {

	private int outilId;
	private int coursId;

	public OutilCoursValueObject(int outilId, int coursId) {
		this.outilId = outilId;
		this.coursId = coursId;
	}

	public int getOutilId() {
		return outilId;
	}

	public int getCoursId() {
		return coursId;
	}
}
