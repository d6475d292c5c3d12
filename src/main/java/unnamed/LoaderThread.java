/*
 * Loads the engine on its own thread, first setting load mode 2 when forward and 1 otherwise; any
 * exception sets status 1 and wakes GameCanvas.launch.
 */
package unnamed;

final class LoaderThread
extends Thread {
	private final boolean forward;
	private final GameEngine engine;

	LoaderThread(GameEngine engine, boolean forward) {
		this.engine = engine;
		this.forward = forward;
	}

	public final void run() {
		try {
			if (!forward) {
				GameEngine.setLoadMode(engine, 1);
			} else {
				GameEngine.setLoadMode(engine, 2);
			}
			GameEngine.load(engine, forward);
		}catch (Exception ex){
			ex.printStackTrace();
			GameEngine.setStatus(engine, 1);
			GameCanvas.wakeWaiter();
		}
	}
}
