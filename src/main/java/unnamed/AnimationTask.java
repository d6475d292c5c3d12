/*
 * Steps a timeline about every 100 ms on its own thread, repainting after each step, until the
 * timeline stops running.
 */
package unnamed;

final class AnimationTask
implements Runnable {
	private final Timeline timeline;
	AnimationTask(Timeline timeline) {
		this.timeline = timeline;
	}

	public final void run() {
		Timeline.init(timeline);
		while (Timeline.isRunning(timeline)) {
			try {
				Thread.sleep(100L);
				Timeline.advance(timeline);
				// Past the end, playback loops back to position 0.
				if (Timeline.getPosition(timeline) > Timeline.getLength(timeline)) {
					timeline.seek(0);
				}
				timeline.repaint();
			}catch (InterruptedException ex){
				ex.printStackTrace();
			}
		}
	}
}
