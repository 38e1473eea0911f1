package de.MellaNo.ManiDroid.services.events;

/**
 * Title and subtitle a screen wants shown in the activity's toolbar. Both are shown as given; an
 * empty subtitle clears the old one.
 */
public class ToolbarContentEvent {
    private CharSequence title;
    private CharSequence subtitle;

    public ToolbarContentEvent(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return "ToolbarContentEvent{" +
                "title=" + title +
                ", subtitle=" + subtitle +
                '}';
    }
}
