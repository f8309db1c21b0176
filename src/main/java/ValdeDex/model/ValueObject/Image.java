package ValdeDex.model.ValueObject;

/**
 * Image PNG a afficher dans une page
 */
public class Image {

	private byte[] image;

	public Image(byte[] image) {
		this.image = image;
	}

	public byte[] getImage() {
		return image;
	}
}
