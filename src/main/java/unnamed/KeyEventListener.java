package unnamed;

/**
 * Asked by the HUD to redraw when what it shows has changed.
 */
public interface KeyEventListener {
	/**
	 * Called from the HUD's loading thread, not the UI thread.
	 */
	void requestRedraw();
}
