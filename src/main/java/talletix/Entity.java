package talletix;

/**
 * A named party: the holder of a certificate or the signer of a
 * document.
 */
public abstract class Entity {
	protected String name;

	public String getName() {
		return name;
	}
}
