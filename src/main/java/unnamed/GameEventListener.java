package unnamed;

/**
 * Told by the HUD when its interstitial is skipped.
 */
public interface GameEventListener {
	/**
	 * action is the value GameHud.overlayAction held when the interstitial was skipped.
	 */
	void onOverlayFinished(int action);
}
