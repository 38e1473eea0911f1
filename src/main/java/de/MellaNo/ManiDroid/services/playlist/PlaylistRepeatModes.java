/*
 * Three repeat modes forming a cycle, each supplying the next mode, a drawable resource id and a
 * German user-facing description.
 */
package de.MellaNo.ManiDroid.services.playlist;

import de.MellaNo.ManiDroid.R;

/**
 * Enum definining possible repeate modes 
 * repeat modes are: off, single, endless
 */
public enum PlaylistRepeatModes{
	REPEAT_NONE {
		// toggleNext cycles NONE to SINGLE to ENDLESS and back to NONE, so three toggles return to
		// the start.
		@Override
		public PlaylistRepeatModes toggleNext() {
			return PlaylistRepeatModes.REPEAT_SINGLE;
		}
		@Override
		public int getIcon(){
			return R.drawable.ic_repeat_white_24dp;
		}

		@Override
		public String getDescription() {
			return "Wiederholung ist deaktiviert.";
		}
	},
	REPEAT_SINGLE {
		@Override
		public PlaylistRepeatModes toggleNext() {
			return PlaylistRepeatModes.REPEATE_ENDLESS;
		}
		@Override
		public int getIcon() {
			return R.drawable.ic_repeat_one_white_24dp;
		}
		@Override
		public String getDescription() {
			return "Aktueller Titel wird wiederholt.";
		}
	},
	REPEATE_ENDLESS {
		@Override
		public PlaylistRepeatModes toggleNext() {
			return PlaylistRepeatModes.REPEAT_NONE;
		}
		// Same drawable as REPEAT_NONE; only the descriptions tell these two modes apart.
		@Override
		public int getIcon() {
			return R.drawable.ic_repeat_white_24dp;
		}
		@Override
		public String getDescription() {
			return "Alle Titel werden wiederholt.";
		}
	};
	
	
	public abstract PlaylistRepeatModes toggleNext();
	public abstract int getIcon();
	public abstract String getDescription();
}
