/*
 * Event types for the player's state: the three empty classes are markers whose arrival alone is
 * the news, and ActualState carries the buffering and playing flags together in one event.
 */
package br.com.cyroto.rcappmundo.base.events;

/**
 * Player states that PlayerService posts on EventBus for the play toggles.
 */
public class PlayerStatus {

	public static class IsBuffering {
	}

	public static class IsPlaying {
	}

	public static class IsGone {
	}

	public static class ActualState {
		private final boolean buffering;
		private final boolean playing;

		public ActualState(boolean buffering, boolean playing) {
			this.buffering = buffering;
			this.playing = playing;
		}

		public boolean isBuffering() {
			return buffering;
		}

		public boolean isPlaying() {
			return playing;
		}
	}
}
